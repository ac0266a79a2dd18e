package com.talvelix.hyperdrive.client.repair;

/**
 * The console's one palette.
 *
 * <p>Read by the GUI chrome and every puzzle renderer, so the colours stay in one place.
 */
public final class RepairPalette {

    /**
     * Colours are 0xAARRGGBB ints, with underscores splitting the channels. Every colour is opaque
     * except VEIL, whose alpha of E6 lets a little of what lies behind show through. MAX_WIDTH and
     * MAX_HEIGHT bound a puzzle page, and PipeRenderer divides them by its column and row counts
     * to size its cells.
     */
    private RepairPalette() {
    }

    /** Behind everything. */
    public static final int VEIL = 0xE6_08_0A_10;

    /** A station's well - an inlaid hole, darker than the chrome it sits in. */
    public static final int WELL = 0xFF_15_16_1C;

    /** The cell under the hand. */
    public static final int HOVER = 0xFF_24_27_36;

    /** Cell rules. */
    public static final int GRID = 0xFF_2A_2C_36;

    /** Unpowered. */
    public static final int IDLE = 0xFF_4A_4E_5C;

    /** Coolant in a live pipe. */
    public static final int LIVE = 0xFF_7F_E8_D8;

    /** Pipes joined to a neighbour but not reached by coolant. */
    public static final int LINK = 0xFF_3F_7A_86;

    /** The flowing droplet highlight. */
    public static final int GLOW = 0xFF_D8_FF_F8;

    /** Chamber charge, outlet stream and burst fronts. */
    public static final int FLARE = 0xFF_FF_E9_A8;

    /** The source end. */
    public static final int PORT_IN = 0xFF_7F_C8_FF;

    /** The chamber. */
    public static final int PORT_MID = 0xFF_FF_B3_47;

    /** The outlet end. */
    public static final int PORT_OUT = 0xFF_7F_FF_9A;

    /** One hue per wire. */
    public static final int[] WIRE_HUES = {
            0xFF_E8_74_6A,
            0xFF_E8_B2_4A,
            0xFF_9A_D3_5C,
            0xFF_5F_BF_E0,
            0xFF_A9_8C_E8,
            0xFF_E8_7F_C0,
    };

    /** A locked cell's border. */
    public static final int LOCK = 0xFF_6A_6A_7A;

    /** Something wrong. */
    public static final int BAD = 0xFF_E0_6A_6A;

    /** A band fill. */
    public static final int BAND = 0xFF_2E_6B_3A;

    /** The edge of a band. */
    public static final int BAND_EDGE = 0xFF_4F_B2_65;

    /** Primary text. */
    public static final int TEXT = 0xFF_E0_E0_E8;

    /** Secondary lines. */
    public static final int TEXT_DIM = 0xFF_9A_9A_AA;

    /** Settled verdicts. */
    public static final int TEXT_OK = 0xFF_7F_FF_9A;

    /** Warnings. */
    public static final int TEXT_WARN = 0xFF_E0_6A_6A;

    /** The widest a puzzle page may be, in pixels. */
    public static final int MAX_WIDTH = 176;

    /** The tallest a puzzle grid may be, in pixels. */
    public static final int MAX_HEIGHT = 92;
}
