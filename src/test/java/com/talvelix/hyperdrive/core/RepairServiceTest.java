/*
 * Tests the Service button on the core screen through the game's own inputs. For every repair
 * kind, a puzzle is started and solved with simulated mouse actions; this mends all five parts,
 * grants the repair advancement and shows the done text. Escape takes the board down without
 * mending anything, and closing the screen frees the repair claim. Service is refused while
 * another player holds the claim, while the ship plots a jump, and, answered as intact, when
 * nothing is worn. A freshly crafted core starts with every part worn out. Repairs reads the board
 * from the client overlay and plays it.
 */
package com.talvelix.hyperdrive.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvelix.hyperdrive.blockentity.HyperdriveCoreBlockEntity;
import com.talvelix.hyperdrive.network.PacketHandler;
import com.talvelix.hyperdrive.network.RepairActionPacket;
import com.talvelix.hyperdrive.ship.repair.RepairKind;

import host.Game;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** Servicing a worn core from its screen: the Service button, the puzzle played by hand, its end and its refusals. */
class RepairServiceTest {
    private final Game game = Game.start();

    @AfterEach
    void stop() {
        game.stop();
    }

    /** A crafted core placed at 0 65 2 (all its salvaged parts worn out), its screen open. */
    private HyperdriveCoreBlockEntity openCore(String... before) {
        // The caller's commands run before the core is crafted and placed.
        game.run(before);
        game.run("craft hyperdrive:hyperdrive_core", "setblock 0 65 2 hyperdrive:hyperdrive_core north", "use 0 65 2");
        return (HyperdriveCoreBlockEntity) game.player().m_284548_().m_7702_(new BlockPos(0, 65, 2));
    }

    /**
     * Turns a translation key into the text the screen shows, so the checks never spell out the
     * wording.
     */
    private static String text(String key) {
        return Component.m_237115_(key).getString();
    }

    @ParameterizedTest
    @EnumSource(RepairKind.class)
    void eachPuzzleStartedFromServiceAndSolvedByHandMendsTheParts(RepairKind kind) {
        // The repair command with this kind's key comes first, and the name check below confirms
        // that Service then shows that kind's puzzle.
        HyperdriveCoreBlockEntity core = openCore("/hyperdrive repair " + kind.key());
        assertEquals(HyperdriveCoreBlockEntity.WEAR_DEAD, core.wearGrade());
        String shown = game.run("click Service", "tick", "screen");
        assertTrue(shown.contains(text(kind.nameKey())), shown);
        // board() reads the client overlay's puzzle, which is null when no board runs.
        assertNotNull(Repairs.board());

        // solve() keeps playing moves and ticking until the board is gone, and returns everything
        // the game printed.
        String played = Repairs.solve(game);
        assertTrue(played.contains("[advancement] hyperdrive:repair"), played);
        // Every part is back to zero damage, not just the ones that were broken.
        for (int slot = 0; slot < 5; slot++) assertEquals(0, core.part(slot).m_41773_(), "part " + slot);
        assertEquals(HyperdriveCoreBlockEntity.WEAR_OK, core.wearGrade());
        assertTrue(game.run("screen").contains(text("hyperdrive.repair.done")));
    }

    @Test
    void escapeAbortsTheBoardAndClosingTheScreenFreesTheDrive() {
        HyperdriveCoreBlockEntity core = openCore("/hyperdrive repair parity");
        game.run("click Service", "tick");
        assertNotNull(Repairs.board());
        // The part slots are locked while the board is up.
        assertFalse(game.run("slot 1", "screen").contains("carried:"));
        // Key 256 is GLFW's escape code.
        String aborted = game.run("key 256", "tick", "screen");
        assertNull(Repairs.board());
        assertTrue(aborted.contains("screen: Hyperdrive Core") && aborted.contains("button \"Service\" at 229,171 76x18 focused tooltip"), aborted);
        // The aborted board has mended nothing, and part 0 is still broken.
        assertTrue(core.partBroken(0));
        game.run("tick 10", "click Service", "tick");
        assertNotNull(Repairs.board());
        game.run("close", "tick");
        // After the screen closes and a tick passes, a stranger can claim the repair, so the claim
        // was released.
        assertTrue(core.claimRepair(UUID.randomUUID()));
    }

    @Test
    void serviceIsRefusedWhileAnotherHoldsTheDriveAndWhenNothingIsWorn() {
        HyperdriveCoreBlockEntity core = openCore();
        UUID other = UUID.randomUUID();
        // The claim goes to a UUID other than the player's, so the player's Service click meets a
        // held drive.
        core.claimRepair(other);
        String busy = game.run("click Service", "tick", "screen");
        assertTrue(busy.contains(text("hyperdrive.repair.busy")), busy);
        assertNull(Repairs.board());
        // The claim is released so that the intact check below is not answered as busy instead.
        core.releaseRepair(other);

        // Mended: Service greys out, and a start sent all the same is answered as intact.
        core.restoreParts();
        String mended = game.run("tick 60", "click Service", "tick", "screen");
        // An inactive button sends nothing, so clicking it brings no intact message.
        assertTrue(mended.contains("button \"Service\" at 229,171 76x18 inactive") && !mended.contains(text("hyperdrive.repair.intact")), mended);
        // The start packet goes straight to the server, past the greyed button, and the server
        // answers that the parts are intact.
        PacketHandler.CHANNEL.sendToServer(RepairActionPacket.start());
        assertTrue(game.run("tick", "screen").contains(text("hyperdrive.repair.intact")));
    }

    @Test
    void serviceIsRefusedWhileTheShipPlotsAJump() {
        // A core with a new motivator and fuel regulator (the rest still worn) and fuel, on a ship with console and lever.
        game.run("fill -2 65 2 2 65 5 minecraft:smooth_basalt", "craft hyperdrive:hyperdrive_core", "setblock 0 66 4 hyperdrive:hyperdrive_core north",
                "setblock 0 66 2 hyperdrive:nav_console south", "setblock 1 66 2 hyperdrive:hyperdrive_lever south",
                "setblock 0 66 3 minecraft:polished_blackstone_brick_stairs south", "setblock -1 66 5 hyperdrive:thruster north",
                "setblock 1 66 5 hyperdrive:thruster north", "use 0 66 4", "give hyperdrive:hyperdrive_motivator", "slot 1", "slot 33", "slot 1",
                "give hyperdrive:fuel_regulator", "slot 5", "slot 34", "slot 5", "give minecraft:ender_pearl 16", "slot 35", "slot 0", "close",
                "ship -2 65 2 2 66 5", "sit 0 66 3", "use 0 66 2");
        // The console remembers the last destination typed this session: each field is emptied before typing.
        String[] destination = {"200", "80", "-300"};
        for (int field = 0; field < 3; field++) {
            // The field's current text length tells how many backspaces (GLFW 259) will clear it
            // once End (269) has put the cursor at its end.
            int typed = ((EditBox) Minecraft.m_91087_().f_91080_.widgets().get(field)).m_94155_().length();
            game.run("type " + field, "key 269");
            for (int k = 0; k < typed; k++) game.run("key 259");
            game.run("type " + field + " " + destination[field]);
        }
        game.run("tick 12");
        String plotting = game.run("click Jump", "tick 5");
        // The jump has started plotting, and the core is opened while it runs.
        assertTrue(plotting.contains("Plotting the route"), plotting);
        String refused = game.run("use 0 66 4", "click Service", "tick", "screen");
        // Plotting counts as a held drive: the busy text shows and no board opens.
        assertTrue(refused.contains(text("hyperdrive.repair.busy")), refused);
        assertNull(Repairs.board());
    }
}
