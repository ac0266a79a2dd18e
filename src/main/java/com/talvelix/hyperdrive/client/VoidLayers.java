package com.talvelix.hyperdrive.client;

/**
 * Toggles for the void transit's three visual layers:
 *  - {@code shell} — {@link VoidSpaceRenderer}.
 *  - {@code tunnel} — {@link VoidTunnelRenderer}.
 *  - {@code starline} — {@link StarlineRenderer}.
 *
 * {@code all} toggles every layer.
 */
public final class VoidLayers {

    private VoidLayers() {}

    /**
     * Set one named layer (or {@code "all"}) on or off. Returns whether the name was
     * a known layer.
     */
    public static boolean set(String layer, boolean on) {
        boolean known = false;
        // These are separate ifs, not else-if, so "all" passes every branch. Any one match makes
        // the name known.
        if ("all".equals(layer) || "shell".equals(layer)) {
            VoidSpaceRenderer.enabled = on;
            known = true;
        }
        if ("all".equals(layer) || "tunnel".equals(layer)) {
            VoidTunnelRenderer.enabled = on;
            known = true;
        }
        if ("all".equals(layer) || "starline".equals(layer)) {
            StarlineRenderer.enabled = on;
            known = true;
        }
        return known;
    }

    /** The current on/off state of each layer. */
    public static String describe() {
        // The three labels follow the shell, tunnel, starline order.
        return String.format("殻=%s 円筒=%s 帯=%s",
            VoidSpaceRenderer.enabled, VoidTunnelRenderer.enabled, StarlineRenderer.enabled);
    }
}
