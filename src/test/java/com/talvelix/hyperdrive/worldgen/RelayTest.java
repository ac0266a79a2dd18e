package com.talvelix.hyperdrive.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talvelix.hyperdrive.init.BlockInit;
import com.talvelix.hyperdrive.init.StructureInit;
import com.talvelix.hyperdrive.jump.Approach;

import host.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import org.joml.Vector3d;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A relay generated in the Nether by the launcher's {@code structure} action, as chunk generation places it. */
class RelayTest {
    /** Chunk 10 -2: the relay's origin is 160 33 -32. */
    static final String NETHER_RELAY = "structure hyperdrive:nether_relay 160 -32 minecraft:the_nether";

    private final Game game = Game.start();

    @AfterEach
    void stop() {
        game.stop();
    }

    @Test
    void landingAndDockLieInTheBuiltTunnelAndRoom() {
        String out = game.run("tp 250 34 0 minecraft:the_nether", NETHER_RELAY, "entities");
        ServerLevel nether = game.server().m_129880_(Level.f_46429_);
        BlockPos located = nether.m_215011_(StructureInit.RELAY, new BlockPos(250, 64, 0), 20, false);
        assertNotNull(located, out);
        BlockPos dock = RelayPiece.dock(nether, located);
        BlockPos landing = RelayPiece.landing(nether, located);
        BoundingBox tunnel = RelayPiece.tunnel(RelayPiece.origin(nether, located));

        // The jump toward the dock arrives at the landing point, open bore whose walls are the tunnel's faces.
        Approach.Guide guide = Approach.of(nether, new Vector3d(dock.m_123341_(), 64, dock.m_123343_()));
        assertNotNull(guide);
        assertEquals(new Vector3d(landing.m_123341_() + 0.5, landing.m_123342_(), landing.m_123343_() + 0.5), guide.destination());
        assertEquals(tunnel.m_162399_(), wall(nether, landing, Direction.EAST).m_123341_());
        assertEquals(tunnel.m_162395_(), wall(nether, landing, Direction.WEST).m_123341_());
        assertEquals(tunnel.m_162401_(), wall(nether, landing, Direction.SOUTH).m_123343_());
        assertEquals(tunnel.m_162398_(), wall(nether, landing, Direction.NORTH).m_123343_());

        // The dock is on the side room's floor (a runner over it), with the cargo terminal at the back and the broker by it.
        assertFalse(nether.m_8055_(dock).m_60795_());
        assertTrue(nether.m_8055_(dock.m_7918_(0, 2, 0)).m_60795_());
        assertEquals(BlockInit.CARGO_TERMINAL.get(), nether.m_8055_(dock.m_7918_(0, 1, 7)).m_60734_());
        assertTrue(out.contains(String.format("\"Freight Broker\" at %.2f %.2f %.2f",
                dock.m_123341_() + 0.5, dock.m_123342_() + 1.0, dock.m_123343_() + 5.5)), out);
        assertEquals(3, out.split("minecraft:villager", -1).length - 1, out);
    }

    /** The first block that is not air from {@code from} toward {@code side}. */
    private static BlockPos wall(ServerLevel level, BlockPos from, Direction side) {
        BlockPos at = from;
        for (int i = 0; i < 300 && level.m_8055_(at).m_60795_(); i++) at = at.m_121945_(side);
        return at;
    }
}
