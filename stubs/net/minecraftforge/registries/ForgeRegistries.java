// Stand-in for Forge 1.20.1 net.minecraftforge.registries.ForgeRegistries (host): the registries the mod fills, by Forge's names.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.loot.IGlobalLootModifier;

/**
 * Holds only the six registries and one key shown, where Forge's ForgeRegistries and its Keys hold
 * many more.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new IForgeRegistry<>("block");
    public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry<>("item");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new IForgeRegistry<>("block_entity_type");
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = new IForgeRegistry<>("menu");
    public static final IForgeRegistry<VillagerProfession> VILLAGER_PROFESSIONS = new IForgeRegistry<>("villager_profession");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new IForgeRegistry<>("sound_event");

    public static final class Keys {
        public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.registryKey(new ResourceLocation("forge", "global_loot_modifier_serializers"));
    }
}
