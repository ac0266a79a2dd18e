/*
 * Registers the mod's items: block items that wrap blocks from BlockInit, the core and damaged
 * core as their own item subclasses, and five families of drive parts in five tiers each, plus the
 * manual, cargo and coaxium items. Each supplier runs during item registration, after blocks
 * exist, which is why BlockInit .get() calls may appear inside them but not outside. Field
 * declaration order here does not set tab order; CreativeTabInit lists the items itself.
 */
package com.talvelix.hyperdrive.init;

import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.item.CoreBlockItem;
import com.talvelix.hyperdrive.item.DamagedCoreItem;
import com.talvelix.hyperdrive.item.ManualItem;
import com.talvelix.hyperdrive.item.PartItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Item registration.
 *
 * <p>Blocks from {@link BlockInit} get their {@link net.minecraft.world.item.BlockItem}
 * here; the drive parts are {@link PartItem}s with a per-tier durability.</p>
 */
public final class ItemInit {

    private ItemInit() {}

    /**
     * Declared before every entry because their static initializers call ITEMS.register while the
     * class loads.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "hyperdrive");

    //Core
    public static final RegistryObject<Item> HYPERDRIVE_CORE = ITEMS.register("hyperdrive_core",
            () -> new CoreBlockItem(BlockInit.HYPERDRIVE_CORE.get(), new Item.Properties().m_41487_(1)));

    //Engines
    public static final RegistryObject<Item> THRUSTER = ITEMS.register("thruster",
            () -> new BlockItem(BlockInit.THRUSTER.get(), new Item.Properties()));

    /**
     * The block item for the booster block; it is unrelated to the HORIZONTAL_BOOSTER part items
     * below, which have no block.
     */
    public static final RegistryObject<Item> BOOSTER = ITEMS.register("booster",
            () -> new BlockItem(BlockInit.BOOSTER.get(), new Item.Properties()));

    /**
     * The field is MOTIVATOR but the registered id is hyperdrive_motivator, and the precision and
     * prototype motivators follow the same id pattern; recipes, loot tables and saved stacks refer
     * to the id, so the field can be renamed but the string cannot.
     */
    public static final RegistryObject<Item> MOTIVATOR =
            ITEMS.register("hyperdrive_motivator",
                    () -> new PartItem(new Item.Properties().m_41503_(24)));

    public static final RegistryObject<Item> HORIZONTAL_BOOSTER =
            ITEMS.register("horizontal_booster",
                    () -> new PartItem(new Item.Properties().m_41503_(36)));

    /**
     * Across all five part families the values keep one ratio: precision is 2.5 times standard and
     * prototype is twice precision, for example 48, 120 and 240 here, or 36, 90 and 180 for the
     * navicomputer.
     */
    public static final RegistryObject<Item> ALLUVIAL_DAMPER =
            ITEMS.register("alluvial_damper",
                    () -> new PartItem(new Item.Properties().m_41503_(48)));

    /**
     * Shares the m_41487_(1) call with the core, damaged core and cargo items; no part item makes
     * that call.
     */
    public static final RegistryObject<Item> MANUAL = ITEMS.register("manual",
            () -> new ManualItem(new Item.Properties().m_41487_(1)));

