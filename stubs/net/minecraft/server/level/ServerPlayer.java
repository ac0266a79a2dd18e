// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerPlayer (host): the server's player: server, connection, open menus, advancements, picking up items.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private int containerCounter;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public PlayerAdvancements m_8960_() { return advancements; }

    public boolean m_9232_() { return disconnected; }

    /** Marks the player as gone, as the game does when its connection closes. */
    public void disconnect() { disconnected = true; }

    /** The next menu id (1-100, wrapping), as the game numbers the menus it opens. */
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    public void m_6915_() {
        f_36096_.m_6877_(this);
        f_36096_ = inventoryMenu;
    }

    /** What the game does for the open menus each tick: close one that is no longer valid, else send its changes. */
    public void tickMenus() {
        inventoryMenu.m_38946_();
        if (f_36096_ != inventoryMenu && !f_36096_.m_6875_(this)) m_6915_();
        f_36096_.m_38946_();
    }

    /** What the game does each tick: the items lying within the player's box grown 1 sideways and 0.5 up and down, their pickup delay over, go into its inventory as far as they fit. */
    public void pickUpItems() {
        AABB b = m_20191_();
        AABB reach = new AABB(b.f_82288_ - 1, b.f_82289_ - 0.5, b.f_82290_ - 1, b.f_82291_ + 1, b.f_82292_ + 0.5, b.f_82293_ + 1);
        for (ItemEntity item : m_9236_().m_45976_(ItemEntity.class, reach)) {
            if (!item.m_32063_() && m_150109_().m_150079_(item.stack())) item.m_146870_();
        }
    }

    /** Teleports, into another level if {@code level} is not the player's own (firing Forge's dimension change event). */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        if (level != from) {
            m_8127_();
            leaveLevel();
            setLevel(level);
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
        if (level != from) changedDimension(from, level);
    }

    @Override
    protected void changedDimension(ServerLevel from, ServerLevel to) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, to.m_46472_()));
    }

    @Override
    public CompoundTag saveData() {
        CompoundTag tag = super.saveData();
        tag.m_128365_("Advancements", advancements.save());
        return tag;
    }

    @Override
    public void loadData(CompoundTag tag) {
        super.loadData(tag);
        advancements.load(tag.m_128469_("Advancements"));
    }
}
