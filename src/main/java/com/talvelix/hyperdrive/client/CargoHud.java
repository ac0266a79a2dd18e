/*
 * Draws a client-side HUD panel each frame after the game GUI, through the subscribed onRender.
 * onHoldCargo stores the server's hold summary in the static HOLD, which onRender reads only when
 * neither hand holds a contract, so a held contract always takes precedence. onRender picks one
 * destination, builds a list of translated lines, sizes a bordered panel to the widest line and
 * colours each line by its position. bearing turns the offset to the target into a compass key,
 * and dimensionKey maps dimension ids to translation keys.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.courier.Contract;
import com.talvelix.hyperdrive.item.CargoItem;
import com.talvelix.hyperdrive.network.HoldCargoPacket;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Top-left HUD panel for the contract in hand, or, with empty hands, for the cargo stowed in the
 * hold: the player's position, the destination and, in the same dimension, distance and bearing.
 *
 * <p>While the player is in the void it says so instead of showing coordinates.
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class CargoHud {

    private static final int LEFT = 6;
    private static final int TOP = 6;
    private static final int LINE = 10;
    private static final int PAD = 4;

    private static final int PANEL = 0xB012141C;
    private static final int EDGE = 0xFF39405A;
    private static final int LABEL = 0xFF9A9AAA;
    private static final int VALUE = 0xFFE0E0E8;
    private static final int TARGET = 0xFF7FC8FF;
    private static final int WARN = 0xFFE0894A;

    /** The last cargo summary from the server; null when the hold is empty. */
    @Nullable
    private static HoldCargoPacket HOLD;

    private CargoHud() {
    }

    /** The contract in either hand, main hand first. */
    @Nullable
    private static Contract inHand(Player player) {
        Contract main = CargoItem.contract(player.m_21205_());
        // A contract in the main hand shadows one in the off hand.
        return main != null ? main : CargoItem.contract(player.m_21206_());
    }

    public static void onHoldCargo(HoldCargoPacket packet) {
        // A zero count is stored as null, so onRender treats an empty hold the same as having no
        // summary.
        HOLD = packet.count() == 0 ? null : packet;
    }

    @SubscribeEvent
    public static void onRender(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Nothing is drawn without a local player and a level, as before a world has loaded.
        if (player == null || mc.f_91073_ == null) return;

        Contract held = inHand(player);
        // The hold summary is ignored whenever a contract is in hand.
        HoldCargoPacket hold = held == null ? HOLD : null;
        if (held == null && (hold == null || hold.count() == 0)) return;

        // no readout while a screen is open or the GUI is hidden
        if (mc.f_91080_ != null || mc.f_91066_.f_92062_) return;

        boolean inVoid = JumpEffects.inVoid();
        // The current level's dimension id as text, compared below with the contract's dimension
        // string.
        String here = mc.f_91073_.m_46472_().m_135782_().toString();
        int x = held != null ? held.x() : hold.x();
        int z = held != null ? held.z() : hold.z();
        String dimension = held != null ? held.dimension() : hold.dimension();
        // The summary's coordinates stand for one contract and the rest are only counted: a count
        // of 3 adds a line for 2 more.
        int stowedOthers = held != null ? 0 : hold.count() - 1;

        ArrayList<Component> lines = new ArrayList<>();
        lines.add(Component.m_237115_("hyperdrive.hud.cargo.title"));
        // In the void only the title and the void line appear, with no position, range or count
        // lines.
        if (inVoid) {
            lines.add(Component.m_237115_("hyperdrive.hud.cargo.void"));
        } else {
            // the player's own position
            lines.add(Component.m_237110_("hyperdrive.hud.cargo.here",
                    (int) Math.floor(player.m_20185_()), (int) Math.floor(player.m_20189_())));
            lines.add(Component.m_237110_("hyperdrive.hud.cargo.target", x, z));
            if (dimension.equals(here)) {
                // Measured from the player's exact position: dx 30 and dz -40 give a range of 50
                // and, through bearing, ne.
                double dx = x - player.m_20185_();
                double dz = z - player.m_20189_();
                lines.add(Component.m_237110_("hyperdrive.hud.cargo.range",
                        (int) Math.round(Math.hypot(dx, dz)), bearing(dx, dz)));
            } else {
                // When the target is in another dimension, no distance is given, only that
                // dimension's name.
                lines.add(Component.m_237110_("hyperdrive.hud.cargo.other_dimension",
                        Component.m_237115_(dimensionKey(dimension))));
            }
            if (stowedOthers > 0) {
                lines.add(Component.m_237110_("hyperdrive.hud.cargo.more", stowedOthers));
            }
        }

        GuiGraphics g = event.getGuiGraphics();
        int width = 0;
        // The panel width follows the widest line, and the height is LINE pixels per line.
        for (Component line : lines) width = Math.max(width, mc.f_91062_.m_92852_(line));
        int height = lines.size() * LINE;

        // The EDGE fill is one pixel larger on every side than the PANEL fill, which leaves a
        // border; PAD spaces the text from the panel's edges.
        g.m_280509_(LEFT - 1, TOP - 1, LEFT + width + PAD * 2 + 1, TOP + height + PAD * 2 + 1, EDGE);
        g.m_280509_(LEFT, TOP, LEFT + width + PAD * 2, TOP + height + PAD * 2, PANEL);

        int y = TOP + PAD;
        for (int i = 0; i < lines.size(); i++) {
            // Entry 0 is the title, entry 1 is either the void warning or the player's position,
            // and every later entry is target information.
            int colour = i == 0 ? LABEL
                    : i == 1 ? (inVoid ? WARN : VALUE)
                    : TARGET;
            g.m_280614_(mc.f_91062_, lines.get(i), LEFT + PAD, y, colour, false);
            y += LINE;
        }
    }

    /** An eight-point compass word for the direction to the target. */
    private static Component bearing(double dx, double dz) {
        // north (-z) is 0 degrees, increasing clockwise through east
        double degrees = Math.toDegrees(Math.atan2(dx, -dz));
        // Adding 360 makes negative angles positive, and 22.5 centres each 45-degree sector on its
        // point: -10 degrees gives 372.5 % 360 = 12.5, step 0, n; 36.87 gives 59.37, step 1, ne;
        // -170 gives 212.5, step 4, s.
        int step = (int) Math.floor(((degrees + 360.0 + 22.5) % 360.0) / 45.0);
        String[] keys = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};
        return Component.m_237115_("hyperdrive.hud.cargo.dir." + keys[step % 8]);
    }

    private static String dimensionKey(String dimensionId) {
        return switch (dimensionId) {
            case "minecraft:overworld" -> "hyperdrive.gui.dimension.overworld";
            case "minecraft:the_nether" -> "hyperdrive.gui.dimension.the_nether";
            case "minecraft:the_end" -> "hyperdrive.gui.dimension.the_end";
            // Any other id is used as the translation key itself.
            default -> dimensionId;
        };
    }
}
