// Stand-in for JourneyMap journeymap.client.JourneymapClient (host): the waypoint display settings that JourneyMapBlackout reaches by reflection.
package journeymap.client;

import java.util.concurrent.atomic.AtomicReference;

public final class JourneymapClient {
    private static final JourneymapClient INSTANCE = new JourneymapClient();
    private final WaypointProperties waypointProperties = new WaypointProperties();

    public static JourneymapClient getInstance() { return INSTANCE; }

    public WaypointProperties getWaypointProperties() { return waypointProperties; }

    /** Waypoint settings: each show* field is a property read with get() and written with set(Object). */
    public static final class WaypointProperties {
        public final AtomicReference<Boolean> showBeacons = new AtomicReference<>(true);
        public final AtomicReference<Boolean> showNames = new AtomicReference<>(true);
    }
}
