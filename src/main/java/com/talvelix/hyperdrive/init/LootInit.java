package com.talvelix.hyperdrive.init;

import com.talvelix.hyperdrive.loot.SalvageModifier;
import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Forge {@link net.minecraftforge.common.loot.IGlobalLootModifier} registration.
 *
 * <p>Registers the {@code hyperdrive:salvage} modifier codec under the
 * {@link ForgeRegistries.Keys#GLOBAL_LOOT_MODIFIER_SERIALIZERS} deferred
 * register.</p>
 */
public final class LootInit {

    /**
     * Holds only static registrations and is never instantiated.
     */
    private LootInit() {}

    /**
     * A loot modifier JSON whose type is "hyperdrive:salvage" resolves to the codec registered
     * below. Renaming "salvage" or the namespace breaks those files.
     */
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "hyperdrive");

    /** Salvage loot modifier. */
    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> SALVAGE =
            MODIFIERS.register("salvage", SalvageModifier.CODEC);
}
