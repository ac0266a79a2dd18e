// Stand-in for Minecraft 1.20.1 net.minecraft.advancements.AdvancementProgress (host): the criteria of one advancement a player has met.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> met = new HashSet<>();

    public AdvancementProgress(Advancement advancement) { this.advancement = advancement; }

    /** Done once every criterion is met. */
    public boolean m_8193_() { return met.containsAll(advancement.criteria()); }

    /** Marks a criterion met; false when it is unknown or was met already. */
    public boolean grant(String criterion) { return advancement.criteria().contains(criterion) && met.add(criterion); }

    public Set<String> met() { return met; }
}
