// Stand-in for Forge 1.20.1 net.minecraftforge.fml.ModList (host): the mods of every META-INF/mods.toml on the classpath.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills itself on first get() by regex-matching modId and version lines in each classpath
 * META-INF/mods.toml, with version defaulting to 0; in Forge, the mod loader builds ModList from
 * parsed mod files.
 */
public class ModList {
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern VERSION = Pattern.compile("(?m)^\\s*version\\s*=\\s*\"([^\"]*)\"");
    private static ModList instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
        try {
            for (URL url : Collections.list(ModList.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    String[] sections = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\[\\[mods]]");
                    for (int i = 1; i < sections.length; i++) {
                        String section = sections[i].split("\n\\s*\\[")[0];
                        Matcher id = MOD_ID.matcher(section);
                        Matcher version = VERSION.matcher(section);
                        if (id.find()) add(id.group(1), version.find() ? version.group(1) : "0");
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized ModList get() {
        if (instance == null) instance = new ModList();
        return instance;
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    /** Adds a mod that the launcher provides beside those of the mods.toml files. */
    public void add(String modId, String version) {
        mods.put(modId, new ModContainer(version));
    }
}
