/*
 * Keeps a fixed catalogue of courier stories and chooses one to hand out. pick filters ALL by the
 * requested unofficial flag and by the night or other-dimension conditions, pickPersonal draws
 * from a separate PERSONAL pool, and byId turns a saved id back into a record. No text is held
 * here: title, line and receipt only build lang keys from the id, and profession turns the
 * recipient string into a villager profession through the built-in registry.
 */
package com.talvelix.hyperdrive.courier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.VillagerProfession;

/**
 * 配達の話の一覧。文章は lang キー hyperdrive.story.&lt;id&gt;.* で引く。
 */
public final class Stories {
    private Stories() {}

    /**
     * ANY stories are always candidates, while NIGHT and OTHER_DIMENSION ones count only when pick
     * is told that condition holds.
     */
    public enum When { ANY, NIGHT, OTHER_DIMENSION }

    /**
     * recipient is a resource location string, or empty when any villager may receive the
     * delivery; unofficial splits the stories into two pools that pick never mixes.
     */
    public record Story(String id,int lines,When when,String recipient,boolean unofficial) {}

    /** 最初の配達の話。一覧からは選ばれず、id で引く。 */
    public static final Story TUTORIAL = new Story("first_run", 3, When.ANY, "hyperdrive:freight_broker", false);

    /**
     * Order matters here, because byId falls back to the first entry, so an unknown or null id
     * becomes medicine.
     */
    private static final List<Story> ALL = List.of(
        new Story("medicine", 3, When.ANY, "cleric", false),
        new Story("letter", 3, When.ANY, "librarian", false),
        new Story("seeds", 2, When.ANY, "farmer", false),
        new Story("heirloom", 3, When.ANY, "", false),
        new Story("bell", 2, When.ANY, "weaponsmith", false),
        new Story("salvage", 3, When.ANY, "toolsmith", true),
        new Story("coolant", 2, When.ANY, "armorer", false),
        new Story("unmarked", 3, When.ANY, "", true),
        new Story("debt", 3, When.NIGHT, "", true),
        new Story("contraband", 2, When.ANY, "", true),
        new Story("ash", 2, When.OTHER_DIMENSION, "", false),
        new Story("survey", 3, When.OTHER_DIMENSION, "cartographer", false),
        new Story("apprentice", 3, When.ANY, "toolsmith", false),
        new Story("ledger", 2, When.ANY, "librarian", false),
        new Story("starter", 3, When.ANY, "farmer", false),
        new Story("relic", 2, When.ANY, "cleric", false),
        new Story("lantern", 2, When.NIGHT, "", false),
        new Story("witness", 3, When.ANY, "", true),
        new Story("blueprint", 2, When.ANY, "cartographer", true),
        new Story("payoff", 3, When.NIGHT, "", true)
    );

    /**
     * 今の状況に合う話を選ぶ。夜や別次元に限る話は条件が合うときだけ候補になり、
     * 候補がなければ ANY の話から選ぶ。
     */
    public static Story pick(RandomSource random, boolean night, boolean otherDimension, boolean unofficial) {
        List<Story> fits = new ArrayList<>();
        for (Story s : ALL) {
            // The flag must match exactly. Example: with night true, otherDimension false and
            // unofficial true, this leaves salvage, unmarked, debt, contraband, witness, blueprint
            // and payoff as seven candidates; by day only the five ANY ones remain.
            if (s.unofficial() != unofficial) continue;
            if (s.when() == When.ANY || (s.when() == When.NIGHT && night) || (s.when() == When.OTHER_DIMENSION && otherDimension)) fits.add(s);
        }
        if (fits.isEmpty()) {
            for (Story s : ALL) if (s.unofficial() == unofficial && s.when() == When.ANY) fits.add(s);
        }
        return fits.get(random.m_188503_(fits.size()));
    }

    private static final List<Story> PERSONAL = List.of(
        new Story("favour", 3, When.ANY, "", true),
        new Story("brother", 3, When.ANY, "", true),
        new Story("quiet", 2, When.NIGHT, "", true),
        new Story("keepsake", 3, When.ANY, "", true)
    );

    /** 個人指名の話。受取人の職業は決めない */
    public static Story pickPersonal(RandomSource random) {
        // When is ignored here, so quiet can be chosen by day.
        return PERSONAL.get(random.m_188503_(PERSONAL.size()));
    }

    /** id から話を引く。知らない id は一覧の先頭を返す */
    public static Story byId(String id) {
        if (TUTORIAL.id().equals(id)) return TUTORIAL;
        for (Story s : PERSONAL) if (s.id().equals(id)) return s;
        for (Story s : ALL) if (s.id().equals(id)) return s;
        return ALL.get(0);
    }

    /**
     * Example: line("ash", 2) gives hyperdrive.story.ash.line2.
     */
    public static String title(String id) { return "hyperdrive.story." + id + ".title"; }
    public static String line(String id, int i) { return "hyperdrive.story." + id + ".line" + i; }

    /** 受取人の職業。recipient が空なら null(誰でも構わない) */
    public static VillagerProfession profession(Story s) {
        if (s.recipient().isEmpty()) return null;
        // Plain names such as cleric get the minecraft namespace from ResourceLocation, while
        // TUTORIAL's recipient names its own namespace.
        return BuiltInRegistries.f_256735_.m_7745_(
            new ResourceLocation(s.recipient()));
    }

    /** 差出し人の返事の lang キー */
    public static String receipt(String id) { return "hyperdrive.story." + id + ".receipt"; }
}
