// Stand-in for JourneyMap journeymap.client.ui.UIManager (host): the minimap switch that JourneyMapBlackout reaches by reflection.
package journeymap.client.ui;

public enum UIManager {
    INSTANCE;

    private boolean miniMapEnabled = true;

    public boolean isMiniMapEnabled() { return miniMapEnabled; }

    /** Shows or hides the minimap; a change prints what the player sees. */
    public void setMiniMapEnabled(boolean enabled) {
        if (enabled != miniMapEnabled) System.out.println("[journeymap] minimap " + (enabled ? "shown" : "hidden"));
        this.miniMapEnabled = enabled;
    }
}
