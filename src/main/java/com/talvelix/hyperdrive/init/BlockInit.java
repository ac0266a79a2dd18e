/*
 * Registers ten blocks under the hyperdrive namespace, each created lazily by a supplier that
 * builds a block subclass from a chained set of properties. ItemInit and BlockEntityInit read
 * these RegistryObjects inside their own suppliers, so these blocks must already be registered
 * when those registries fire. The string ids, not the field names, identify the blocks in saved
 * worlds and data files, and they must stay lowercase to be valid resource locations.
 */
package com.talvelix.hyperdrive.init;

import com.talvelix.hyperdrive.block.BoosterBlock;
import com.talvelix.hyperdrive.block.CargoHoldBlock;
import com.talvelix.hyperdrive.block.CargoTerminalBlock;
import com.talvelix.hyperdrive.block.DamagedCoreBlock;
import com.talvelix.hyperdrive.block.DistributorBlock;
import com.talvelix.hyperdrive.block.HyperdriveCoreBlock;
import com.talvelix.hyperdrive.block.HyperdriveLeverBlock;
import com.talvelix.hyperdrive.block.InspectionPostBlock;
import com.talvelix.hyperdrive.block.NavConsoleBlock;
import com.talvelix.hyperdrive.block.ThrusterBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Block registration.
 *
 * <p>The matching {@link net.minecraft.world.item.BlockItem} for each block
 * lives in {@link ItemInit}.</p>
 */
public final class BlockInit {

    private BlockInit() {}

    /**
     * Must stay above the entries: their initializers call BLOCKS.register during class loading,
     * and a later declaration would still be null then.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "hyperdrive");

    /**
     * The lambda given to m_60953_ ignores its block-state argument and returns a constant, so
     * every state of this block gets the same value, 4 here; the core and cargo terminal use 7,
     * the thruster 5 and the booster 3.
     */
    public static final RegistryObject<Block> NAV_CONSOLE = BLOCKS.register("nav_console",
            () -> new NavConsoleBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60978_(2.5f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60953_(s -> 4)
                    .m_60955_()));

    //CORE
    public static final RegistryObject<Block> HYPERDRIVE_CORE = BLOCKS.register("hyperdrive_core",
            () -> new HyperdriveCoreBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60978_(3.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60953_(s -> 7)
                    .m_60955_()));

    //ENGINES
    public static final RegistryObject<Block> THRUSTER = BLOCKS.register("thruster",
            () -> new ThrusterBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283818_)
                    .m_60978_(3.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60953_(s -> 5)
                    .m_60955_()));

    public static final RegistryObject<Block> BOOSTER = BLOCKS.register("booster",
            () -> new BoosterBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283818_)
                    .m_60978_(3.0f)
                    .m_60918_(SoundType.f_56725_)
                    .m_60953_(s -> 3)
                    .m_60955_()));

    //MISC
    public static final RegistryObject<Block> INSPECTION_POST = BLOCKS.register("inspection_post",
            () -> new InspectionPostBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60978_(2.5f)
                    .m_60918_(SoundType.f_56742_)
                    .m_60955_()));

    /**
     * One of five entries, with the inspection post, cargo hold, damaged core and distributor,
     * that passes no constant-returning lambda to m_60953_.
     */
    public static final RegistryObject<Block> HYPERDRIVE_LEVER = BLOCKS.register("hyperdrive_lever",
            () -> new HyperdriveLeverBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60978_(2.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    /**
     * The only entry whose chain ends without the no-argument m_60955_ call that every other block
     * here applies.
     */
    public static final RegistryObject<Block> CARGO_HOLD = BLOCKS.register("cargo_hold",
            () -> new CargoHoldBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283748_)
                    .m_60978_(2.0f)
                    .m_60918_(SoundType.f_56736_)));

    public static final RegistryObject<Block> DAMAGED_CORE = BLOCKS.register("damaged_core",
            () -> new DamagedCoreBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60978_(2.5f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    /**
     * BlockEntityInit binds its distributor type to this block through DISTRIBUTOR.get(), so
     * removing this entry breaks that lookup.
     */
    public static final RegistryObject<Block> DISTRIBUTOR = BLOCKS.register("distributor",
            () -> new DistributorBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60978_(2.5f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60955_()));

    /**
     * Shares its map colour and sound constants with CARGO_HOLD, the other cargo block, but adds
     * the same value-7 lambda as the core.
     */
    public static final RegistryObject<Block> CARGO_TERMINAL = BLOCKS.register("cargo_terminal",
            () -> new CargoTerminalBlock(Block.Properties.m_284310_()
                    .m_284180_(MapColor.f_283748_)
                    .m_60978_(2.5f)
                    .m_60918_(SoundType.f_56736_)
                    .m_60953_(s -> 7)
                    .m_60955_()));
}
