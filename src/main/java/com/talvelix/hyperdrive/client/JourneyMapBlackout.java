/*
 * Hides JourneyMap's minimap, its waypoint display and its screens while a blackout flag is set,
 * touching JourneyMap only through reflection after ModList confirms the mod is loaded. setHidden
 * is the one switch. It flips the waypoint show* settings through beacons and records the flag,
 * and once resolve has found the UIManager constant and its minimap methods, it turns the minimap
 * off or back on. While blackout holds, the tick handler reapplies this and closes JourneyMap
 * screens, the opening handler cancels new ones, and logging out restores everything. All of this
 * state is static and shared by these handlers.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.HyperdriveMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * blackout 中は JourneyMap のミニマップ、ウェイポイント表示、JourneyMap の画面を隠す。
 * JourneyMap は直接参照せず、ModList で存在を確かめてからリフレクションで触る。
 * <ul>
 *   <li>ミニマップは UIManager の enum 定数を isMiniMapEnabled/setMiniMapEnabled 経由で閉じる。</li>
 *   <li>ウェイポイントの show* 設定をリフレクションで切り、戻すときに復元する。</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class JourneyMapBlackout {

    private static final String MOD_ID = "journeymap";
    private static final String UI_MANAGER = "journeymap.client.ui.UIManager";
    /** クラス名がこのパッケージで始まる画面を JourneyMap の画面とみなす。 */
    private static final String SCREEN_PACKAGE = "journeymap.";
    private static final String CLIENT_CLASS = "journeymap.client.JourneymapClient";

    private static Method isEnabled;
    private static Method setEnabled;
    /** UIManager enum の最初の定数。resolve() で一度だけ取得する。 */
    private static Object uiManager;
    private static boolean resolved;
    private static boolean usable;
    private static boolean blackout;
    private static boolean wasEnabled;

    private JourneyMapBlackout() {
    }

    /** ミニマップとウェイポイント表示を隠す/戻す。状態が変わらなければ何もしない。 */
    public static void setHidden(boolean hidden) {
        // Repeated calls with the same value must not run again. A second hide would otherwise
        // record the already-disabled minimap as off and lose the player's setting.
        if (hidden == blackout) return;
        beacons(!hidden); // ウェイポイント表示も切る/戻す
        // The flag is set before resolve, so the tick and screen handlers still act when the
        // minimap methods cannot be found.
        blackout = hidden;
        if (!resolve()) return;
        try {
            if (hidden) {
                // The minimap is disabled only if it was on, so a later restore never turns on a
                // map the player had switched off.
                wasEnabled = (boolean) isEnabled.invoke(uiManager);
                if (wasEnabled) setEnabled.invoke(uiManager, false);
            } else {
                if (wasEnabled) setEnabled.invoke(uiManager, true);
                wasEnabled = false;
            }
        } catch (ReflectiveOperationException | ClassCastException e) {
            HyperdriveMod.LOGGER.warn("JourneyMap \u306e\u30df\u30cb\u30de\u30c3\u30d7\u3092\u5207\u308a\u66ff\u3048\u3089\u308c\u307e\u305b\u3093\u3067\u3057\u305f", e);
            // resolved is already true at this point, so resolve keeps returning this false value,
            // and minimap handling stops for the rest of the session. Clearing wasEnabled prevents
            // any restore attempt.
            usable = false;
            wasEnabled = false;
        }
    }

    /** show* で始まる Boolean のウェイポイント設定を切る/戻す。戻すときは自分が切ったものだけ復元する。 */
    private static void beacons(boolean visible) {
        if (!ModList.get().isLoaded(MOD_ID)) return;
        try {
            // null means the fields have not been scanned yet. After a failure the list becomes
            // List.of(), so the loop does nothing and no rescan happens.
            if (waypointFields == null) {
                Class<?> client = Class.forName(CLIENT_CLASS);
                Object props = client.getMethod("getWaypointProperties")
                        .invoke(client.getMethod("getInstance").invoke(null));
                waypointOwner = props;
                // get() が Boolean を返す show* フィールドだけを集める。
                List<Field> found = new ArrayList<>();
                for (Field f : props.getClass().getFields()) {
                    if (!f.getName().startsWith("show")) continue;
                    Object prop = f.get(props);
                    if (prop == null) continue;
                    // Probing get() keeps only the show* properties whose value is a Boolean.
                    // Other show* fields are skipped.
                    Object v = prop.getClass().getMethod("get").invoke(prop);
                    if (v instanceof Boolean) found.add(f);
                }
                waypointFields = found;
            }
            for (Field f : waypointFields) {
                Object prop = f.get(waypointOwner);
                Method get = prop.getClass().getMethod("get");
                // Only properties that are currently true are recorded and switched off. Restoring
                // removes each recorded name, so it is set back once. For example, if showA is
                // true and showB is false when hiding, only showA is recorded, and on restore only
                // showA becomes true again.
                if (!visible) {
                    if ((boolean) get.invoke(prop)) {
                        waypointWas.put(f.getName(), true);
                        prop.getClass().getMethod("set", Object.class).invoke(prop, false);
                    }
                } else if (waypointWas.remove(f.getName()) != null) {
                    prop.getClass().getMethod("set", Object.class).invoke(prop, true);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            HyperdriveMod.LOGGER.warn("JourneyMap \u306e\u30a6\u30a7\u30a4\u30dd\u30a4\u30f3\u30c8\u8868\u793a\u3092\u5207\u308a\u66ff\u3048\u3089\u308c\u307e\u305b\u3093\u3067\u3057\u305f", e);
            waypointFields = List.of();
            waypointWas.clear();
        }
    }

    /** beacons() が集めた show* フィールドとその持ち主、beacons() が切ったフィールドの名前。 */
    private static List<Field> waypointFields;
    private static Object waypointOwner;
    private static final java.util.Map<String, Boolean> waypointWas = new java.util.HashMap<>();

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !blackout) return;
        // blackout 中は JourneyMap の画面を閉じる。
        closeJourneyMapScreen();
        // The tick handler calls this every tick, so a setting the player turns back on during
        // blackout is recorded, switched off, and restored later.
        beacons(false); // ウェイポイント表示も毎 tick 切る
        if (!usable) return;
        // ミニマップが点き直されていれば切る。
        try {
            // wasEnabled is not touched here, so the restore still uses the state recorded when
            // hiding began.
            if ((boolean) isEnabled.invoke(uiManager)) setEnabled.invoke(uiManager, false);
        } catch (ReflectiveOperationException | ClassCastException e) {
            HyperdriveMod.LOGGER.warn("JourneyMap \u306e\u30df\u30cb\u30de\u30c3\u30d7\u3092\u62bc\u3055\u3048\u3089\u308c\u307e\u305b\u3093\u3067\u3057\u305f", e);
            usable = false;
        }
    }

    /** blackout 中は JourneyMap の画面を開かせない。 */
    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        if (!blackout) return;
        if (isJourneyMapScreen(event.getNewScreen())) event.setCanceled(true);
    }

    /** JourneyMap の画面が開いていれば閉じる。 */
    private static void closeJourneyMapScreen() {
        Minecraft mc = Minecraft.m_91087_();
        // Checking the current screen each tick also closes a JourneyMap screen that was opened
        // before blackout began, which the Opening handler never saw.
        if (isJourneyMapScreen(mc.f_91080_)) mc.m_91152_(null);
    }

    /** クラス名が journeymap. で始まる画面を JourneyMap の画面とみなす。 */
    private static boolean isJourneyMapScreen(Screen screen) {
        return screen != null && screen.getClass().getName().startsWith(SCREEN_PACKAGE);
    }

    /** ログアウト時に元に戻す。 */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        setHidden(false);
    }

    /** JourneyMap が居て UIManager を解決できれば true。解決は一度だけ試す。 */
    private static boolean resolve() {
        if (resolved) return usable;
        // resolved is set before any check, so a missing mod or a failed lookup is tried only
        // once, and usable stays false.
        resolved = true;
        if (!ModList.get().isLoaded(MOD_ID)) return false;
        try {
            Class<?> ui = Class.forName(UI_MANAGER);
            // enum の最初の定数を使う。
            Object[] constants = ui.getEnumConstants();
            // getEnumConstants returns null for a class that is not an enum, so that case also
            // ends without enabling minimap control.
            if (constants == null || constants.length == 0) return false;
            uiManager = constants[0];
            isEnabled = ui.getMethod("isMiniMapEnabled");
            setEnabled = ui.getMethod("setMiniMapEnabled", boolean.class);
            usable = true;
        } catch (ReflectiveOperationException e) {
            HyperdriveMod.LOGGER.info("JourneyMap \u306f\u5c45\u307e\u3059\u304c UIManager \u3092\u63b4\u3081\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u8d85\u7a7a\u9593\u3067\u3082\u30de\u30c3\u30d7\u306f\u6d88\u3048\u307e\u305b\u3093", e);
        }
        return usable;
    }
}
