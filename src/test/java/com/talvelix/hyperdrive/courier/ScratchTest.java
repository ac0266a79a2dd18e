package com.talvelix.hyperdrive.courier;

import org.junit.jupiter.api.Test;

class ScratchTest {
    @Test
    void scratch() {
        try (Harbour h = new Harbour()) {
            h.run(Harbour.ERRAND_SHIP, Harbour.DRIVE_SHIP, "structure hyperdrive:nether_relay 2400 0 minecraft:the_nether", "/hyperdrive board fame 24", Harbour.AT_TERMINAL);
            var lv = h.game.server().m_129783_();
            for (int i = 0; i < 40; i++) {
                h.run("/hyperdrive board reset", "use 0 65 16", "tick 2", "close");
                for (Contract c : ContractBoard.get(lv).offers(lv, new net.minecraft.core.BlockPos(0,65,16), b -> b == Contract.Band.CROSS))
                    System.err.println("cross " + c);
            }
        }
    }
}
