// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.material.MapColor (host): a block's colour on maps.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);
    public static final MapColor f_283818_ = new MapColor(21, 0x4C4C4C);
    public static final MapColor f_283947_ = new MapColor(13, 0x8F7748);
    public static final MapColor f_283748_ = new MapColor(26, 0x664C33);

    /** Stand-in fields: the map colour index and its RGB value. */
    public final int id;
    public final int col;

    public MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
