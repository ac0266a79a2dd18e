package com.talvelix.hyperdrive.jump;

/**
 * The base altitude for open-space launches in each dimension: the Nether has its own, lower floor.
 */
public final class Altitudes {

    /**
     * The floor for every dimension except the Nether; floorFor chooses between the two by
     * dimension id.
     */
    public static final int FLOOR = 150;

    /** The Nether's floor, used instead of {@link #FLOOR} in that dimension. */
    public static final int NETHER_FLOOR = 50;

    private Altitudes() {}

    /** The floor altitude for the dimension with the given id. */
    public static int floorFor(String dimensionId) {
        return "minecraft:the_nether".equals(dimensionId) ? NETHER_FLOOR : FLOOR;
    }

    /**
     * Where an open-space launch's body parks: its floor plus the given lift. A negative lift counts
     * as zero, so the body never sits below the floor.
     */
    public static int originFor(String dimensionId, int liftBlocks) {
        // Example: a lift of 30 in the Nether gives 50 + 30 = 80, and a lift of -10 anywhere else
        // gives 150.
        return floorFor(dimensionId) + Math.max(0, liftBlocks);
    }
}
