// Stand-in for Minecraft 1.20.1 net.minecraft.client.Minecraft (host): the client singleton with its level, player, open screen and sounds.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public ClientLevel f_91073_;
    @Nullable
    public LocalPlayer f_91074_;
    @Nullable
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    private final Window window = new Window(640, 360);
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    @Nullable
    private Entity cameraEntity;

    private Minecraft() {}

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** Opens a screen (null closes): Forge's ScreenEvent.Opening may cancel or replace it; the old one is removed. */
    public void m_91152_(@Nullable Screen screen) {
        // A null screen only closes here, unlike Minecraft, which opens the title screen in its
        // place when no level is loaded and the death screen when the player is dead.
        if (screen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(screen);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            screen = event.getNewScreen();
        }
        Screen old = f_91080_;
        if (old != null && screen != old) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.setup(this, window.m_85445_(), window.m_85446_());
    }

    public void m_91118_(@Nullable Entity entity) {
        cameraEntity = entity;
    }

    /** The entity the camera sees from (the player unless another was set). */
    @Nullable
    public Entity cameraEntity() {
        return cameraEntity != null ? cameraEntity : f_91074_;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public Window m_91268_() {
        return window;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }
}
