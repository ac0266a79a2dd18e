package com.talvelix.hyperdrive.courier;

import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;

class ScratchTest {
    @Test
    void scratch() {
        try (Harbour h = new Harbour()) {
            h.run(Harbour.ERRAND_SHIP, Harbour.DRIVE_SHIP, "spawn minecraft:villager 6 65 24 minecraft:farmer", Harbour.AT_TERMINAL);
            h.awaitRequest();
            System.err.println(h.interact(h.villagers(Harbour.job("minecraft:farmer")).get(0)));
            System.err.println(h.accept());
            System.err.println(h.run("click Next ship", "screen", "click Cancel", "tick 1", "screen"));
            System.err.println(h.interact(h.villagers(Harbour.job("minecraft:farmer")).get(0)));
            System.err.println(h.accept());
            System.err.println(h.run("click Load", "tick 1"));
            int[] d = Harbour.destination(h.cargoToHand(9));
            int x = d[0], z = d[1];
            System.err.println(h.run(String.format("fill %d 64 %d %d 64 %d minecraft:stone", x - 8, z - 8, x + 8, z + 8),
                String.format("fill %d 65 %d %d 65 %d minecraft:stone", x + 2, z + 2, x + 6, z + 6),
                String.format("setblock %d 66 %d hyperdrive:cargo_hold", x + 3, z + 3),
                String.format("ship %d 65 %d %d 66 %d", x + 2, z + 2, x + 6, z + 6),
                String.format("spawn minecraft:villager %d.5 65 %d.5", x - 4, z - 4),
                String.format("tp %d.5 65 %d.5", x + 3, z + 1), String.format("use %d 66 %d", x + 3, z + 3), "tick 1",
                "slot 29 0 shift", "close", "tick 40", "screen", "entities"));
            for (Villager v : h.villagers(v -> v.m_20280_(h.game.player()) < 400)) System.err.println(h.interact(v));
        }
    }
}
