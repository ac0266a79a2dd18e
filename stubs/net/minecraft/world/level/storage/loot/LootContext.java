// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.storage.loot.LootContext (host, with Forge's loot table id): what a loot roll knows.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class LootContext {
    private final RandomSource random;
    private final ResourceLocation queriedLootTableId;

    /** Stand-in plumbing: a roll of the loot table {@code lootTableId} with {@code random} (the launcher makes one when a block drops its loot). */
    public LootContext(RandomSource random, ResourceLocation lootTableId) {
        this.random = random;
        this.queriedLootTableId = lootTableId;
    }

    public RandomSource m_230907_() {
        return random;
    }

    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId;
    }
}
