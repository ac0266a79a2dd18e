package com.talvelix.hyperdrive.jump;

import static com.talvelix.hyperdrive.jump.Voyage.CONSOLE;
import static com.talvelix.hyperdrive.jump.Voyage.CORE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvelix.hyperdrive.courier.Contract;
import com.talvelix.hyperdrive.init.ItemInit;
import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.network.JumpRequestPacket;
import com.talvelix.hyperdrive.network.PacketHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The nav console's controls: the dial, the route check, the refusals a jump meets, and the cargo listing. */
class ConsoleTest {

    /** Presses on the dial {@code dx, dy} pixels from its centre and lets go there. */
    private static String dial(Voyage v, int dx, int dy) {
        Matcher m = Pattern.compile("widget 0: field \"X\" at (\\d+),(\\d+)").matcher(v.run("screen"));
        assertTrue(m.find());
        // The X field sits 156, 18 from the panel's corner, the dial's centre 76, 90.
        int x = Integer.parseInt(m.group(1)) - 156 + 76 + dx, y = Integer.parseInt(m.group(2)) - 18 + 90 + dy;
        return v.run("mouse " + x + " " + y, "release " + x + " " + y, "tick 1");
    }

    @Test
    void theDialAimsTheFieldsAndTheServerChecksTheRoute() {
        try (Voyage v = new Voyage()) {
            v.run("use " + v.at(CONSOLE));
            // Half way out to the north: half the drive's 30 000 blocks, at the overworld's floor plus the ship's lift.
            dial(v, 0, -29);
            assertEquals("1 152 -14996", v.field(0) + " " + v.field(1) + " " + v.field(2));
            String quiet = v.run("tick 12", "screen");
            assertTrue(quiet.contains("15000 blocks") && quiet.contains("Reach 30000"), quiet);
            assertFalse(quiet.contains("[chat]"), "the quiet check tells nothing but the fuel: " + quiet);
            assertEquals(15, Voyage.preview());
            // Another dimension choice checks the route again: the overworld is where the ship is.
            v.run("click This dimension", "tick 12");
            assertEquals(15, Voyage.preview(), "the cost shows again for the new choice");

            // The console's full check (check-only, not quiet) answers in chat and clears any advice.
            PacketHandler.CHANNEL.sendToServer(new JumpRequestPacket(0.5, 151.5, -99.5, true, false, ""));
            assertTrue(v.run("tick 1").contains("[chat] Route clear."));
            assertEquals(1, Voyage.preview());
            PacketHandler.CHANNEL.sendToServer(new JumpRequestPacket(0.5, 151.5, -2999.5, true, false, ""));
            assertTrue(v.run("tick 1").contains("[chat] The destination area is not loaded yet."), "far chunks are unread");
            PacketHandler.CHANNEL.sendToServer(new JumpRequestPacket(0.5, 151.5, -99.5, true, false, "minecraft:the_nether"));
            assertTrue(v.run("tick 1").contains("[chat] No route to minecraft:the_nether. Visit it once before jumping there."));
            assertEquals(JumpPhase.IDLE, v.state().getPhase(), "a check starts nothing");
        }
    }

    @Test
    void aJumpIsRefusedForWhatStopsIt() {
        try (Voyage v = new Voyage(1)) {
            assertTrue(v.jump(0, 151, -5000).contains("[chat] Not enough fuel: need 6, have 4."));
            String far = v.jump(0, 151, 40000);
            assertTrue(far.contains("[chat] Out of reach: the drive reaches 30,000 blocks, the target is 39,997 away."), far);
            // The click judges the corridor only when its chunks load within the tick's budget; else plotting does.
            v.tickUntil(v.run("fill -1 66 -30 1 66 -28 minecraft:smooth_basalt", "ship -1 66 -30 1 66 -28") + v.jump(0, 66, -120),
                "Route blocked: Ship #2 in the way at 0.5, 66.5, -28.5.", 200);

            // Thrusters: every one on one axis, more of them pushing one way than the other.
            v.run("break -1 66 5", "setblock 2 66 4 hyperdrive:thruster east", "tick 1");
            String mixed = v.jump(0, 151, -400);
            assertTrue(mixed.contains("[chat] Thrusters must share one axis: 1 of 2 are off the z axis at (2, 66, 4)."), mixed);
            v.run("break 2 66 4", "setblock -1 66 5 hyperdrive:thruster south", "tick 1");
            assertTrue(v.jump(0, 151, -400).contains("[chat] Thrusters on the z axis push both ways equally. No bow."));
            v.run("break -1 66 5", "break 1 66 5", "tick 1");
            assertTrue(v.jump(0, 151, -400).contains("[chat] No thrusters found."));
            assertTrue(v.run("use " + v.at(CONSOLE), "screen").contains("Thrusters: 0"));
            assertFalse(v.state().isBowKnown());

            // A required part taken out of the core.
            v.run("close", "setblock -1 66 5 hyperdrive:thruster north", "tick 1", "use " + v.at(CORE), "slot 1", "slot 33", "close");
            assertTrue(v.jump(0, 151, -400).contains("[chat] Missing part: Hyperdrive Motivator."));
            assertEquals(JumpPhase.IDLE, v.state().getPhase());
        }
    }

    private static ItemStack cargo(Voyage v, String dimension, int x, int z) {
        var level = v.game.server().m_129783_();
        Contract contract = new Contract(level.m_213780_().m_188505_(), Contract.Band.NEAR, dimension, x, z,
            level.m_46467_() + 6000, new ResourceLocation("hyperdrive", "navicomputer"), 1, null, "letter", false);
        return CargoItem.of(new ItemStack(ItemInit.CARGO.get()), contract);
    }

    @Test
    void fromCargoListsWhereTheCargoGoesAndFillsTheFields() {
        try (Voyage v = new Voyage()) {
            assertTrue(v.run("use " + v.at(CONSOLE), "screen").matches("(?s).*button \"From cargo\" at \\S+ \\S+ inactive.*"));
            v.run("close");
            v.game.player().m_150109_().m_150079_(cargo(v, "minecraft:overworld", 1200, -800));
            v.game.player().m_150109_().m_150079_(cargo(v, "minecraft:the_nether", 120, -80));
            String list = v.run("use " + v.at(CONSOLE), "tick 1", "click From cargo", "tick 1", "screen");
            assertTrue(list.contains("Set destination from cargo") && list.contains("(Near)"), list);
            assertTrue(list.contains("1200, 152, -800  overworld") && list.contains("120, 52, -80  the_nether"), list);
            // A click on the heading above the rows chooses none.
            Matcher heading = Pattern.compile("text (\\d+),(\\d+): Set destination from cargo").matcher(list);
            assertTrue(heading.find());
            String still = v.run("mouse " + heading.group(1) + " " + heading.group(2), "tick 1", "screen");
            assertTrue(still.contains("Set destination from cargo"), still);
            // The second row: its place, at the nether's floor plus the ship's lift, and its dimension.
            Matcher row = Pattern.compile("text (\\d+),(\\d+): 120, 52, -80").matcher(list);
            assertTrue(row.find());
            v.run("mouse " + row.group(1) + " " + row.group(2), "tick 1");
            assertEquals("120 52 -80", v.field(0) + " " + v.field(1) + " " + v.field(2));
            assertTrue(v.run("screen").contains("button \"To the_nether\""));
        }
    }
}
