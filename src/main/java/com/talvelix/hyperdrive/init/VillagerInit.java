/*
 * Registers two job-site point-of-interest types and two villager professions, tying each
 * profession to its own POI by comparing the holder's value with the registered POI. The POI
 * suppliers look up blocks from BlockInit while they run, so those blocks must already be
 * registered at that point. Both deferred registers need attaching to the mod event bus.
 */
package com.talvelix.hyperdrive.init;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class VillagerInit {

    private VillagerInit() {}

    public static final DeferredRegister<PoiType> POI_TYPES =
            DeferredRegister.create(Registries.f_256805_, "hyperdrive");
    public static final DeferredRegister<VillagerProfession> PROFESSIONS =
            DeferredRegister.create(ForgeRegistries.VILLAGER_PROFESSIONS, "hyperdrive");

    /**
     * The two 1s are the ticket count and search range, so one villager at a time can claim each
     * terminal.
     */
    public static final RegistryObject<PoiType> CARGO_TERMINAL_POI =
            POI_TYPES.register("cargo_terminal",
                    () -> new PoiType(cargoTerminalStates(), 1, 1));

    /** Uses the cargo terminal as its job site. */
    public static final RegistryObject<VillagerProfession> FREIGHT_BROKER =
            PROFESSIONS.register("freight_broker",
                    () -> new VillagerProfession("freight_broker",
                            holder -> holder.get() == CARGO_TERMINAL_POI.get(),
                            holder -> holder.get() == CARGO_TERMINAL_POI.get(),
                            ImmutableSet.of(), ImmutableSet.of(),
                            SoundEvents.f_12565_));

    /**
     * Built like the cargo terminal POI, but through the generic states helper.
     */
    public static final RegistryObject<PoiType> INSPECTION_POST_POI =
            POI_TYPES.register("inspection_post",
                    () -> new PoiType(states(BlockInit.INSPECTION_POST.get()), 1, 1));

    /**
     * Mirrors the freight broker, bound to the inspection post POI and using a different work
     * sound.
     */
    public static final RegistryObject<VillagerProfession> INSPECTOR =
            PROFESSIONS.register("inspector",
                    () -> new VillagerProfession("inspector",
                            holder -> holder.get() == INSPECTION_POST_POI.get(),
                            holder -> holder.get() == INSPECTION_POST_POI.get(),
                            ImmutableSet.of(), ImmutableSet.of(),
                            SoundEvents.f_12510_));

    /**
     * Copies the block's states into an immutable set, the form PoiType takes.
     */
    private static Set<BlockState> states(Block block) {
        return ImmutableSet.copyOf(block.m_49965_().m_61056_());
    }

    /**
     * Produces the same result as states applied to the cargo terminal block.
     */
    private static Set<BlockState> cargoTerminalStates() {
        return ImmutableSet.copyOf(BlockInit.CARGO_TERMINAL.get().m_49965_().m_61056_());
    }
}
