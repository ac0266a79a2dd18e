// Stand-in for JourneyMap journeymap.client.ui.UIManager (host): the minimap switch that JourneyMapBlackout reaches by reflection.
package journeymap.client.ui;

public enum UIManager {
    INSTANCE;

    private boolean miniMapEnabled = true;

    public boolean isMiniMapEnabled() { return miniMapEnabled; }

    public void setMiniMapEnabled(boolean enabled) { this.miniMapEnabled = enabled; }
}