    /**
     * Built as DamagedCoreItem over the damaged core block, the only item here that combines the
     * m_41487_(1) call with a Rarity, RARE.
     */
    public static final RegistryObject<Item> DAMAGED_CORE = ITEMS.register("damaged_core",
            () -> new DamagedCoreItem(BlockInit.DAMAGED_CORE.get(),
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    // Navicomputers
    public static final RegistryObject<Item> MAKESHIFT_NAVICOMPUTER =
            ITEMS.register("makeshift_navicomputer",
                    () -> new PartItem(new Item.Properties().m_41503_(15)));

    /**
     * Standard-tier navicomputer; its 36 matches the standard horizontal booster and fuel
     * regulator, while the standard motivator uses 24 and the damper 48.
     */
    public static final RegistryObject<Item> NAVICOMPUTER =
            ITEMS.register("navicomputer",
                    () -> new PartItem(new Item.Properties().m_41503_(36)));

    public static final RegistryObject<Item> PRECISION_NAVICOMPUTER =
            ITEMS.register("precision_navicomputer",
                    () -> new PartItem(new Item.Properties().m_41503_(90)));

    public static final RegistryObject<Item> PROTOTYPE_NAVICOMPUTER =
            ITEMS.register("prototype_navicomputer",
                    () -> new PartItem(new Item.Properties().m_41503_(180)));

    //Inspection Post

    public static final RegistryObject<Item> INSPECTION_POST = ITEMS.register("inspection_post",
            () -> new BlockItem(BlockInit.INSPECTION_POST.get(), new Item.Properties()));

    //Levers

    public static final RegistryObject<Item> HYPERDRIVE_LEVER = ITEMS.register("hyperdrive_lever",
            () -> new BlockItem(BlockInit.HYPERDRIVE_LEVER.get(), new Item.Properties()));

    //Cargo Hold
    public static final RegistryObject<Item> CARGO_HOLD = ITEMS.register("cargo_hold",
            () -> new BlockItem(BlockInit.CARGO_HOLD.get(), new Item.Properties()));

    public static final RegistryObject<Item> DISTRIBUTOR = ITEMS.register("distributor",
            () -> new BlockItem(BlockInit.DISTRIBUTOR.get(), new Item.Properties()));

    public static final RegistryObject<Item> CARGO_TERMINAL = ITEMS.register("cargo_terminal",
            () -> new BlockItem(BlockInit.CARGO_TERMINAL.get(), new Item.Properties()));

    public static final RegistryObject<Item> NAV_CONSOLE = ITEMS.register("nav_console",
            () -> new BlockItem(BlockInit.NAV_CONSOLE.get(), new Item.Properties()));

    /**
     * The only entry using CargoItem, built from properties alone with no block behind it.
     */
    public static final RegistryObject<Item> CARGO = ITEMS.register("cargo",
            () -> new CargoItem(new Item.Properties().m_41487_(1)));

    /**
     * Makeshift values do not share one ratio to the standard tier: 15 against 24 here, 21 against
     * 36 for the horizontal booster, 30 against 48 for the damper, and 15 against 36 for the
     * navicomputer and fuel regulator.
     */
    public static final RegistryObject<Item> MAKESHIFT_MOTIVATOR =
            ITEMS.register("makeshift_motivator",
                    () -> new PartItem(new Item.Properties().m_41503_(15)));

    public static final RegistryObject<Item> MAKESHIFT_HORIZONTAL_BOOSTER =
            ITEMS.register("makeshift_horizontal_booster",
                    () -> new PartItem(new Item.Properties().m_41503_(21)));

    public static final RegistryObject<Item> MAKESHIFT_ALLUVIAL_DAMPER =
            ITEMS.register("makeshift_alluvial_damper",
                    () -> new PartItem(new Item.Properties().m_41503_(30)));


    public static final RegistryObject<Item> PRECISION_MOTIVATOR =
            ITEMS.register("precision_hyperdrive_motivator",
                    () -> new PartItem(new Item.Properties().m_41503_(60)));

    public static final RegistryObject<Item> PROTOTYPE_MOTIVATOR =
            ITEMS.register("prototype_hyperdrive_motivator",
                    () -> new PartItem(new Item.Properties().m_41503_(120)));

    public static final RegistryObject<Item> PRECISION_HORIZONTAL_BOOSTER =
            ITEMS.register("precision_horizontal_booster",
                    () -> new PartItem(new Item.Properties().m_41503_(90)));

    public static final RegistryObject<Item> PROTOTYPE_HORIZONTAL_BOOSTER =
            ITEMS.register("prototype_horizontal_booster",
                    () -> new PartItem(new Item.Properties().m_41503_(180)));

    public static final RegistryObject<Item> PRECISION_ALLUVIAL_DAMPER =
            ITEMS.register("precision_alluvial_damper",
                    () -> new PartItem(new Item.Properties().m_41503_(120)));

    public static final RegistryObject<Item> PROTOTYPE_ALLUVIAL_DAMPER =
            ITEMS.register("prototype_alluvial_damper",
                    () -> new PartItem(new Item.Properties().m_41503_(240)));

    // OUTLAW
    public static final RegistryObject<Item> OUTLAW_MOTIVATOR =
            ITEMS.register("outlaw_hyperdrive_motivator",
                    () -> new PartItem(new Item.Properties().m_41503_(9)));

    /**
     * Outlaw values are the lowest of each family, except that the outlaw navicomputer and fuel
     * regulator equal their makeshift tier at 15; the outlaw motivator's 9 is the smallest
     * m_41503_ value in the class.
     */
    public static final RegistryObject<Item> OUTLAW_HORIZONTAL_BOOSTER =
            ITEMS.register("outlaw_horizontal_booster",
                    () -> new PartItem(new Item.Properties().m_41503_(15)));

    public static final RegistryObject<Item> OUTLAW_ALLUVIAL_DAMPER =
            ITEMS.register("outlaw_alluvial_damper",
                    () -> new PartItem(new Item.Properties().m_41503_(18)));

    public static final RegistryObject<Item> OUTLAW_NAVICOMPUTER =
            ITEMS.register("outlaw_navicomputer",
                    () -> new PartItem(new Item.Properties().m_41503_(15)));

    public static final RegistryObject<Item> OUTLAW_FUEL_REGULATOR =
            ITEMS.register("outlaw_fuel_regulator",
                    () -> new PartItem(new Item.Properties().m_41503_(15)));

    // Fuel regulators
    //Makeshift Fuel Regulator
    public static final RegistryObject<Item> MAKESHIFT_FUEL_REGULATOR =
            ITEMS.register("makeshift_fuel_regulator",
                    () -> new PartItem(new Item.Properties().m_41503_(15)));

    /**
     * The fuel regulator family reuses the navicomputer's values tier for tier: 15, 36, 90, 180,
     * and 15 for the outlaw part.
     */
    public static final RegistryObject<Item> FUEL_REGULATOR =
            ITEMS.register("fuel_regulator",
                    () -> new PartItem(new Item.Properties().m_41503_(36)));

    public static final RegistryObject<Item> PRECISION_FUEL_REGULATOR =
            ITEMS.register("precision_fuel_regulator",
                    () -> new PartItem(new Item.Properties().m_41503_(90)));

    public static final RegistryObject<Item> PROTOTYPE_FUEL_REGULATOR =
            ITEMS.register("prototype_fuel_regulator",
                    () -> new PartItem(new Item.Properties().m_41503_(180)));

    // Coaxium
    public static final RegistryObject<Item> COAXIUM_SHARD = ITEMS.register("coaxium_shard",
            () -> new PartItem(new Item.Properties()));
    /**
     * COAXIUM_SHARD and COAXIUM are PartItems without the m_41503_ call every tiered part makes;
     * the Rarity.UNCOMMON passed here is the only difference between their properties.
     */
    public static final RegistryObject<Item> COAXIUM = ITEMS.register("coaxium",
            () -> new PartItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
}
