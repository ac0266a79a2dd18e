// Stand-in for Minecraft 1.20.1 net.minecraft.server.level.ServerBossEvent (host): a boss bar shown to its players; each change prints "[bossbar] name progress".
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    public void m_6543_(ServerPlayer player) {
        if (players.add(player) && visible) show();
    }

    @Override
    public void m_142711_(float progress) {
        if (progress == this.progress) return;
        super.m_142711_(progress);
        if (visible && !players.isEmpty()) show();
    }

    public void m_7706_() {
        if (!players.isEmpty() && visible) System.out.println("[bossbar] " + name.getString() + " removed");
        players.clear();
    }

    public void m_8321_(boolean visible) {
        if (visible == this.visible) return;
        this.visible = visible;
        if (!players.isEmpty()) {
            if (visible) show(); else System.out.println("[bossbar] " + name.getString() + " hidden");
        }
    }

    /**
     * Prints to standard output where the game sends a boss-event packet to each of the players.
     */
    private void show() {
        System.out.println("[bossbar] " + name.getString() + " " + String.format("%.2f", progress));
    }
}
