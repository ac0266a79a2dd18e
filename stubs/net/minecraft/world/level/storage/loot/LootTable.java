// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.storage.loot.LootTable (host, with Forge's modifier hook): a roll of a loot table, as when a chest with a loot table is opened. The stand-in ships no vanilla loot table data and reads none, so the roll starts from no items; Forge's global loot modifiers then run over it.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.loot.LootModifierManager;

public final class LootTable {
    private LootTable() {}

    /** Stand-in helper: the items a roll of the table {@code id} gives, after the global loot modifiers. */
    public static ObjectArrayList<ItemStack> roll(ResourceLocation id, RandomSource random) {
        return LootModifierManager.modifyLoot(new ObjectArrayList<>(), new LootContext(random, id));
    }
}
