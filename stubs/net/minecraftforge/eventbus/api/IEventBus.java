// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.api.IEventBus (host): dispatches each posted event to the listeners of its class.
package net.minecraftforge.eventbus.api;

import java.io.Serializable;
import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class IEventBus {
    /** The listener form of addListener: javac makes such lambdas serializable, which lets the bus read their event type. */
    public interface Listener<T extends Event> extends Consumer<T>, Serializable {}

    private record Entry(Class<?> type, Consumer<Event> action) {}

    private final List<Entry> listeners = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Listener<T> listener) {
        listeners.add(new Entry(eventType(listener), e -> listener.accept((T) e)));
    }

    /** Registers the static @SubscribeEvent methods of a class, or the instance ones of an object. */
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        for (Method m : (statics ? (Class<?>) target : target.getClass()).getMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics) continue;
            Object receiver = statics ? null : target;
            listeners.add(new Entry(m.getParameterTypes()[0], e -> {
                try {
                    m.invoke(receiver, e);
                } catch (InvocationTargetException ex) {
                    if (ex.getCause() instanceof RuntimeException r) throw r;
                    if (ex.getCause() instanceof Error r) throw r;
                    throw new IllegalStateException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }));
        }
    }

    /** Runs every listener whose event class the event is an instance of, in registration order, until one cancels it. */
    public boolean post(Event event) {
        for (Entry l : listeners) {
            if (event.isCanceled()) break;
            if (l.type.isInstance(event)) l.action.accept(event);
        }
        return event.isCanceled();
    }

    private static Class<?> eventType(Listener<?> listener) {
        try {
            Method replace = listener.getClass().getDeclaredMethod("writeReplace");
            replace.setAccessible(true);
            String type = ((SerializedLambda) replace.invoke(listener)).getInstantiatedMethodType();
            return Class.forName(type.substring(2, type.indexOf(';')).replace('/', '.'), false,
                    listener.getClass().getClassLoader());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot read the event type of " + listener, e);
        }
    }
}
