// Stand-in for Minecraft 1.20.1 net.minecraft.world.entity.EntityType (host): the vanilla types the project spawns, with size, category and factory.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<Villager> f_20492_ = register("villager", Villager::new, MobCategory.MISC, 0.6f, 1.95f, 20);
    /**
     * Vindicator and pillager are built as a plain Mob in this stub, while the game creates them
     * as its own Vindicator and Pillager classes.
     */
    public static final EntityType<Mob> f_20493_ = register("vindicator", Mob::new, MobCategory.MONSTER, 0.6f, 1.95f, 24);
    public static final EntityType<Mob> f_20513_ = register("pillager", Mob::new, MobCategory.MONSTER, 0.6f, 1.95f, 24);
    public static final EntityType<ArmorStand> f_20529_ = register("armor_stand", ArmorStand::new, MobCategory.MISC, 0.5f, 1.975f, 20);
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", IronGolem::new, MobCategory.MISC, 1.4f, 2.7f, 100);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0.25f, 0.25f, 0);
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, 0.6f, 1.8f, 20);

    public interface Factory<T extends Entity> { T create(EntityType<T> type, Level level); }

    private final String id;
    @Nullable private final Factory<T> factory;
    private final MobCategory category;
    private final float width, height, maxHealth;

    protected EntityType(String id, @Nullable Factory<T> factory, MobCategory category, float width, float height, float maxHealth) {
        this.id = id;
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    private static <T extends Entity> EntityType<T> register(String id, @Nullable Factory<T> factory, MobCategory category,
                                                             float width, float height, float maxHealth) {
        EntityType<T> type = new EntityType<>(id, factory, category, width, height, maxHealth);
        BY_ID.put("minecraft:" + id, type);
        return type;
    }

    /** The type registered under an id such as {@code minecraft:villager} (a bare path means minecraft), or null. */
    @Nullable
    public static EntityType<?> byId(String id) { return BY_ID.get(id.contains(":") ? id : "minecraft:" + id); }

    @Nullable
    public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }

    public MobCategory m_20674_() { return category; }
    public String m_147048_() { return id; }

    float width() { return width; }
    float height() { return height; }
    float maxHealth() { return maxHealth; }
    String descriptionId() { return "entity.minecraft." + id; }

    @Override
    public String toString() { return "minecraft:" + id; }
}
