/*
 * Generates a straight tunnel along the x axis with a furnished side room, and gives other code
 * fixed positions inside it. One piece is built from an origin at a chunk corner and a floor
 * height. Its bounding box pads the tunnel and room by FACADE_MARGIN, and the generate method
 * recovers the origin from that box, because nothing extra is saved. Each generate call runs a
 * fixed order: hollow the tunnel and room, glaze windows, set floor lamps, lay the apron, build
 * the facade, furnish, then spawn villagers. Block writes are clipped to the chunk widened by
 * SPILL, and villager spawns to the chunk itself.
 */
package com.talvelix.hyperdrive.worldgen;

import com.talvelix.hyperdrive.init.BlockInit;
import com.talvelix.hyperdrive.init.StructureInit;
import com.talvelix.hyperdrive.init.VillagerInit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public class RelayPiece extends StructurePiece {

    public static final int NETHER_FLOOR_Y = 33;

    /**
     * buildable rejects floors below this height.
     */
    private static final int MIN_SURFACE_Y = 40;

    /**
     * Tunnel length along x: the air spans HALF blocks each side of the origin, with one shell
     * column past each end.
     */
    public static final int LENGTH = 220;

    private static final int HALF = LENGTH / 2;

    private static final int REAR_CLEAR = 36;

    private static final int DECEL_RUN = 124;

    public static final int MAX_LENGTH = 72;

    /**
     * Interior width in z and interior height in y of the tunnel. With origin z at 0, the air runs
     * from z -24 to 23 and from the floor to floor+47, with the shell one block outside that.
     */
    public static final int BORE = 48;

    /**
     * x offset from the origin of the point returned by landing.
     */
    public static final int STOP_X = 50;

    /**
     * x offset from the origin of the room's centre column; the room sits against the tunnel's +z
     * wall.
     */
    private static final int DOCK_X = 90;

    /**
     * Interior x of the room runs from cx-8 to cx+8, with the shell at cx-9 and cx+9.
     */
    private static final int ROOM_HALF_X = 8;

    /**
     * The room box reaches this many blocks past the tunnel's +z wall, where the room's back shell
     * stands.
     */
    private static final int ROOM_DEPTH = 15;

    /**
     * The room's shell roof sits this many blocks above the floor.
     */
    private static final int ROOM_HEIGHT = 6;

    // Ceiling dimensions use a fixed floor; elsewhere the surface height at the chunk corner.
    public static int floorY(ServerLevel level, BlockPos located) {
        if (level.m_6042_().f_63856_()) {
            return NETHER_FLOOR_Y;
        }
        ServerChunkCache chunks = level.m_7726_();
        // Shifting x and z right then left by 4 rounds them down to a multiple of 16, also for
        // negatives because >> is arithmetic: x = -5 gives -16, and x = 37 gives 32. The chunk
        // generator then supplies the WORLD_SURFACE_WG height at that corner.
        return chunks.m_8481_().m_214096_(
                located.m_123341_() >> 4 << 4, located.m_123343_() >> 4 << 4,
                Heightmap.Types.WORLD_SURFACE_WG, level, chunks.m_214994_());
    }

    /**
     * 40 passes and 39 fails. A ceiling dimension always gets 33 from floorY, so it never passes
     * this test.
     */
    public static boolean buildable(int floor) {
        return floor >= MIN_SURFACE_Y;
    }

    private static final BlockState SHELL = Blocks.f_50735_.m_49966_();

    private static final BlockState DECK = Blocks.f_50734_.m_49966_();

    private static final BlockState LAMP = Blocks.f_50701_.m_49966_();

    private static final BlockState AIR = Blocks.f_50016_.m_49966_();

    private static final BlockState PANE = Blocks.f_50368_.m_49966_();

    private static final BlockState GLASS = Blocks.f_50058_.m_49966_();

    private static final BlockState PILLAR = Blocks.f_50737_.m_49966_();

    private static final BlockState RIB = Blocks.f_50138_.m_49966_();

    private static final BlockState LANTERN = Blocks.f_50681_.m_49966_()
            .m_61124_(LanternBlock.f_153459_, true);

    private static final BlockState SOUL_LANTERN = Blocks.f_50682_.m_49966_()
            .m_61124_(LanternBlock.f_153459_, true);

    /**
     * Horizontal padding around the tunnel and room in the bounding box. Generation subtracts this
     * same value to find the origin again, so the two must stay equal.
     */
    private static final int FACADE_MARGIN = 3;

    private static final int SPILL = 8;

    /**
     * In each run of BAY_PITCH x columns, counted from the origin, the first BAY_GLASS columns are
     * glazed and the other 6 stay solid.
     */
    private static final int BAY_GLASS = 10;

    private static final int BAY_PITCH = 16;

    /**
     * Spacing in both x and z, counted from the origin, of the lamps set into the tunnel floor.
     */
    private static final int LIGHT_PITCH = 10;

    /**
     * at is taken as the origin, at generation depth 0.
     */
    public RelayPiece(BlockPos at) {
        super(StructureInit.RELAY_PIECE.get(), 0, outline(at));
    }

    /**
     * Only base class data is read from the tag; m_213694_ rebuilds the origin from the bounding
     * box.
     */
    public RelayPiece(CompoundTag tag) {
        super(StructureInit.RELAY_PIECE.get(), tag);
    }

    /**
     * Joins the tunnel and room boxes, pads x and z by FACADE_MARGIN on each side, and allows 9
     * blocks above the room roof for the skylight and mast. With origin (0, 64, 0) this gives x
     * -114..114, y 63..112 and z -28..42, because the tunnel's top is higher than the room's.
     */
    private static BoundingBox outline(BlockPos at) {
        BoundingBox tunnel = tunnel(at);
        BoundingBox room = room(at);
        return new BoundingBox(
                Math.min(tunnel.m_162395_(), room.m_162395_()) - FACADE_MARGIN,
                Math.min(tunnel.m_162396_(), room.m_162396_()),
                Math.min(tunnel.m_162398_(), room.m_162398_()) - FACADE_MARGIN,
                Math.max(tunnel.m_162399_(), room.m_162399_()) + FACADE_MARGIN,
                Math.max(tunnel.m_162400_(), room.m_162400_() + 9),
                Math.max(tunnel.m_162401_(), room.m_162401_()) + FACADE_MARGIN);
    }

    /**
     * Shell box of the tunnel, one block around the air: x from origin-111 to origin+111, y from
     * floor-1 to floor+48, and z from origin-25 to origin+24.
     */
    public static BoundingBox tunnel(BlockPos origin) {
        int floor = origin.m_123342_();
        return new BoundingBox(origin.m_123341_() - HALF - 1, floor - 1, origin.m_123343_() - BORE / 2 - 1,
                origin.m_123341_() + HALF + 1, floor + BORE, origin.m_123343_() + BORE / 2);
    }

    /**
     * Starts on the tunnel's +z wall (origin z + 24) and reaches ROOM_DEPTH further. The two boxes
     * share that wall, which later gets the door.
     */
    private static BoundingBox room(BlockPos origin) {
        int cx = origin.m_123341_() + DOCK_X;
        int wall = origin.m_123343_() + BORE / 2;
        int floor = origin.m_123342_();
        return new BoundingBox(cx - ROOM_HALF_X - 1, floor - 1, wall,
                cx + ROOM_HALF_X + 1, floor + ROOM_HEIGHT, wall + ROOM_DEPTH);
    }

    /**
     * Point STOP_X blocks along x from the origin, on the tunnel's centre line. It is 24 above the
     * floor, halfway up the 48-block bore.
     */
    public static BlockPos landing(ServerLevel level, BlockPos located) {
        BlockPos origin = origin(level, located);
        return new BlockPos(origin.m_123341_() + STOP_X,
                origin.m_123342_() + 24, origin.m_123343_());
    }

    /**
     * Point on the room's centre column at floor height, 7 blocks past the tunnel wall.
     */
    public static BlockPos dock(ServerLevel level, BlockPos located) {
        BlockPos origin = origin(level, located);
        return new BlockPos(origin.m_123341_() + DOCK_X, origin.m_123342_(),
                origin.m_123343_() + BORE / 2 + 7);
    }

    /**
     * Uses the chunk-corner x and z of located with floorY's height. Any located in the same chunk
     * gives the same origin, so landing and dock agree on one origin.
     */
    public static BlockPos origin(ServerLevel level, BlockPos located) {
        return new BlockPos(located.m_123341_() >> 4 << 4, floorY(level, located),
                located.m_123343_() >> 4 << 4);
    }

    /**
     * Writes nothing: the origin comes back from the bounding box, which the base class stores.
     */
    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {}

    /**
     * Each position below is derived again from the origin, so separate calls for different chunks
     * do not depend on one another.
     */
    @Override
    public void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
            RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pos) {
        // This reverses outline. Min x + 1 + 110 + 3 = (origin-114) + 114 = origin x, min y + 1 =
        // floor, and min z + 1 + 24 + 3 = origin z. It works because the tunnel sets the min
        // corner; the room only begins at positive x and z offsets.
        BlockPos origin = new BlockPos(f_73383_.m_162395_() + 1 + HALF + FACADE_MARGIN,
                f_73383_.m_162396_() + 1, f_73383_.m_162398_() + 1 + BORE / 2 + FACADE_MARGIN);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // The chunk box widened by 8 blocks on each horizontal side.
        BoundingBox reach = new BoundingBox(chunkBox.m_162395_() - SPILL, chunkBox.m_162396_(),
                chunkBox.m_162398_() - SPILL, chunkBox.m_162399_() + SPILL,
                chunkBox.m_162400_(), chunkBox.m_162401_() + SPILL);
        // In a dimension with a ceiling, the tunnel shell is fully sealed. Elsewhere it is only
        // laid where blocks are not air, so stretches in open air stay open. The room is always
        // sealed.
        boolean enclosed = level.m_6018_().m_6042_().f_63856_();
        hollow(level, tunnel(origin), reach, at, enclosed);
        hollow(level, room(origin), reach, at, true);
        // Windows and lamps only replace blocks that are not air, so they must come after
        // hollowing to land on shell rather than on carved air.
        windows(level, origin, reach, at);
        lights(level, origin, reach, at);
        apron(level, origin, reach, at);
        // Comes after hollow in the same call; otherwise hollow would put SHELL back on the wall
        // positions the facade decorates.
        facade(level, origin, reach, at);
        furnish(level, origin, reach, at);
        // Villagers get the plain chunk box, not reach. Only the call whose chunk contains a spawn
        // point spawns there, not every call whose widened reach covers it.
        crew(level, origin, chunkBox);
    }

    /**
     * Lays a one-block shell with air inside, over the x-z overlap with chunkBox and the box's
     * full height. Edge tests use box's own bounds, so clipping never makes a false wall at the
     * chunk border. Blocks that already match are skipped, so a second pass over overlapping
     * reaches changes nothing.
     */
    private void hollow(WorldGenLevel level, BoundingBox box, BoundingBox chunkBox,
            BlockPos.MutableBlockPos at, boolean sealed) {
        int x0 = Math.max(box.m_162395_(), chunkBox.m_162395_());
        int x1 = Math.min(box.m_162399_(), chunkBox.m_162399_());
        int z0 = Math.max(box.m_162398_(), chunkBox.m_162398_());
        int z1 = Math.min(box.m_162401_(), chunkBox.m_162401_());
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                boolean edgeXZ = x == box.m_162395_() || x == box.m_162399_()
                        || z == box.m_162398_() || z == box.m_162401_();
                for (int y = box.m_162396_(); y <= box.m_162400_(); y++) {
                    boolean edge = edgeXZ || y == box.m_162396_() || y == box.m_162400_();
                    at.m_122178_(x, y, z);
                    BlockState here = level.m_8055_(at);
                    // Unsealed shells leave open air alone.
                    if (edge && !sealed && here.m_60795_()) continue;
                    BlockState want = edge ? SHELL : AIR;
                    if (!here.equals(want)) level.m_7731_(at, want, 2);
                }
            }
        }
    }

    /**
     * Glazes bays on both long walls from floor+6 to floor+42, plus a roof strip. For example, x -
     * origin = 20 gives 4 (glazed), 27 gives 11 (solid), and -3 gives 13 (solid). The +z wall is
     * skipped within 10 columns of the room centre, so the room's span stays solid.
     */
    private void windows(WorldGenLevel level, BlockPos origin, BoundingBox reach,
            BlockPos.MutableBlockPos at) {
        BoundingBox box = tunnel(origin);
        int roomX0 = origin.m_123341_() + DOCK_X - ROOM_HALF_X - 2;
        int roomX1 = origin.m_123341_() + DOCK_X + ROOM_HALF_X + 2;
        int y0 = origin.m_123342_() + 6;
        int y1 = origin.m_123342_() + BORE - 6;
        for (int x = box.m_162395_() + 1; x <= box.m_162399_() - 1; x++) {
            if (Math.floorMod(x - origin.m_123341_(), BAY_PITCH) >= BAY_GLASS) continue;
            for (int y = y0; y <= y1; y++) {
                glaze(level, at, x, y, box.m_162398_(), reach);
                if (x < roomX0 || x > roomX1) glaze(level, at, x, y, box.m_162401_(), reach);
            }
        }
        for (int x = box.m_162395_() + 1; x <= box.m_162399_() - 1; x++) {
            if (Math.floorMod(x - origin.m_123341_(), BAY_PITCH) >= BAY_GLASS) continue;
            // The roof strip leaves 8 solid blocks along each long edge.
            for (int z = box.m_162398_() + 8; z <= box.m_162401_() - 8; z++) {
                glaze(level, at, x, box.m_162400_(), z, reach);
            }
        }
    }

    /**
     * Sets LAMP into the floor shell at each x and z offset from the origin that is a multiple of
     * LIGHT_PITCH, leaving out the outer shell columns. With x offsets -110..110 and z offsets
     * -24..23, that is 23 by 5 spots, 115 at most.
     */
    private void lights(WorldGenLevel level, BlockPos origin, BoundingBox reach,
            BlockPos.MutableBlockPos at) {
        BoundingBox box = tunnel(origin);
        for (int x = box.m_162395_() + 1; x <= box.m_162399_() - 1; x++) {
            if (Math.floorMod(x - origin.m_123341_(), LIGHT_PITCH) != 0) continue;
            for (int z = box.m_162398_() + 1; z <= box.m_162401_() - 1; z++) {
                if (Math.floorMod(z - origin.m_123343_(), LIGHT_PITCH) != 0) continue;
                if (!reach.m_71051_(at.m_122178_(x, box.m_162396_(), z))) continue;
                if (!level.m_8055_(at).m_60795_()) level.m_7731_(at, LAMP, 2);
            }
        }
    }

    /**
     * Only non-air positions inside reach become GLASS, so openings left in an unsealed shell stay
     * open.
     */
    private void glaze(WorldGenLevel level, BlockPos.MutableBlockPos at, int x, int y, int z,
            BoundingBox reach) {
        if (!reach.m_71051_(at.m_122178_(x, y, z)) || level.m_8055_(at).m_60795_()) return;
        level.m_7731_(at, GLASS, 2);
    }

    /**
     * Lays a 29-block-wide platform at floor height in front of the room, spanning the tunnel's
     * whole inner width. LAMP goes where both offsets are multiples of 6: dx -12, -6, 0, 6, 12 and
     * dz -24 through 18, so 5 by 8 gives 40 lamps.
     */
    private void apron(WorldGenLevel level, BlockPos origin, BoundingBox chunkBox,
            BlockPos.MutableBlockPos at) {
        int cx = origin.m_123341_() + DOCK_X;
        int floor = origin.m_123342_();
        for (int x = cx - 14; x <= cx + 14; x++) {
            for (int z = origin.m_123343_() - BORE / 2; z <= origin.m_123343_() + BORE / 2 - 1; z++) {
                boolean lamp = Math.floorMod(x - cx, 6) == 0
                        && Math.floorMod(z - origin.m_123343_(), 6) == 0;
                put(level, at, x, floor, z, lamp ? LAMP : DECK, chunkBox);
            }
        }
    }

    /**
     * Fills the room interior: a deck floor, a centre runner, the door, a back window, the cargo
     * terminal between paired blocks, fixtures along both side walls, two tables, hanging lights
     * and a block in each interior corner. Everything goes through put, so each call places only
     * the parts inside its box.
     */
    private void furnish(WorldGenLevel level, BlockPos origin, BoundingBox chunkBox,
            BlockPos.MutableBlockPos at) {
        int cx = origin.m_123341_() + DOCK_X;
        int wall = origin.m_123343_() + BORE / 2;
        int floor = origin.m_123342_();
        // back is the last interior row before the back shell, and roof is the top interior layer
        // under the shell roof.
        int back = wall + ROOM_DEPTH - 1;
        int roof = floor + ROOM_HEIGHT - 1;
        for (int x = cx - ROOM_HALF_X; x <= cx + ROOM_HALF_X; x++) {
            for (int z = wall + 1; z <= wall + ROOM_DEPTH - 1; z++) {
                put(level, at, x, floor, z, DECK, chunkBox);
            }
        }
        for (int z = wall + 2; z <= back - 2; z++) {
            put(level, at, cx, floor + 1, z, Blocks.f_50350_.m_49966_(), chunkBox);
        }
        door(level, at, cx, floor + 1, wall, chunkBox);
        for (int x = cx - 5; x <= cx + 5; x++) {
            for (int y = floor + 2; y <= floor + 3; y++) {
                // The back wall window is two blocks tall. PANE goes where floorMod(x - cx, 4) is
                // 2; in cx-5..cx+5 that is only cx-2 and cx+2, since -2 mod 4 is 2. GLASS goes
                // elsewhere.
                put(level, at, x, y, wall + ROOM_DEPTH, Math.floorMod(x - cx, 4) == 2 ? PANE : GLASS, chunkBox);
            }
        }
        put(level, at, cx, floor + 1, back, BlockInit.CARGO_TERMINAL.get().m_49966_(), chunkBox);
        for (int dx : new int[] { -2, 2 }) {
            put(level, at, cx + dx, floor + 1, back, Blocks.f_50078_.m_49966_(), chunkBox);
            put(level, at, cx + dx, floor + 2, back, Blocks.f_50078_.m_49966_(), chunkBox);
        }
        put(level, at, cx - 4, floor + 1, back, Blocks.f_50729_.m_49966_(), chunkBox);
        put(level, at, cx + 4, floor + 1, back, Blocks.f_50737_.m_49966_(), chunkBox);
        int west = cx - ROOM_HALF_X + 1;
        put(level, at, west, floor + 1, wall + 2, Blocks.f_50619_.m_49966_(), chunkBox);
        put(level, at, west, floor + 1, wall + 3, Blocks.f_50620_.m_49966_(), chunkBox);
        put(level, at, west, floor + 1, wall + 5, Blocks.f_50256_.m_49966_(), chunkBox);
        put(level, at, west, floor + 1, wall + 6, Blocks.f_50618_.m_49966_(), chunkBox);
        put(level, at, west, floor + 1, wall + 8, Blocks.f_50715_.m_49966_(), chunkBox);
        put(level, at, west, floor + 1, wall + 9, Blocks.f_50621_.m_49966_(), chunkBox);
        put(level, at, west, floor + 1, wall + 11, Blocks.f_50623_.m_49966_(), chunkBox);
        put(level, at, west, floor + 1, wall + 12, Blocks.f_50255_.m_49966_(), chunkBox);
        int east = cx + ROOM_HALF_X - 1;
        // Builds three stations on the east side at wall+3, wall+7 and wall+11. Each is two blocks
        // wide with a second layer on top, plus one more block at z+1 against the wall.
        for (int i = 0; i < 3; i++) {
            int z = wall + 3 + i * 4;
            for (int dx = 0; dx <= 1; dx++) {
                put(level, at, east - dx, floor + 1, z, Blocks.f_50335_.m_49966_(), chunkBox);
                put(level, at, east - dx, floor + 2, z, Blocks.f_50350_.m_49966_(), chunkBox);
            }
            put(level, at, east, floor + 1, z + 1, Blocks.f_50618_.m_49966_(), chunkBox);
        }
        table(level, at, cx - 4, floor + 1, wall + 5, chunkBox);
        table(level, at, cx + 4, floor + 1, wall + 10, chunkBox);
        // dx takes -5, 0 and 5, so three lights hang over the middle row, each under a block in
        // the top interior layer.
        for (int dx = -5; dx <= 5; dx += 5) {
            put(level, at, cx + dx, roof, wall + 7, Blocks.f_50184_.m_49966_(), chunkBox);
            put(level, at, cx + dx, roof - 1, wall + 7, LANTERN, chunkBox);
        }
        put(level, at, cx, roof, back - 1, Blocks.f_50184_.m_49966_(), chunkBox);
        put(level, at, cx, roof - 1, back - 1, SOUL_LANTERN, chunkBox);
        put(level, at, cx - ROOM_HALF_X, floor + 1, wall + 1, Blocks.f_50725_.m_49966_(), chunkBox);
        put(level, at, cx + ROOM_HALF_X, floor + 1, wall + 1, Blocks.f_50726_.m_49966_(), chunkBox);
        put(level, at, cx - ROOM_HALF_X, floor + 1, back, Blocks.f_50728_.m_49966_(), chunkBox);
        put(level, at, cx + ROOM_HALF_X, floor + 1, back, Blocks.f_50727_.m_49966_(), chunkBox);
    }

    /**
     * Chairs go on the west, east and north sides, and the south side is left open.
     */
    private void table(WorldGenLevel level, BlockPos.MutableBlockPos at, int x, int y, int z,
            BoundingBox chunkBox) {
        put(level, at, x, y, z, Blocks.f_50198_.m_49966_(), chunkBox);
        put(level, at, x, y + 1, z, Blocks.f_50738_.m_49966_(), chunkBox);
        put(level, at, x - 1, y, z, chair(Direction.WEST), chunkBox);
        put(level, at, x + 1, y, z, chair(Direction.EAST), chunkBox);
        put(level, at, x, y, z - 1, chair(Direction.NORTH), chunkBox);
    }

    /**
     * The stair faces the given direction; its other properties keep their defaults.
     */
    private BlockState chair(Direction facing) {
        return Blocks.f_50739_.m_49966_().m_61124_(StairBlock.f_56841_, facing);
    }

    /**
     * Builds the room's outer dress: a deck ring, corner pillars up to roof+2, wall ribs, eaves, a
     * roof checker, a raised glass box, a mast and a door frame. Writes are clipped to reach like
     * the rest.
     */
    private void facade(WorldGenLevel level, BlockPos origin, BoundingBox reach,
            BlockPos.MutableBlockPos at) {
        int cx = origin.m_123341_() + DOCK_X;
        int wall = origin.m_123343_() + BORE / 2;
        int floor = origin.m_123342_();
        int x0 = cx - ROOM_HALF_X - 1;
        int x1 = cx + ROOM_HALF_X + 1;
        int z0 = wall;
        int z1 = wall + ROOM_DEPTH;
        int roof = floor + ROOM_HEIGHT;
        for (int x = x0 - 1; x <= x1 + 1; x++) {
            for (int z = z0; z <= z1 + 1; z++) {
                // Decks only the outer ring: the x0-1 and x1+1 sides and the z1+1 row. The front
                // side faces the tunnel.
                if (x == x0 - 1 || x == x1 + 1 || z == z1 + 1) {
                    put(level, at, x, floor, z, DECK, reach);
                }
            }
        }
        for (int x : new int[] { x0, x1 }) {
            for (int z : new int[] { z0, z1 }) {
                for (int y = floor; y <= roof + 2; y++) put(level, at, x, y, z, PILLAR, reach);
            }
        }
        for (int x : new int[] { cx - 7, cx + 7 }) {
            for (int y = floor + 1; y <= roof - 1; y++) put(level, at, x, y, z1, RIB, reach);
        }
        for (int z : new int[] { z0 + 4, z0 + 8, z0 + 12 }) {
            for (int y = floor + 1; y <= roof - 1; y++) {
                put(level, at, x0, y, z, RIB, reach);
                put(level, at, x1, y, z, RIB, reach);
            }
        }
        // The eaves stand one block out at roof height: north-facing along the back, and facing
        // inward along both sides.
        for (int x = x0; x <= x1; x++) put(level, at, x, roof, z1 + 1, eave(Direction.NORTH), reach);
        for (int z = z0; z <= z1; z++) {
            put(level, at, x0 - 1, roof, z, eave(Direction.EAST), reach);
            put(level, at, x1 + 1, roof, z, eave(Direction.WEST), reach);
        }
        for (int x = x0 + 1; x <= x1 - 1; x++) {
            for (int z = z0 + 1; z <= z1 - 1; z++) {
                // Makes a diagonal checker: x + z = 9 gets a block, while 10 and 11 do not.
                if (Math.floorMod(x + z, 3) == 0) {
                    put(level, at, x, roof, z, Blocks.f_152597_.m_49966_(), reach);
                }
            }
        }
        // A 9 by 6 raised box: SHELL on its rim and GLASS inside for two layers, capped by a full
        // PILLAR layer at roof+3.
        for (int x = cx - 4; x <= cx + 4; x++) {
            for (int z = z0 + 5; z <= z1 - 5; z++) {
                boolean edge = x == cx - 4 || x == cx + 4 || z == z0 + 5 || z == z1 - 5;
                put(level, at, x, roof + 1, z, edge ? SHELL : GLASS, reach);
                put(level, at, x, roof + 2, z, edge ? SHELL : GLASS, reach);
                put(level, at, x, roof + 3, z, PILLAR, reach);
            }
        }
        int mastX = cx + ROOM_HALF_X - 2;
        int mastZ = z0 + 2;
        for (int y = roof + 1; y <= roof + 5; y++) put(level, at, mastX, y, mastZ, Blocks.f_50711_.m_49966_(), reach);
        put(level, at, mastX, roof + 6, mastZ, Blocks.f_50681_.m_49966_(), reach);
        // Frames the front door: pillars at cx±1 for three blocks and a lintel at cx, floor+3,
        // above the two-block door that furnish places at cx.
        for (int y = floor + 1; y <= floor + 3; y++) {
            put(level, at, cx - 1, y, z0, PILLAR, reach);
            put(level, at, cx + 1, y, z0, PILLAR, reach);
        }
        put(level, at, cx, floor + 3, z0, PILLAR, reach);
        put(level, at, cx - 2, floor + 2, z0, LAMP, reach);
        put(level, at, cx + 2, floor + 2, z0, LAMP, reach);
    }

    /**
     * A stair flipped to its top half.
     */
    private BlockState eave(Direction facing) {
        return Blocks.f_50739_.m_49966_().m_61124_(StairBlock.f_56841_, facing)
                .m_61124_(StairBlock.f_56842_, Half.TOP);
    }

    /**
     * Both halves face south with matching state, the lower half at y and the upper at y+1.
     */
    private void door(WorldGenLevel level, BlockPos.MutableBlockPos at, int x, int y, int z,
            BoundingBox chunkBox) {
        BlockState lower = Blocks.f_50671_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, Direction.SOUTH)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER);
        put(level, at, x, y, z, lower, chunkBox);
        put(level, at, x, y + 1, z, lower.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), chunkBox);
    }

    /**
     * Sets the block only when it lies inside the given box. This leaves the shared mutable
     * position at that spot.
     */
    private void put(WorldGenLevel level, BlockPos.MutableBlockPos at, int x, int y, int z,
            BlockState state, BoundingBox chunkBox) {
        if (!chunkBox.m_71051_(at.m_122178_(x, y, z))) return;
        level.m_7731_(at, state, 2);
    }

    /**
     * Spawns one FREIGHT_BROKER villager near the back wall on the centre column, and two with the
     * same vanilla profession near the tables.
     */
    private void crew(WorldGenLevel level, BlockPos origin, BoundingBox chunkBox) {
        int cx = origin.m_123341_() + DOCK_X;
        int wall = origin.m_123343_() + BORE / 2;
        int floor = origin.m_123342_();
        spawn(level, cx, floor + 1, wall + ROOM_DEPTH - 3,
                VillagerInit.FREIGHT_BROKER.get(), chunkBox);
        spawn(level, cx - 2, floor + 1, wall + 4, VillagerProfession.f_35585_, chunkBox);
        spawn(level, cx + 2, floor + 1, wall + 6, VillagerProfession.f_35585_, chunkBox);
    }

    /**
     * Places the villager at the block's centre and runs spawn setup for that position. It then
     * sets the type, the given profession and level 1, which replace any set during setup, before
     * adding it. If creation returns null, the spawn is skipped.
     */
    private void spawn(WorldGenLevel level, int x, int y, int z, VillagerProfession profession,
            BoundingBox chunkBox) {
        BlockPos at = new BlockPos(x, y, z);
        if (!chunkBox.m_71051_(at)) return;
        Villager villager = EntityType.f_20492_.m_20615_(level.m_6018_());
        if (villager == null) return;
        villager.m_7678_(x + 0.5, y, z + 0.5, 0.0F, 0.0F);
        villager.m_6518_(level, level.m_6436_(at), MobSpawnType.MOB_SUMMONED, null, null);
        villager.m_34375_(villager.m_7141_()
                .m_35567_(VillagerType.f_35821_)
                .m_35565_(profession)
                .m_35561_(1));
        villager.m_35546_(1);
        villager.m_21530_();
        level.m_7967_(villager);
    }
}
