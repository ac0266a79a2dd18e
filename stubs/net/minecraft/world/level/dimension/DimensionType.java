// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.dimension.DimensionType (host): a dimension's fixed traits (f_63856_ ceiling, f_63859_ coordinate scale, f_223549_ sky light) and build height.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean f_63856_, double f_63859_, boolean f_223549_, int minY, int height) {
    /** Stand-in constants: the three vanilla dimensions. */
    public static final DimensionType OVERWORLD = new DimensionType(false, 1.0, true, -64, 384);
    public static final DimensionType NETHER = new DimensionType(true, 8.0, false, 0, 256);
    public static final DimensionType END = new DimensionType(false, 1.0, false, 0, 256);
}
