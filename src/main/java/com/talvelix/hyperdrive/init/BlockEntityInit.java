/*
 * Registers four block entity types in the hyperdrive namespace through one deferred register,
 * each built lazily from a constructor reference and the matching block taken from BlockInit. The
 * suppliers run only when the register fires, which is after blocks exist, so the BlockInit .get()
 * calls inside them succeed; calling them while this class loads would fail.
 */
package com.talvelix.hyperdrive.init;

import com.talvelix.hyperdrive.blockentity.CargoHoldBlockEntity;
import com.talvelix.hyperdrive.blockentity.CargoTerminalBlockEntity;
import com.talvelix.hyperdrive.blockentity.DistributorBlockEntity;
import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * BlockEntity type registration.
 *
 * BlockEntity types are the link between a {@link net.minecraft.world.level.block.Block}
 * and its block entity class. Each type is bound to the single block registered
 * for it in {@link BlockInit}.
 */
public final class BlockEntityInit {

    private BlockEntityInit() {}

    /**
     * Declared before the entries below, since their static initializers call register on it and a
     * later declaration would leave it null at that point.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "hyperdrive");

    /**
     * Each builder receives exactly one block, so the type is valid only for that block; sharing
     * it with another block means adding that block to this builder call.
     */
    public static final RegistryObject<BlockEntityType<HyperdriveCoreBlockEntity>> HYPERDRIVE_CORE = BLOCK_ENTITIES.register("hyperdrive_core",
            () -> BlockEntityType.Builder.m_155273_(HyperdriveCoreBlockEntity::new,
                    BlockInit.HYPERDRIVE_CORE.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<DistributorBlockEntity>> DISTRIBUTOR = BLOCK_ENTITIES.register("distributor",
            () -> BlockEntityType.Builder.m_155273_(DistributorBlockEntity::new,
                    BlockInit.DISTRIBUTOR.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<CargoTerminalBlockEntity>> CARGO_TERMINAL = BLOCK_ENTITIES.register("cargo_terminal",
            () -> BlockEntityType.Builder.m_155273_(CargoTerminalBlockEntity::new,
                    BlockInit.CARGO_TERMINAL.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<CargoHoldBlockEntity>> CARGO_HOLD = BLOCK_ENTITIES.register("cargo_hold",
            () -> BlockEntityType.Builder.m_155273_(CargoHoldBlockEntity::new,
                    BlockInit.CARGO_HOLD.get()).m_58966_(null));
}
