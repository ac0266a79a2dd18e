/*
 * Tests the rules of the core's parts by calling CoreParts, HyperdriveCore, JumpSequencer and
 * Boost directly, with no jump flown. The constructor builds two ships through the launcher, and
 * the tests read them by id: 1 carries the core and 2 is a bare deck. This holds only while the
 * cored deck is made a ship first. Each test fills part slots with fit at a chosen damage, then
 * asks the static rules what they refuse or what they cost. JUnit makes a fresh instance per test,
 * so every test gets its own Game, stopped after it.
 */
package com.talvelix.hyperdrive.ship;

import static com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity.SLOT_ALLUVIAL_DAMPER;
import static com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity.SLOT_FUEL_REGULATOR;
import static com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity.SLOT_HORIZONTAL_BOOSTER;
import static com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity.SLOT_MOTIVATOR;
import static com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity.SLOT_NAVICOMPUTER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;
import com.talvelix.hyperdrive.init.ItemInit;
import com.talvelix.hyperdrive.jump.JumpSequencer;

import host.Game;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/** The rules of the core's five parts, as the jump asks them of a core on a ship, filled as the game fills it. */
class PartRulesTest {
    private final Game game = Game.start();
    private final ServerLevel level;
    private final LoadedServerShip ship;
    private final HyperdriveCoreBlockEntity core;

    PartRulesTest() {
        // A core placed without its salvaged parts, on a deck made a ship; a second ship without a core beside it.
        game.run("fill -2 65 1 2 65 3 minecraft:smooth_basalt", "setblock 0 66 2 hyperdrive:hyperdrive_core north",
            "ship -2 65 1 2 66 3", "fill 4 65 1 5 65 2 minecraft:smooth_basalt", "ship 4 65 1 5 65 2");
        // The level comes from the player, and every rule below is asked against this same level.
        level = game.player().m_284548_();
        ship = ValkyrienSkies.getShipWorld(game.server()).getLoadedShips().getById(1L);
        // Resolved once, after the ship exists; the install test shows this lookup returns null
        // once the core block is broken.
        core = HyperdriveCore.blockEntity(level, ship);
    }

    @AfterEach
    void stop() {
        game.stop();
    }

    /**
     * Sets the damage on a new stack and puts it into the core's part handler. The stack is
     * returned so a test can read its damage afterwards, as the raid test does.
     */
    private ItemStack fit(int slot, RegistryObject<Item> item, int damage) {
        ItemStack stack = new ItemStack(item.get());
        stack.m_41721_(damage);
        core.getParts().setStackInSlot(slot, stack);
        return stack;
    }

    /**
     * The common case: flag false, one fixed level key and the real player, so only part rules can
     * refuse.
     */
    private Component refusal() {
        return CoreParts.refusal(level, ship, false, Level.f_46428_, game.player());
    }

    @Test
    void aMissingRequiredPartIsToldBeforeABrokenOneAndTheOthersNeverRefuse() {
        // The order of messages is a rule: a missing motivator is reported even while a broken
        // regulator is fitted. Damage 36 counts as broken for the regulator while 35 does not, so
        // its limit lies between them. The SPOOL gate checks the regulator, and the ACCEL gate
        // passes with the motivator alone.
        assertEquals("Missing part: Hyperdrive Motivator.", refusal().getString());
        fit(SLOT_FUEL_REGULATOR, ItemInit.FUEL_REGULATOR, 36);
        assertEquals("Missing part: Hyperdrive Motivator.", refusal().getString());
        assertEquals("Broken part: Fuel Regulator.", CoreParts.gate(level, ship, CoreParts.Gate.SPOOL).getString());
        fit(SLOT_MOTIVATOR, ItemInit.MOTIVATOR, 0);
        assertEquals("Broken part: Fuel Regulator.", refusal().getString());
        assertNull(CoreParts.gate(level, ship, CoreParts.Gate.ACCEL), "the run-up only needs the motivator");
        fit(SLOT_FUEL_REGULATOR, ItemInit.FUEL_REGULATOR, 35);
        assertNull(refusal(), "booster, damper and navicomputer only cost performance");

        // Another dimension needs a visit first; with nobody to ask, the route is open.
        assertEquals("No route to minecraft:the_nether. Visit it once before jumping there.",
            CoreParts.refusal(level, ship, true, Level.f_46429_, game.player()).getString());
        // With a null player there is nobody whose visits to check, so the other dimension is not
        // refused.
        assertNull(CoreParts.refusal(level, ship, true, Level.f_46429_, null));
        LoadedServerShip bare = ValkyrienSkies.getShipWorld(game.server()).getLoadedShips().getById(2L);
        // A ship without a core is refused outright, and its plot factor is the neutral 1.0.
        assertEquals("No hyperdrive core aboard.", CoreParts.refusal(level, bare, false, Level.f_46428_, null).getString());
        assertEquals(1.0, CoreParts.plotFactor(level, bare));
    }

    @Test
    void firingInTheCooldownTakesAStrongMotivator() {
        // Damage 20 is refused during the cooldown and 19 is accepted, so the limit lies between
        // them. Outside the cooldown, wear is not checked.
        fit(SLOT_MOTIVATOR, ItemInit.MOTIVATOR, 20);
        assertNull(CoreParts.ignitionRefusal(level, ship, false), "out of the cooldown any motivator fires");
        assertEquals("The motivator is too worn to fire while the drive is cooling down.",
            CoreParts.ignitionRefusal(level, ship, true).getString());
        fit(SLOT_MOTIVATOR, ItemInit.MOTIVATOR, 19);
        assertNull(CoreParts.ignitionRefusal(level, ship, true));
    }

