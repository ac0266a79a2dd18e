// Stand-in for JourneyMap journeymap.client.JourneymapClient (host): the waypoint display settings that JourneyMapBlackout reaches by reflection.
package journeymap.client;

public final class JourneymapClient {
    private static final JourneymapClient INSTANCE = new JourneymapClient();
    private final WaypointProperties waypointProperties = new WaypointProperties();

    public static JourneymapClient getInstance() { return INSTANCE; }

    public WaypointProperties getWaypointProperties() { return waypointProperties; }

    /** Waypoint settings: each show* field is a property read with get() and written with set(Object). */
    public static final class WaypointProperties {
        public final Setting showBeacons = new Setting("beacons");
        public final Setting showNames = new Setting("names");
    }

    /** One on/off waypoint setting; a change prints what the player sees. */
    public static final class Setting {
        private final String name;
        private boolean on = true;

        Setting(String name) {
            this.name = name;
        }

        public Boolean get() {
            return on;
        }

        public void set(Object value) {
            if ((Boolean) value != on) System.out.println("[journeymap] waypoint " + name + " " + ((Boolean) value ? "shown" : "hidden"));
            on = (Boolean) value;
        }
    }
}
