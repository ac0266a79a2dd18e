// Stand-in for Forge 1.20.1 net.minecraftforge.common.loot.IGlobalLootModifier (host): a change applied to every loot roll, read from JSON by its codec.
package net.minecraftforge.common.loot;

import com.google.gson.JsonArray;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    /** A JSON array of conditions; the stand-in reads Forge's own forge:loot_table_id. */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = Codec.of(json -> {
        JsonArray in = json.getAsJsonArray();
        LootItemCondition[] out = new LootItemCondition[in.size()];
        for (int i = 0; i < out.length; i++) out[i] = LootTableIdCondition.CODEC.decode(in.get(i));
        return out;
    }, conditions -> {
        JsonArray out = new JsonArray();
        for (LootItemCondition c : conditions) out.add(LootTableIdCondition.CODEC.encode((LootTableIdCondition) c));
        return out;
    });

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    Codec<? extends IGlobalLootModifier> codec();
}
