// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.storage.DimensionDataStorage (host): a level's saved data by name, kept in <folder>/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    /** Files read from disk whose data nobody has asked for yet. */
    private final Map<String, CompoundTag> unread = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData known = cache.get(name);
        if (known != null) return (T) known;
        CompoundTag file = unread.remove(name);
        T data = file != null ? load.apply(file.m_128469_("data")) : create.get();
        cache.put(name, data);
        return data;
    }

    /** Stand-in helper: writes every dirty data to {@code folder}/<name>.dat and clears its dirty mark. */
    public void save(Path folder) {
        try {
            Files.createDirectories(folder);
            for (Map.Entry<String, SavedData> e : cache.entrySet()) {
                if (!e.getValue().isDirty()) continue;
                CompoundTag file = new CompoundTag();
                file.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
                file.m_128405_("DataVersion", 3465);
                try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(folder.resolve(e.getKey() + ".dat")))) {
                    file.write(out);
                }
                e.getValue().setDirty(false);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Stand-in helper: forgets what is held and reads the .dat files of {@code folder}; each is loaded when first asked for. */
    public void load(Path folder) {
        cache.clear();
        unread.clear();
        if (!Files.isDirectory(folder)) return;
        try (Stream<Path> files = Files.list(folder)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String name = f.getFileName().toString();
                if (!name.endsWith(".dat")) continue;
                try (DataInputStream in = new DataInputStream(Files.newInputStream(f))) {
                    unread.put(name.substring(0, name.length() - 4), CompoundTag.read(in));
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
