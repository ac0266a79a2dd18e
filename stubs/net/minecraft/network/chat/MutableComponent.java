// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.MutableComponent (host): a literal or translatable text with styles and appended siblings.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;

import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    @Nullable
    private final String text;
    @Nullable
    private final String key;
    private final Object[] args;
    private final EnumSet<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /**
     * Adds the format to a set, so RED then BLUE keeps both and RESET is just stored; the game's
     * withStyle replaces the colour and RESET clears the style.
     */
    public MutableComponent m_130940_(ChatFormatting format) {
        style.add(format);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : translate());
        for (Component c : siblings) out.append(c.getString());
        return out.toString();
    }

    private String translate() {
        String format = Lang.TABLE.get(key);
        if (format == null) return key;
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(format);
        int next = 0, end = 0;
        while (m.find()) {
            out.append(format, end, m.start());
            end = m.end();
            if (m.group(2).equals("%")) {
                out.append('%');
            } else if (m.group(2).equals("s")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // An index out of range gives the text "null" here, whereas the game rejects the
                // whole format and shows the translation string unformatted.
                Object arg = i >= 0 && i < args.length ? args[i] : null;
                out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            } else {
                // Any other specifier, such as %d, is copied as written, whereas the game treats
                // it as an error and shows the translation string unformatted.
                out.append(m.group());
            }
        }
        return out.append(format.substring(end)).toString();
    }

    /** Stand-in helper for FriendlyByteBuf: writes this component (text or key, arguments, styles, siblings). */
    public void write(FriendlyByteBuf buf) {
        buf.writeBoolean(key != null);
        buf.m_130070_(key != null ? key : text);
        buf.m_130130_(args.length);
        for (Object arg : args) {
            buf.writeBoolean(arg instanceof Component);
            if (arg instanceof Component c) of(c).write(buf);
            else buf.m_130070_(String.valueOf(arg));
        }
        buf.m_130130_(style.size());
        for (ChatFormatting f : style) buf.m_130068_(f);
        buf.m_130130_(siblings.size());
        for (Component c : siblings) of(c).write(buf);
    }

    /** Stand-in helper for FriendlyByteBuf: reads a component written by {@link #write}. */
    public static MutableComponent read(FriendlyByteBuf buf) {
        boolean translatable = buf.readBoolean();
        String s = buf.m_130277_();
        Object[] args = new Object[buf.m_130242_()];
        for (int i = 0; i < args.length; i++) args[i] = buf.readBoolean() ? read(buf) : buf.m_130277_();
        MutableComponent c = translatable ? new MutableComponent(null, s, args) : new MutableComponent(s, null, args);
        for (int n = buf.m_130242_(); n > 0; n--) c.style.add(buf.m_130066_(ChatFormatting.class));
        for (int n = buf.m_130242_(); n > 0; n--) c.siblings.add(read(buf));
        return c;
    }

    private static MutableComponent of(Component c) {
        return c instanceof MutableComponent m ? m : Component.m_237113_(c.getString());
    }

    @Override
    public String toString() {
        // Gives the plain text, whereas the game's toString prints a debug form of the contents,
        // style and siblings.
        return getString();
    }

    /** The en_us translations of every namespace on the classpath, loaded once. */
    private static final class Lang {
        static final Map<String, String> TABLE = load();

        private static Map<String, String> load() {
            Map<String, String> table = new HashMap<>();
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                Enumeration<URL> roots = (loader != null ? loader : Lang.class.getClassLoader()).getResources("assets");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    if ("file".equals(root.getProtocol())) {
                        try (Stream<Path> spaces = Files.list(Path.of(root.toURI()))) {
                            for (Path ns : spaces.toList()) {
                                Path file = ns.resolve("lang/en_us.json");
                                if (Files.isRegularFile(file)) read(Files.newInputStream(file), table);
                            }
                        }
                    } else if (root.openConnection() instanceof JarURLConnection jar) {
                        JarFile jf = jar.getJarFile();
                        for (JarEntry e : jf.stream().toList()) {
                            if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) read(jf.getInputStream(e), table);
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (java.net.URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            return table;
        }

        private static void read(InputStream in, Map<String, String> table) throws IOException {
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                    table.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }
}
