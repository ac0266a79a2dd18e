// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.Blocks (host): the vanilla blocks the project names, registered under their vanilla ids.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/**
 * Registers only the blocks listed here, while the game registers every vanilla block, so any
 * other vanilla block simply does not exist in this world.
 */
public final class Blocks {
    private Blocks() {}

    public static final Block f_50016_ = register("air", Block::new, Properties.m_284310_().air());
    /**
     * Blocks that the game builds from their own classes (glass, chain, fences, panes, slabs,
     * cauldron, barrel, furnaces, grindstone, composter, flower pots, bell and others) are plain
     * Block here, so they carry none of the state properties or behaviour those classes give them.
     */
    public static final Block f_50058_ = register("glass", Block::new, Properties.m_284310_().m_60978_(0.3f).m_60955_());
    public static final Block f_50078_ = register("bookshelf", Block::new, Properties.m_284310_().m_60978_(1.5f));
    public static final Block f_50138_ = register("polished_basalt", Block::new, Properties.m_284310_().m_60978_(1.25f));
    public static final Block f_50184_ = register("chain", Block::new, Properties.m_284310_().m_60978_(5f).m_60955_());
    public static final Block f_50198_ = register("nether_brick_fence", Block::new, Properties.m_284310_().m_60978_(2f).m_60955_());
    public static final Block f_50255_ = register("brewing_stand", Block::new, Properties.m_284310_().m_60978_(0.5f).m_60953_(s -> 1).m_60955_());
    public static final Block f_50256_ = register("cauldron", Block::new, Properties.m_284310_().m_60978_(2f).m_60955_());
    public static final Block f_50335_ = register("chiseled_quartz_block", Block::new, Properties.m_284310_().m_60978_(0.8f));
    public static final Block f_50350_ = register("purple_terracotta", Block::new, Properties.m_284310_().m_60978_(1.25f));
    public static final Block f_50368_ = register("brown_stained_glass_pane", Block::new, Properties.m_284310_().m_60978_(0.3f).m_60955_());
    public static final Block f_50618_ = register("barrel", Block::new, Properties.m_284310_().m_60978_(2.5f));
    public static final Block f_50619_ = register("smoker", Block::new, Properties.m_284310_().m_60978_(3.5f));
    public static final Block f_50620_ = register("blast_furnace", Block::new, Properties.m_284310_().m_60978_(3.5f));
    public static final Block f_50621_ = register("cartography_table", Block::new, Properties.m_284310_().m_60978_(2.5f));
    public static final Block f_50623_ = register("grindstone", Block::new, Properties.m_284310_().m_60978_(2f).m_60955_());
    public static final Block f_50671_ = register("crimson_door", DoorBlock::new, Properties.m_284310_().m_60978_(3f).m_60955_());
    public static final Block f_50681_ = register("lantern", LanternBlock::new, Properties.m_284310_().m_60978_(3.5f).m_60953_(s -> 15).m_60955_());
    public static final Block f_50682_ = register("soul_lantern", LanternBlock::new, Properties.m_284310_().m_60978_(3.5f).m_60953_(s -> 10).m_60955_());
    public static final Block f_50701_ = register("shroomlight", Block::new, Properties.m_284310_().m_60978_(1f).m_60953_(s -> 15));
    public static final Block f_50711_ = register("crimson_fence", Block::new, Properties.m_284310_().m_60978_(2f).m_60955_());
    public static final Block f_50715_ = register("composter", Block::new, Properties.m_284310_().m_60978_(0.6f).m_60955_());
    public static final Block f_50725_ = register("potted_crimson_fungus", Block::new, Properties.m_284310_().m_60955_());
    public static final Block f_50726_ = register("potted_warped_fungus", Block::new, Properties.m_284310_().m_60955_());
    public static final Block f_50727_ = register("potted_crimson_roots", Block::new, Properties.m_284310_().m_60955_());
    public static final Block f_50728_ = register("potted_warped_roots", Block::new, Properties.m_284310_().m_60955_());
    public static final Block f_50729_ = register("lodestone", Block::new, Properties.m_284310_().m_60978_(3.5f));
    public static final Block f_50734_ = register("polished_blackstone", Block::new, Properties.m_284310_().m_60978_(2f));
    public static final Block f_50735_ = register("polished_blackstone_bricks", Block::new, Properties.m_284310_().m_60978_(1.5f));
    public static final Block f_50737_ = register("chiseled_polished_blackstone", Block::new, Properties.m_284310_().m_60978_(1.5f));
    public static final Block f_50738_ = register("polished_blackstone_brick_slab", Block::new, Properties.m_284310_().m_60978_(2f).m_60955_());
    public static final Block f_50739_ = register("polished_blackstone_brick_stairs", StairBlock::new, Properties.m_284310_().m_60978_(1.5f).m_60955_());
    public static final Block f_152597_ = register("smooth_basalt", Block::new, Properties.m_284310_().m_60978_(1.25f));
    /** Stand-in helpers: the blocks the launcher's world needs, the floor it stands the player on and a village's bell. */
    public static final Block STONE = register("stone", Block::new, Properties.m_284310_().m_60978_(1.5f));
    public static final Block BELL = register("bell", Block::new, Properties.m_284310_().m_60978_(5f).m_60955_());

    private static Block register(String id, Function<Properties, Block> make, Properties properties) {
        return Block.REGISTRY.register(new ResourceLocation(id), make.apply(properties));
    }
}
