// Stand-in for Forge 1.20.1 net.minecraftforge.common.loot.LootTableIdCondition (host): passes when the roll is of the named loot table.
package net.minecraftforge.common.loot;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class LootTableIdCondition implements LootItemCondition {
    private static final String TYPE = "forge:loot_table_id";

    static final Codec<LootTableIdCondition> CODEC = Codec.of(json -> {
        JsonObject in = json.getAsJsonObject();
        String type = in.get("condition").getAsString();
        // Any other condition type throws, unlike Forge, whose modifiers accept every registered
        // loot condition.
        if (!TYPE.equals(type)) throw new IllegalArgumentException("unknown loot condition " + type);
        return new LootTableIdCondition(new ResourceLocation(in.get("loot_table_id").getAsString()));
    }, condition -> {
        JsonObject out = new JsonObject();
        out.addProperty("condition", TYPE);
        out.addProperty("loot_table_id", condition.targetLootTableId.toString());
        return out;
    });

    private final ResourceLocation targetLootTableId;

    private LootTableIdCondition(ResourceLocation targetLootTableId) {
        this.targetLootTableId = targetLootTableId;
    }

    @Override
    public boolean test(LootContext context) {
        return targetLootTableId.equals(context.getQueriedLootTableId());
    }
}
