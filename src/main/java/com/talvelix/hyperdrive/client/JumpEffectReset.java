/*
 * Clears client-side jump effect state when the player logs in or out; both events funnel into the
 * same reset, which touches each renderer, HUD and screen in turn.
 */
package com.talvelix.hyperdrive.client;

import com.talvelix.hyperdrive.network.HoldCargoPacket;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-state hygiene: on connect and disconnect, all client-side jump
 * effect state is cleared so nothing carries over between sessions.
 */
@Mod.EventBusSubscriber(modid = "hyperdrive", value = Dist.CLIENT)
public final class JumpEffectReset {

    private JumpEffectReset() { }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        reset();
    }

    /**
     * Runs on logout and again on the next login, so each step here is called on state that may
     * already be reset.
     */
    private static void reset() {
        JumpEffects.clear();
        JumpSoundtrack.stopAll();
        ExternalJumpRenderer.forgetAll();
        // Empties the burst list, so neither rings nor dimming() carry over into the next world.
        JumpBurstRenderer.forgetAll();
        RippleRenderer.clear();
        RecipientMarker.clear();
        SuspicionHud.clear();
        // The cargo HUD is reset through its normal packet handler, fed HoldCargoPacket.none()
        // instead of server data.
        CargoHud.onHoldCargo(HoldCargoPacket.none());
        ShipPicker.close();
        ThrusterRenderer.forgetAll();
        VoidSpaceRenderer.restoreHeld();
        NavConsoleScreen.forget();
    }
}
