package com.talvelix.hyperdrive.progress;

import com.talvelix.hyperdrive.HyperdriveMod;
import com.talvelix.hyperdrive.courier.Contract;
import com.talvelix.hyperdrive.courier.ContractBoard;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * このMODの進捗 ({@code data/hyperdrive/advancements/<id>.json}) を与える。どの進捗も条件は一つ
 * ({@link #CRITERION}、minecraft:impossible) で、ここから与えた時だけ達成になる。
 */
public final class Advancements {

    private Advancements() {}

    /** Every advancement file of the mod names this one criterion. */
    private static final String CRITERION = "granted";

    /** Grants hyperdrive:<id> once; a granted or unknown advancement changes nothing. */
    public static void grant(ServerPlayer player, String id) {
        Advancement advancement = find(player, id);
        // An id with no advancement file (a dimension of another mod, say) is not an advancement.
        if (advancement != null) player.m_8960_().m_135988_(advancement, CRITERION);
    }

    public static boolean has(ServerPlayer player, String id) {
        Advancement advancement = find(player, id);
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }

    /** 名声がその帯に要る値に届いたら、帯ごとの進捗 (fame_mid など) を与える。 */
    public static void fame(ServerPlayer player, int fame) {
        for (Contract.Band band : Contract.Band.values()) {
            int required = ContractBoard.requiredFame(band);
            // Bands open from the start (required 0) have no fame advancement.
            if (required > 0 && fame >= required) grant(player, "fame_" + band.key());
        }
    }

    @Nullable
    private static Advancement find(ServerPlayer player, String id) {
        return player.f_8924_.m_129889_().m_136041_(new ResourceLocation(HyperdriveMod.MOD_ID, id));
    }
}
