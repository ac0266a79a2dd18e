// Stand-in for Minecraft 1.20.1 net.minecraft.world.InteractionResultHolder (host): an interaction result with the stack it leaves.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
        this.object = object;
    }

    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean clientSide) {
        return new InteractionResultHolder<>(clientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME, object);
    }

    public static <T> InteractionResultHolder<T> pass(T object) { return new InteractionResultHolder<>(InteractionResult.PASS, object); }

    public InteractionResult getResult() { return result; }
    public T getObject() { return object; }
}
