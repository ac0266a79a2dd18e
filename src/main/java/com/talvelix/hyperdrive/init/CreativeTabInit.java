/*
 * Registers one creative tab whose title, icon and contents are all supplied lazily, so the
 * ItemInit lookups inside them run only when the game builds the tab, after items are registered.
 * The contents callback adds items to its output one call at a time, and that call order is the
 * order shown in the tab; an item that is never passed to the output does not appear here.
 */
package com.talvelix.hyperdrive.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Custom creative tab registration.
 *
 * <p>The tab uses the Hyperdrive Core as its icon and lists the mod's items
 * from {@link ItemInit} in a fixed order.</p>
 */
public final class CreativeTabInit {

    private CreativeTabInit() {}

    /**
     * The DeferredRegister's type parameter forces the key passed to create to be a
     * creative-mode-tab registry key; the register must be declared above HYPERDRIVE because that
     * initializer calls register on it.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "hyperdrive");

    /**
     * The tab id is hyperdrive:hyperdrive; the title comes from a Component built from the key
     * itemGroup.hyperdrive, and the icon supplier makes a fresh single core ItemStack each time it
     * is called.
     */
    public static final RegistryObject<CreativeModeTab> HYPERDRIVE = TABS.register("hyperdrive",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.hyperdrive"))
                    .m_257737_(() -> new ItemStack(ItemInit.HYPERDRIVE_CORE.get()))
                    .m_257501_((params, output) -> {
                        // Added first, so the manual leads the tab's item list.
                        output.m_246326_(ItemInit.MANUAL.get());

                        // Damaged Core
                        output.m_246326_(ItemInit.DAMAGED_CORE.get());

                        // Core blocks
                        output.m_246326_(ItemInit.HYPERDRIVE_CORE.get());
                        output.m_246326_(ItemInit.NAV_CONSOLE.get());

                        // Misc.
                        output.m_246326_(ItemInit.HYPERDRIVE_LEVER.get());

                        // Thrusters / boosters
                        output.m_246326_(ItemInit.THRUSTER.get());
                        output.m_246326_(ItemInit.BOOSTER.get());

                        // Multiblocks - Cargo Terminal + Distributor
                        output.m_246326_(ItemInit.CARGO_TERMINAL.get());
                        output.m_246326_(ItemInit.DISTRIBUTOR.get());

                        // Cargo Hold
                        output.m_246326_(ItemInit.CARGO_HOLD.get());

                        //Mats
                        output.m_246326_(ItemInit.COAXIUM_SHARD.get());
                        output.m_246326_(ItemInit.COAXIUM.get());

                        //Parts
                        output.m_246326_(ItemInit.MAKESHIFT_MOTIVATOR.get());
                        // Each part family is listed makeshift, standard, precision, prototype,
                        // outlaw, and all five families follow that same order; a new tier belongs
                        // at the same position in every group to keep the groups parallel.
                        output.m_246326_(ItemInit.MOTIVATOR.get());
                        output.m_246326_(ItemInit.PRECISION_MOTIVATOR.get());
                        output.m_246326_(ItemInit.PROTOTYPE_MOTIVATOR.get());
                        output.m_246326_(ItemInit.OUTLAW_MOTIVATOR.get());

                        output.m_246326_(ItemInit.MAKESHIFT_HORIZONTAL_BOOSTER.get());
                        output.m_246326_(ItemInit.HORIZONTAL_BOOSTER.get());
                        output.m_246326_(ItemInit.PRECISION_HORIZONTAL_BOOSTER.get());
                        output.m_246326_(ItemInit.PROTOTYPE_HORIZONTAL_BOOSTER.get());
                        output.m_246326_(ItemInit.OUTLAW_HORIZONTAL_BOOSTER.get());

                        output.m_246326_(ItemInit.MAKESHIFT_ALLUVIAL_DAMPER.get());
                        output.m_246326_(ItemInit.ALLUVIAL_DAMPER.get());
                        output.m_246326_(ItemInit.PRECISION_ALLUVIAL_DAMPER.get());
                        output.m_246326_(ItemInit.PROTOTYPE_ALLUVIAL_DAMPER.get());
                        output.m_246326_(ItemInit.OUTLAW_ALLUVIAL_DAMPER.get());

                        output.m_246326_(ItemInit.MAKESHIFT_NAVICOMPUTER.get());
                        output.m_246326_(ItemInit.NAVICOMPUTER.get());
                        output.m_246326_(ItemInit.PRECISION_NAVICOMPUTER.get());
                        output.m_246326_(ItemInit.PROTOTYPE_NAVICOMPUTER.get());
                        output.m_246326_(ItemInit.OUTLAW_NAVICOMPUTER.get());

                        // Fuel regulators close the list, so anything appended after this group
                        // shows after the last outlaw part.
                        output.m_246326_(ItemInit.MAKESHIFT_FUEL_REGULATOR.get());
                        output.m_246326_(ItemInit.FUEL_REGULATOR.get());
                        output.m_246326_(ItemInit.PRECISION_FUEL_REGULATOR.get());
                        output.m_246326_(ItemInit.PROTOTYPE_FUEL_REGULATOR.get());
                        output.m_246326_(ItemInit.OUTLAW_FUEL_REGULATOR.get());
                    })
                    .m_257652_());
}