    @Test
    void gradesSetThePlotTheCooldownAndTheRouteSearch() {
        // With no navicomputer fitted the factor is 1.6 and route search is off. A makeshift one
        // gives 1.5 and enables search, and an outlaw one gives 0.5.
        assertEquals(1.6, CoreParts.plotFactor(level, ship), 1e-9);
        assertFalse(CoreParts.canSearchRoutes(level, ship));
        fit(SLOT_NAVICOMPUTER, ItemInit.MAKESHIFT_NAVICOMPUTER, 0);
        assertEquals(1.5, CoreParts.plotFactor(level, ship), 1e-9);
        assertTrue(CoreParts.canSearchRoutes(level, ship));
        fit(SLOT_NAVICOMPUTER, ItemInit.OUTLAW_NAVICOMPUTER, 0);
        assertEquals(0.5, CoreParts.plotFactor(level, ship), 1e-9);
        // 10 000 blocks: 20 + 10 ticks, at half the time.
        assertEquals(15, JumpSequencer.referencePlotTicks(level, ship));

        // A booster cuts the full cooldown from 1800 to 600 ticks, a third. At damage 36 it no
        // longer counts, just as the regulator's limit does.
        assertEquals(1800, JumpSequencer.fullCooldownTicks(level, ship));
        fit(SLOT_HORIZONTAL_BOOSTER, ItemInit.HORIZONTAL_BOOSTER, 0);
        assertEquals(600, JumpSequencer.fullCooldownTicks(level, ship));
        fit(SLOT_HORIZONTAL_BOOSTER, ItemInit.HORIZONTAL_BOOSTER, 36);
        assertFalse(CoreParts.hasBooster(level, ship), "a broken booster is no booster");
    }

    @Test
    void raidersWearEveryPartByItsGradeAndAWornDamperScattersTheLanding() {
        // The raid adds damage by grade: 3 to the standard motivator and damper, 2 to the outlaw
        // regulator. Scatter is null while the damper is whole. After 3 damage it returns an
        // offset whose y is always 0 and whose horizontal length stays within scatterSpread of the
        // core, sampled 20 times.
        ItemStack motivator = fit(SLOT_MOTIVATOR, ItemInit.MOTIVATOR, 0);
        ItemStack regulator = fit(SLOT_FUEL_REGULATOR, ItemInit.OUTLAW_FUEL_REGULATOR, 0);
        ItemStack damper = fit(SLOT_ALLUVIAL_DAMPER, ItemInit.ALLUVIAL_DAMPER, 0);
        assertNull(CoreParts.scatter(level, ship), "a whole damper lands true");
        CoreParts.raidDamage(level, ship);
        assertEquals(3, motivator.m_41773_());
        assertEquals(2, regulator.m_41773_());
        assertEquals(3, damper.m_41773_());
        double spread = CoreParts.scatterSpread(core);
        for (int i = 0; i < 20; i++) {
            double[] off = CoreParts.scatter(level, ship);
            assertEquals(0.0, off[1]);
            assertTrue(Math.hypot(off[0], off[2]) <= spread, "within " + spread);
        }
    }

    @Test
    void installRecordsTheCoreOnTheShipsOwnState() {
        // A fresh ship has no attachment. install creates it, attaches it to the ship, records the
        // core's position and returns the same object on a second call. It returns null for a ship
        // with no core. After the core is broken, the record reports no core, and neither the
        // lookup nor a new install finds one.
        assertNull(ship.getAttachment(HyperdriveAttachment.class), "a fresh ship has no state yet");
        HyperdriveAttachment state = HyperdriveCore.install(level, ship);
        assertSame(state, ship.getAttachment(HyperdriveAttachment.class));
        assertSame(state, HyperdriveCore.install(level, ship), "installed once, kept");
        assertEquals(core.m_58899_(), state.corePos());
        assertNull(HyperdriveCore.install(level, ValkyrienSkies.getShipWorld(game.server()).getLoadedShips().getById(2L)));

        game.run("break 0 66 2");
        assertFalse(state.isCoreInstalled(), "breaking the core clears the record");
        assertNull(HyperdriveCore.blockEntity(level, ship));
        assertNull(HyperdriveCore.install(level, ship));
    }

    @Test
    void theCruiseAssistPushesHardestFromRestAndFadesAtTheCruiseSpeed() {
        // Six boosters carry 65 000 kg at thrust-to-weight 1; more than the twelve of a full set count as twelve.
        assertEquals(1.0, Boost.thrustToWeight(6, 65_000), 1e-9);
        assertEquals(Boost.thrustToWeight(12, 130_000), Boost.thrustToWeight(40, 130_000));
        assertEquals(5.0, Boost.maxAssist(12, 65_000), "thrust beyond the weight adds nothing");
        assertEquals(0.0, Boost.assist(0.0, 6, 65_000));
        assertEquals(0.0, Boost.assist(-3.0, 6, 65_000));
        assertEquals(2.5, Boost.assist(12.5, 6, 65_000), 1e-9);
        assertEquals(0.0, Boost.assist(25.0, 6, 65_000), 1e-9);
        assertTrue(Boost.assist(30.0, 6, 65_000) < 0.0, "above the cruise speed it brakes");
    }
}
