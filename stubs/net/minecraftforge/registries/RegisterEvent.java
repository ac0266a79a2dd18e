// Stand-in for Forge 1.20.1 net.minecraftforge.registries.RegisterEvent (host): fired on the mod bus once per registry to fill it.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

public class RegisterEvent extends Event {
    private final ResourceKey<?> registryKey;

    public RegisterEvent(ResourceKey<?> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<?> getRegistryKey() {
        return registryKey;
    }

    /** Posts one event per registry that a DeferredRegister fills: blocks, then items, then the others in first-use order. The launcher calls it. */
    public static void postAll(IEventBus modBus) {
        List<ResourceKey<?>> keys = new ArrayList<>(DeferredRegister.KEYS);
        keys.sort(Comparator.comparingInt(k -> k == ForgeRegistries.BLOCKS.key ? 0 : k == ForgeRegistries.ITEMS.key ? 1 : 2));
        for (ResourceKey<?> key : keys) modBus.post(new RegisterEvent(key));
    }
}
