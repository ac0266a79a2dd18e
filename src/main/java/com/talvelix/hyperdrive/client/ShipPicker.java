/*
 * Client state for choosing a ship from a list sent by the server, with a camera that jumps to
 * view each candidate. open() stores the list and opens ShipPickerScreen; aim() then places a
 * hidden, gravity-free armor stand outside the current ship, on the player's side of it, and moves
 * the camera there. next() cycles the index and re-aims, and close() returns the camera to the
 * player and removes the stand. While a candidate and a stand exist, onCameraAngles applies the
 * stand's yaw and pitch. The screen reads current, count, at and unloading.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.network.ShipChoicesPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * 積込み先の船選び（クライアント専用の状態）。
 * [ShipChoicesPacket]で届いた候補を持ち、[ShipPickerScreen]を開く。候補ごとに不可視の
 * アーマースタンドを船の外に置いてカメラをそこへ移し、ViewportEvent でカメラ角を船へ向ける。
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class ShipPicker {

    /** カメラを船の中心から半径の何倍離すか。 */
    private static final double PULL_BACK = 2.2;
    /** カメラを船の中心から離す最小距離。 */
    private static final double MIN_PULL = 8.0;
    /** カメラを持ち上げる量（半径に対する比）。 */
    private static final double LIFT = 0.45;
    private ShipPicker() {}

    /**
     * An empty list means no picker is active, and current() then returns null.
     */
    private static List<ShipChoicesPacket.Choice> choices = List.of();
    private static boolean unloading;
    /**
     * Reset to 0 on open and close and advanced modulo the list size, so it stays in range while
     * choices is non-empty.
     */
    private static int index;
    /**
     * Created on the first aim() and reused for later candidates until close() discards it.
     */
    private static @Nullable ArmorStand eye;

    /** 候補を受け取って選択画面を開く。空なら何もしない。 */
    public static void open(List<ShipChoicesPacket.Choice> list, boolean unloading) {
        if (list.isEmpty()) return;
        // Close an already open picker first, so its close handler runs before the new choices are set.
        if (Minecraft.m_91087_().f_91080_ instanceof ShipPickerScreen) Minecraft.m_91087_().m_91152_(null);
        ShipPicker.unloading = unloading;
        choices = list;
        index = 0;
        Minecraft.m_91087_().m_91152_(new ShipPickerScreen());
        aim();
    }

    public static @Nullable ShipChoicesPacket.Choice current() {
        return choices.isEmpty() ? null : choices.get(index);
    }

    public static int count() {
        return choices.size();
    }

    public static int at() {
        return index;
    }

    public static boolean unloading() {
        return unloading;
    }

    /** 次の候補へ（末尾の次は先頭）。 */
    public static void next() {
        if (choices.isEmpty()) return;
        // Wraps around: with 3 choices the index goes 0, 1, 2, 0.
        index = (index + 1) % choices.size();
        aim();
    }

    /** カメラをプレイヤーに戻し、カメラ用スタンドを消して候補を捨てる。 */
    public static void close() {
        var mc = Minecraft.m_91087_();
        mc.m_91118_(mc.f_91074_);
        if (eye != null) {
            eye.m_146870_();
            eye = null;
        }
        choices = List.of();
        index = 0;
    }

    private static void aim() {
        var choice = current();
        var mc = Minecraft.m_91087_();
        // Nothing is moved until a level and a player exist.
        if (choice == null || mc.f_91073_ == null || mc.f_91074_ == null) return;
        if (eye == null) {
            eye = new ArmorStand(EntityType.f_20529_, mc.f_91073_);
            eye.m_6842_(true);                        // 不可視
            eye.m_20242_(true);                   // 重力なし
        }
        double dx = mc.f_91074_.m_20185_() - choice.x();
        double dz = mc.f_91074_.m_20189_() - choice.z();
        // Horizontal direction from the ship's centre toward the player; the 0.001 floor avoids
        // dividing by zero when the player stands at the centre.
        double len = Math.max(0.001, Math.hypot(dx, dz));
        // Example: a radius 5 ship puts the camera 11 blocks out; radius 2 would give 4.4, which
        // is raised to MIN_PULL 8.
        double r = Math.max(MIN_PULL, choice.radius() * PULL_BACK);
        double ex = choice.x() + dx / len * r;
        double ez = choice.z() + dz / len * r;
        // Example: for radius 5 the camera sits 5 * 0.45 + 2 = 4.25 above the ship's y.
        double ey = choice.y() + choice.radius() * LIFT + 2.0;
        // 描画補間が目標へ滑り寄せないよう、前値も同じ点に揃えて置く（カット移動）。
        eye.m_6034_(ex, ey, ez);
        eye.f_19854_ = ex;
        eye.f_19855_ = ey;
        eye.f_19856_ = ez;
        // Yaw and pitch point from the camera position back at the ship's centre.
        eye.m_146922_(yaw(choice.x() - ex, choice.z() - ez));
        eye.f_19859_ = eye.m_146908_();
        eye.m_146926_(pitch(choice.x() - ex, choice.y() - ey, choice.z() - ez));
        eye.f_19860_ = eye.m_146909_();
        mc.m_91118_(eye);
    }

    private static float yaw(double dx, double dz) {
        // In degrees, facing +z gives 0 and facing -x gives 90.
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    private static float pitch(double dx, double dy, double dz) {
        // A target below the camera (dy < 0) gives a positive pitch.
        return (float) Math.toDegrees(-Math.atan2(dy, Math.hypot(dx, dz)));
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (current() == null || eye == null) return;
        event.setYaw(eye.m_146908_());
        event.setPitch(eye.m_146909_());
        event.setRoll(0F);
    }
}
