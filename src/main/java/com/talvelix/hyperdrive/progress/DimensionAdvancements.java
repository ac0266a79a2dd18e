package com.talvelix.hyperdrive.progress;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * 次元ごとの進捗。初めて訪れた次元は visit/<名前空間>/<パス>、跳躍で着いた次元は arrive/<名前空間>/<パス>。
 * ファイルのない次元 (他MODの次元など) には何も与えない。
 */
public final class DimensionAdvancements {

    private DimensionAdvancements() {}

    /** First visit, by any means. DimensionLog calls this once per player and dimension. */
    public static void grant(ServerPlayer player, ResourceLocation dimension) {
        Advancements.grant(player, "visit/" + dimension.toString().replace(':', '/'));
    }

    /** Arrival by jump, granted to everyone aboard at the end of the jump. */
    public static void grantArrived(ServerPlayer player, ResourceLocation dimension) {
        Advancements.grant(player, "arrive/" + dimension.toString().replace(':', '/'));
    }
}
