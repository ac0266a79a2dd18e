package com.talvelix.hyperdrive.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;
import com.talvelix.hyperdrive.menu.CoreMenu;
import com.talvelix.hyperdrive.ship.HyperdriveCore;
import com.talvelix.hyperdrive.ship.Ships;

import host.Game;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The hyperdrive core as a player meets it: crafted, placed, fuelled and fitted, read, broken; its items' tooltips. */
class CoreTest {
    private final Game game = Game.start();
    private static final BlockPos AT = new BlockPos(0, 65, 2);

    @AfterEach
    void stop() {
        game.stop();
    }

    private HyperdriveCoreBlockEntity core() {
        return (HyperdriveCoreBlockEntity) game.player().m_284548_().m_7702_(AT);
    }

    private static int spec(int which) {
        return ((CoreMenu) Minecraft.m_91087_().f_91074_.f_36096_).spec(which);
    }

    private List<ItemStack> dropped(BlockPos at) {
        return game.player().m_284548_().m_6249_(null, new AABB(at).m_82400_(2), e -> e instanceof ItemEntity).stream()
                .map(e -> ((ItemEntity) e).stack()).collect(Collectors.toList());
    }

    @Test
    void aCraftedCoreAboardTakesFuelAndPartsReadsItsSpecAndDropsItsFuel() {
        game.run("fill -2 65 2 2 65 5 minecraft:smooth_basalt", "craft hyperdrive:hyperdrive_core",
                "setblock 0 66 4 hyperdrive:hyperdrive_core north", "ship -2 65 2 2 66 5");
        ServerLevel level = game.player().m_284548_();
        HyperdriveCoreBlockEntity core = HyperdriveCore.blockEntity(level, Ships.byId(level, 1));
        // Its salvaged makeshift parts come worn out: the drive is dead and every gauge reads broken.
        for (int slot = 0; slot < 5; slot++) assertTrue(core.partBroken(slot), "part " + slot);
        assertEquals(HyperdriveCoreBlockEntity.WEAR_DEAD, core.wearGrade());
        String screen = game.run("use 0 66 4", "screen");
        assertTrue(screen.contains("[advancement] hyperdrive:worn") && screen.contains("slot 1: 1 hyperdrive:makeshift_motivator"), screen);
        assertTrue(screen.contains(": 0k blocks") && screen.contains(": 90 s") && screen.contains(": ±100 blocks")
                && screen.contains(": 2.4 s") && screen.contains(": x1.60") && screen.contains(": Fuel 0/64"), screen);
        for (int flag = CoreMenu.DATA_BROKEN_MOTIVATOR; flag <= CoreMenu.DATA_BROKEN_REGULATOR; flag++) assertEquals(1, spec(flag));

        // Five pearls into the fuel slot: 20 units, with its sound and advancement.
        String fuel = game.run("give minecraft:ender_pearl 5", "slot 33", "slot 0", "tick", "screen");
        assertTrue(fuel.contains("[sound] hyperdrive:fuel_insert") && fuel.contains("[advancement] hyperdrive:fuel")
                && fuel.contains(": Fuel 20/64"), fuel);

        // A standard motivator and fuel regulator: range and fuel factor follow, the drive is only critical now.
        game.run("give hyperdrive:hyperdrive_motivator", "slot 1", "slot 33", "slot 1",
                "give hyperdrive:fuel_regulator", "slot 5", "slot 34", "slot 5", "tick");
        screen = game.run("screen");
        assertTrue(screen.contains(": 30k blocks") && screen.contains(": x1.00"), screen);
        assertEquals(0, spec(CoreMenu.DATA_BROKEN_MOTIVATOR));
        assertEquals(1, spec(CoreMenu.DATA_BROKEN_DAMPER));
        assertEquals(50, spec(CoreMenu.DATA_FILL_RANGE));
        assertEquals(HyperdriveCoreBlockEntity.WEAR_CRITICAL, core.wearGrade());
        // A standard booster cuts the cooldown to a third, a standard damper lands on target.
        game.run("give hyperdrive:horizontal_booster", "slot 2", "slot 35", "slot 2",
                "give hyperdrive:alluvial_damper", "slot 3", "slot 36", "slot 3", "tick");
        screen = game.run("screen");
        assertTrue(screen.contains(": 30 s") && screen.contains(": On target"), screen);

        // Broken, it drops its stored fuel (a coaxium and a pearl for 20) beside the ship, and itself with its parts.
        game.run("close", "break 0 66 4");
        List<String> drops = dropped(new BlockPos(0, 66, 4)).stream().map(ItemStack::toString).toList();
        assertTrue(drops.containsAll(List.of("1 hyperdrive:coaxium", "1 minecraft:ender_pearl", "1 hyperdrive:hyperdrive_core")), drops.toString());
    }

    @Test
    void partsShowTheirGradeAndTheCoreItemItsParts() {
        assertTrue(game.run("give hyperdrive:makeshift_motivator", "screen").contains("tooltip: Grade: Makeshift"));
        assertTrue(game.run("give hyperdrive:outlaw_hyperdrive_motivator", "screen").contains("tooltip: Grade: Outlaw"));
        String damaged = game.run("give hyperdrive:damaged_core", "screen");
        assertTrue(damaged.contains("tooltip: Errand reward. Craft it into a Hyperdrive Core"), damaged);

        // A crafted core shows nothing; broken after placing, it carries its five parts and puts them back when placed.
        String crafted = game.run("craft hyperdrive:hyperdrive_core", "screen");
        assertTrue(crafted.contains("tooltip: Hyperdrive Core\n") && !crafted.contains("parts installed inside"), crafted);
        game.run("setblock 0 65 2 hyperdrive:hyperdrive_core north", "break 0 65 2");
        ItemStack core = dropped(AT).stream().filter(s -> s.toString().endsWith("hyperdrive_core")).findFirst().orElseThrow();
        game.player().m_150109_().m_6836_(game.player().m_150109_().selected, core);
        String withParts = game.run("tick", "screen");
        assertTrue(withParts.contains("tooltip: 5 parts installed inside"), withParts);
        game.run("setblock 0 65 2 hyperdrive:hyperdrive_core north");
        assertEquals("1 hyperdrive:makeshift_navicomputer", core().part(HyperdriveCoreBlockEntity.SLOT_NAVICOMPUTER).toString());
    }
}
