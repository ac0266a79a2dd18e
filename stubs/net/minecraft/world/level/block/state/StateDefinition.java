// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.StateDefinition (host): every combination of an owner's property values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final List<S> states = new ArrayList<>();
    private final Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();

    private StateDefinition(O owner, Map<String, Property<?>> properties) {
        this.owner = owner;
        this.properties = properties;
    }

    public S m_61090_() {
        return states.get(0);
    }

    /**
     * Hands out the list itself, which callers can change; the game's getPossibleStates gives an
     * immutable list.
     */
    public List<S> m_61056_() {
        return states;
    }

    /** Stand-in helper: the block (or other owner) whose states these are. */
    public O owner() {
        return owner;
    }

    /** Stand-in helper: the property of this name, or null. */
    @Nullable
    public Property<?> property(String name) {
        return properties.get(name);
    }

    @Nullable
    S withValues(Map<Property<?>, Comparable<?>> values) {
        return byValues.get(values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * Checks only for duplicate names; the game's builder also rejects bad names, bad value
         * names and properties with fewer than two values.
         */
        public Builder<O, S> m_61104_(Property<?>... add) {
            for (Property<?> p : add) {
                if (properties.put(p.name(), p) != null) throw new IllegalArgumentException("Duplicate property " + p + " on " + owner);
            }
            return this;
        }

        /** Stand-in helper: builds every state; {@code factory} makes one state from its definition and values. */
        public StateDefinition<O, S> create(BiFunction<StateDefinition<O, S>, Map<Property<?>, Comparable<?>>, S> factory) {
            StateDefinition<O, S> def = new StateDefinition<>(owner, properties);
            List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
            combos.add(new LinkedHashMap<>());
            for (Property<?> p : properties.values()) {
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<Property<?>, Comparable<?>> c : combos) {
                    for (Comparable<?> v : p.values()) {
                        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                        m.put(p, v);
                        next.add(m);
                    }
                }
                combos = next;
            }
            for (Map<Property<?>, Comparable<?>> c : combos) {
                S state = factory.apply(def, c);
                def.states.add(state);
                def.byValues.put(c, state);
            }
            return def;
        }
    }
}
