// Stand-in for Valkyrien Skies' server ship world (host): the ships of one server (all dimensions), their shipyard claims, assembly, teleports, the physics tick that asks transform providers, and save/load.
package org.valkyrienskies.core.internal;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.primitives.AABBi;
import org.valkyrienskies.core.api.attachment.AttachmentRegistration;
import org.valkyrienskies.core.api.bodies.properties.BodyTransform;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.core.api.ships.QueryableShipData;
import org.valkyrienskies.core.api.ships.ServerShip;
import org.valkyrienskies.core.api.ships.ServerShipTransformProvider;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;
import org.valkyrienskies.mod.api.ValkyrienSkies;

public final class ServerShipWorld {
    /** Shipyard claims: square columns of CLAIM blocks side by side along x, starting at x = z = SHIPYARD. */
    static final int SHIPYARD = 28_000_000;
    static final int CLAIM = 4096;
    private static final ObjectMapper JSON = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    @Nullable private static ServerShipWorld current;

    @Nullable private final MinecraftServer server;
    private final Map<Long, ShipObject> ships = new LinkedHashMap<>();
    private long nextId = 1;
    private int nextClaim;

    private ServerShipWorld(@Nullable MinecraftServer server) {
        this.server = server;
    }

    /** The ship world of that server (a new, empty one for a server not seen before). */
    public static ServerShipWorld of(@Nullable MinecraftServer server) {
        if (current == null || current.server != server) current = new ServerShipWorld(server);
        return current;
    }

    /** The ship world of the running server; the client sees its ships as they are. */
    public static ServerShipWorld current() {
        return current != null ? current : of(null);
    }

    public QueryableShipData<ServerShip> getAllShips() { return new QueryableShipData<>(ships); }

    /** Every ship counts as loaded in the stand-in. */
    public QueryableShipData<LoadedServerShip> getLoadedShips() { return new QueryableShipData<>(ships); }

    @Nullable
    ServerLevel level(String dimensionId) {
        if (server == null) return null;
        for (ServerLevel level : server.m_129785_()) {
            if (ValkyrienSkies.api().getDimensionId(level).equals(dimensionId)) return level;
        }
        return null;
    }

    /** The ship whose shipyard claim holds {@code pos} in that level, or null. */
    @Nullable
    public ShipObject managing(Level level, BlockPos pos) {
        String dim = ValkyrienSkies.api().getDimensionId(level);
        int claimX = Math.floorDiv(pos.m_123341_() - SHIPYARD, CLAIM);
        if (pos.m_123343_() < SHIPYARD || pos.m_123343_() >= SHIPYARD + CLAIM) return null;
        for (ShipObject ship : ships.values()) {
            if (ship.claim == claimX && ship.getChunkClaimDimension().equals(dim)) return ship;
        }
        return null;
    }

