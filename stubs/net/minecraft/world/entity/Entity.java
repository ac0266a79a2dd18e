// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.Entity (host): id, UUID, level, position, rotation, riding, tags; no physics.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.EntityMountEvent;

import org.jetbrains.annotations.Nullable;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    public float f_19789_;
    private boolean removed, glowing, invisible, noGravity, shiftKeyDown;
    @Nullable private Entity vehicle;
    private final Set<String> tags = new HashSet<>();
    @Nullable private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public Level m_9236_() { return level; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    /**
     * Fixed by the type here; the game's height follows the entity's current dimensions, which
     * change with pose.
     */
    public float m_20206_() { return type.height(); }

    public AABB m_20191_() {
        double half = type.width() / 2;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public void m_5616_(float yHeadRot) {}
    public void m_5618_(float yBodyRot) {}

    /** Turns to look at {@code target}, from the eyes or the feet. */
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        double dx = target.f_82479_ - x, dz = target.f_82481_ - z;
        double dy = target.f_82480_ - (anchor == EntityAnchorArgument.Anchor.EYES ? y + m_20206_() * 0.85 : y);
        m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        // Yaw is not wrapped here: dx = -1, dz = -1 gives -135 - 90 = -225, where the game gives
        // 135. The game also copies both angles into f_19859_ and f_19860_.
        m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f);
        m_5616_(m_146908_());
    }

    public void m_20334_(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    public void m_183634_() { f_19789_ = 0; }

    public boolean m_6084_() { return !removed; }
    public boolean m_213877_() { return removed; }
    /**
     * Only sets the flag here; the game's discard also takes the entity out of its level.
     */
    public void m_146870_() { removed = true; }

    public boolean m_20159_() { return vehicle != null; }
    @Nullable public Entity m_20202_() { return vehicle; }

    /** Starts riding as the game does when a player sits down; Forge's mount event may cancel it. */
    public boolean startRiding(Entity seat) {
        // Already riding gives false here, where the game dismounts first and then mounts the new
        // seat. The seat keeps no passenger list, and the rider is just moved onto it.
        if (vehicle != null || MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, seat, level, true))) return false;
        vehicle = seat;
        m_6034_(seat.x, seat.y, seat.z);
        return true;
    }

    public void m_8127_() {
        if (vehicle == null || MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, false))) return;
        vehicle = null;
    }

    public void m_146915_(boolean glowing) { this.glowing = glowing; }
    /** Whether the glowing outline is on (shown by the launcher's entity listing). */
    public boolean hasGlowingTag() { return glowing; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public boolean m_6144_() { return shiftKeyDown; }
    public boolean m_6047_() { return shiftKeyDown; }
    /** Sneaking, as the player's shift key sets it. */
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public boolean m_20049_(String tag) { return tags.add(tag); }
    public Set<String> m_19880_() { return tags; }

    public Component m_7755_() { return Component.m_237115_(type.descriptionId()); }
    public Component m_5446_() { return m_7755_(); }
    public void m_213846_(Component message) {}

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** Forge's changeDimension: the same entity leaves its level and is placed in {@code dest} where the teleporter says. */
    @Nullable
    public Entity changeDimension(ServerLevel dest, ITeleporter teleporter) {
        if (removed || !(level instanceof ServerLevel from)) return null;
        m_8127_();
        // The default portal search answers null here, so a teleporter that falls back to it stops
        // the move. The game also places a copy of a non-player entity in dest and removes this
        // one.
        PortalInfo info = teleporter.getPortalInfo(this, dest, d -> null);
        if (info == null) return null;
        Function<Boolean, Entity> reposition = portal -> {
            leaveLevel();
            setLevel(dest);
            m_7678_(info.f_77676_.f_82479_, info.f_77676_.f_82480_, info.f_77676_.f_82481_, info.f_77678_, info.f_77679_);
            deltaMovement = info.f_77677_;
            dest.m_7967_(this);
            return this;
        };
        Entity placed = teleporter.placeEntity(this, from, dest, info.f_77678_, reposition);
        changedDimension(from, dest);
        return placed;
    }

    /** Drops this entity from its level's entity store, before it moves to another level. */
    protected void leaveLevel() { level.removeEntity(this); }

    protected void setLevel(Level level) { this.level = level; }

    /** Hook for what the game does after a dimension change (ServerPlayer fires Forge's event). */
    protected void changedDimension(ServerLevel from, ServerLevel to) {}

    /** The entity's saved state, as the game writes it into level and player data. */
    public CompoundTag saveData() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("UUID", uuid);
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128347_("Yaw", yRot);
        tag.m_128347_("Pitch", xRot);
        tag.m_128379_("Glowing", glowing);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.copy());
        CompoundTag tagged = new CompoundTag();
        for (String t : tags) tagged.m_128379_(t, true);
        tag.m_128365_("Tags", tagged);
        return tag;
    }

    public void loadData(CompoundTag tag) {
        uuid = tag.m_128342_("UUID");
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"),
                (float) tag.m_128459_("Yaw"), (float) tag.m_128459_("Pitch"));
        glowing = tag.m_128471_("Glowing");
        persistentData = tag.m_128441_("ForgeData") ? tag.m_128469_("ForgeData") : null;
        tags.clear();
        tags.addAll(tag.m_128469_("Tags").m_128431_());
    }
}
