// Stand-in for Minecraft 1.20.1 net.minecraft.server.PlayerAdvancements (host): one player's advancement progress; prints each advancement the first time it is done.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class PlayerAdvancements {
    private final Map<ResourceLocation, AdvancementProgress> progress = new HashMap<>();
    private CompoundTag saved = new CompoundTag();

    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement.id(), id -> {
            AdvancementProgress p = new AdvancementProgress(advancement);
            CompoundTag done = saved.m_128469_(id.toString());
            for (String criterion : done.m_128431_()) p.grant(criterion);
            return p;
        });
    }

    public boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress p = m_135996_(advancement);
        boolean wasDone = p.m_8193_();
        if (!p.grant(criterion)) return false;
        // On completion this only prints the id, whereas the game also grants the advancement's
        // rewards and can announce it in chat.
        if (!wasDone && p.m_8193_()) System.out.println("[advancement] " + advancement.id());
        return true;
    }

    /** Met criteria by advancement id, for the player's saved data. */
    public CompoundTag save() {
        for (Map.Entry<ResourceLocation, AdvancementProgress> e : progress.entrySet()) {
            CompoundTag done = new CompoundTag();
            for (String criterion : e.getValue().met()) done.m_128379_(criterion, true);
            saved.m_128365_(e.getKey().toString(), done);
        }
        return saved;
    }

    public void load(CompoundTag tag) {
        saved = tag;
        progress.clear();
    }
}