    /**
     * Launcher helper (the {@code ship} action), as the assembler does: moves the non-air blocks of the box
     * (with their block entities) into a fresh shipyard claim of the same level and makes the ship whose
     * transform puts them back where they were. Null when the box holds no block.
     */
    @Nullable
    public LoadedServerShip assemble(ServerLevel level, BlockPos a, BlockPos b) {
        List<BlockPos> found = new ArrayList<>();
        AABBi bounds = null;
        for (int x = Math.min(a.m_123341_(), b.m_123341_()); x <= Math.max(a.m_123341_(), b.m_123341_()); x++)
            for (int y = Math.min(a.m_123342_(), b.m_123342_()); y <= Math.max(a.m_123342_(), b.m_123342_()); y++)
                for (int z = Math.min(a.m_123343_(), b.m_123343_()); z <= Math.max(a.m_123343_(), b.m_123343_()); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.m_8055_(pos).m_60795_()) continue;
                    found.add(pos);
                    bounds = bounds == null ? new AABBi(x, y, z, x, y, z) : bounds.union(x, y, z);
                }
        if (bounds == null) return null;
        int claim = nextClaim++;
        // The blocks are centred in their claim; y stays as it was.
        int dx = SHIPYARD + claim * CLAIM + CLAIM / 2 - (bounds.minX + bounds.maxX) / 2;
        int dz = SHIPYARD + CLAIM / 2 - (bounds.minZ + bounds.maxZ) / 2;
        for (BlockPos pos : found) level.moveBlockRaw(pos, level, pos.m_7918_(dx, 0, dz));
        AABBi box = new AABBi(bounds.minX + dx, bounds.minY, bounds.minZ + dz, bounds.maxX + dx, bounds.maxY, bounds.maxZ + dz);
        Vector3d inShip = new Vector3d(box.minX + box.maxX + 1, box.minY + box.maxY + 1, box.minZ + box.maxZ + 1).mul(0.5);
        ShipTransform transform = new ShipTransform(new Vector3d(inShip).sub(dx, 0, dz), inShip, new Quaterniond(), new Vector3d(1));
        ShipObject ship = new ShipObject(this, nextId++, claim, ValkyrienSkies.api().getDimensionId(level), box, transform);
        ships.put(ship.getId(), ship);
        // As the chunk's setBlockState would, each moved block's onPlace runs at its new place (the ship now there).
        for (BlockPos pos : found) {
            BlockPos to = pos.m_7918_(dx, 0, dz);
            BlockState state = level.m_8055_(to);
            state.m_60734_().m_6807_(state, level, to, Blocks.f_50016_.m_49966_(), false);
        }
        return ship;
    }

    /** Puts the ship where the data says; to another dimension its shipyard blocks go along (same shipyard positions). */
    void teleport(ShipObject ship, ShipTeleportData data) {
        String dest = data.newDimension();
        if (dest != null && !dest.equals(ship.dimension)) {
            ServerLevel from = level(ship.dimension);
            ServerLevel to = level(dest);
            if (from == null || to == null) throw new IllegalArgumentException("no level for " + ship.dimension + " or " + dest);
            AABBi box = ship.shipyardBox;
            for (int x = box.minX; x <= box.maxX; x++)
                for (int y = box.minY; y <= box.maxY; y++)
                    for (int z = box.minZ; z <= box.maxZ; z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (!from.m_8055_(pos).m_60795_()) from.moveBlockRaw(pos, to, pos);
                    }
            ship.dimension = dest;
        }
        ship.prevTransform = ship.transform;
        ship.transform = data.createNewShipTransform(ship.transform);
        ship.velocity = new Vector3d(data.newVel());
    }

    /**
     * Launcher helper: one physics tick (call once per server tick). Each ship with a transform provider is
     * asked for its next pose and moves there, dragging the entities on board; any other ship stays put, at rest.
     */
    public void tick() {
        for (ShipObject ship : List.copyOf(ships.values())) {
            ShipTransform before = ship.transform;
            ServerShipTransformProvider.NextTransformAndVelocityData next = ship.provider == null ? null
                    : ship.provider.provideNextTransformAndVelocity(ship.prevTransform, before);
            ship.prevTransform = before;
            if (next == null) {
                ship.velocity = new Vector3d();
                continue;
            }
            AABB aboard = ValkyrienSkies.toMinecraft(ship.getWorldAABB()).m_82400_(0.5);
            BodyTransform goal = next.nextTransform();
            ship.transform = goal instanceof ShipTransform t ? t : new ShipTransform(goal.getPosition(),
                    before.getPositionInShip(), goal.getRotation(), before.getShipToWorldScaling());
            ship.velocity = new Vector3d(next.nextVelocity());
            ServerLevel level = level(ship.dimension);
            if (level != null) drag(level, ship, aboard);
        }
    }

    /** Entities standing in the ship's old box move with it; riders of its shipyard seats sit where their seat now is. */
    private void drag(ServerLevel level, ShipObject ship, AABB aboard) {
        for (Entity e : level.m_6249_(null, aboard, x -> true)) {
            Entity vehicle = e.m_20202_();
            if (vehicle == null) {
                ship.drag(e);
            } else if (managing(level, vehicle.m_20183_()) == ship) {
                Vector3d seat = ship.transform.getShipToWorld().transformPosition(
                        new Vector3d(vehicle.m_20185_(), vehicle.m_20186_(), vehicle.m_20189_()));
                e.m_6034_(seat.x, seat.y, seat.z);
            }
        }
    }

    /** Launcher helper ({@code restart}): writes every ship (id, claim, dimension, shipyard box, transform) and its Jackson attachments under their keys. */
    public void save(Path file) throws IOException {
        ObjectNode root = JSON.createObjectNode();
        root.put("nextId", nextId);
        root.put("nextClaim", nextClaim);
        ArrayNode list = root.putArray("ships");
        for (ShipObject ship : ships.values()) {
            ObjectNode s = list.addObject();
            s.put("id", ship.getId());
            s.put("claim", ship.claim);
            s.put("dimension", ship.dimension);
            AABBi b = ship.shipyardBox;
            s.set("box", numbers(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ));
            ShipTransform t = ship.transform;
            s.set("position", numbers(t.getPositionInWorld().x(), t.getPositionInWorld().y(), t.getPositionInWorld().z()));
            s.set("positionInShip", numbers(t.getPositionInShip().x(), t.getPositionInShip().y(), t.getPositionInShip().z()));
            s.set("rotation", numbers(t.getRotation().x(), t.getRotation().y(), t.getRotation().z(), t.getRotation().w()));
            s.set("scaling", numbers(t.getShipToWorldScaling().x(), t.getShipToWorldScaling().y(), t.getShipToWorldScaling().z()));
            ObjectNode attachments = s.putObject("attachments");
            for (AttachmentRegistration<?> reg : ValkyrienSkies.api().registrations()) {
                Object value = ship.attachments.get(reg.type());
                if (reg.jackson() && value != null) attachments.set(reg.key(), JSON.valueToTree(value));
            }
        }
        Files.createDirectories(file.toAbsolutePath().getParent());
        JSON.writerWithDefaultPrettyPrinter().writeValue(file.toFile(), root);
    }

    /** Launcher helper ({@code restart}): the ship world of {@code server}, read from what {@link #save} wrote (empty when there is no file). */
    public static ServerShipWorld load(MinecraftServer server, Path file) throws IOException {
        current = new ServerShipWorld(server);
        if (!Files.exists(file)) return current;
        JsonNode root = JSON.readTree(file.toFile());
        current.nextId = root.get("nextId").asLong();
        current.nextClaim = root.get("nextClaim").asInt();
        for (JsonNode s : root.get("ships")) {
            JsonNode b = s.get("box");
            AABBi box = new AABBi(b.get(0).asInt(), b.get(1).asInt(), b.get(2).asInt(), b.get(3).asInt(), b.get(4).asInt(), b.get(5).asInt());
            ShipTransform t = new ShipTransform(vector(s.get("position")), vector(s.get("positionInShip")),
                    new Quaterniond(s.get("rotation").get(0).asDouble(), s.get("rotation").get(1).asDouble(),
                            s.get("rotation").get(2).asDouble(), s.get("rotation").get(3).asDouble()),
                    vector(s.get("scaling")));
            ShipObject ship = new ShipObject(current, s.get("id").asLong(), s.get("claim").asInt(), s.get("dimension").asText(), box, t);
            JsonNode attachments = s.get("attachments");
            for (AttachmentRegistration<?> reg : ValkyrienSkies.api().registrations()) {
                if (reg.jackson() && attachments.has(reg.key())) {
                    ship.attachments.put(reg.type(), JSON.treeToValue(attachments.get(reg.key()), reg.type()));
                }
            }
            current.ships.put(ship.getId(), ship);
        }
        return current;
    }

    private static ArrayNode numbers(double... values) {
        ArrayNode a = JSON.createArrayNode();
        for (double v : values) a.add(v);
        return a;
    }

    private static ArrayNode numbers(int... values) {
        ArrayNode a = JSON.createArrayNode();
        for (int v : values) a.add(v);
        return a;
    }

    private static Vector3d vector(JsonNode a) {
        return new Vector3d(a.get(0).asDouble(), a.get(1).asDouble(), a.get(2).asDouble());
    }
}
