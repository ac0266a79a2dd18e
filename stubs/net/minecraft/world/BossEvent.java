// Stand-in for Minecraft 1.20.1 net.minecraft.world.BossEvent (host): a boss bar's name, progress, colour, style and visibility.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    public enum BossBarColor { RED }

    public enum BossBarOverlay { NOTCHED_10 }

    protected final Component name;
    protected float progress = 1.0f;
    protected final BossBarColor color;
    protected final BossBarOverlay overlay;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public void m_142711_(float progress) { this.progress = progress; }
}
