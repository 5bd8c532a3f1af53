// Stand-in for Minecraft's Component: literal or translated text with a style. Translations come
// from assets/<modId>/lang/en_us.json of each mod whose META-INF/neoforge.mods.toml is on the classpath.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Component {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static Map<String, String> language;

    private final String text;
    private final boolean translatable;
    private final Object[] args;
    private final Style style;

    private Component(String text, boolean translatable, Object[] args, Style style) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
        this.style = style;
    }

    public static Component literal(String text) {
        return new Component(text, false, new Object[0], Style.EMPTY);
    }

    public static Component empty() {
        return literal("");
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, true, args, Style.EMPTY);
    }

    public Component copy() {
        return new Component(text, translatable, args, style);
    }

    /**
     * Returns a new component and leaves this one unchanged. The game's MutableComponent.withStyle
     * changes itself instead, so an ignored result does nothing here.
     */
    public Component withStyle(UnaryOperator<Style> change) {
        return new Component(text, translatable, args, change.apply(style));
    }

    public Component withColor(int color) {
        return withStyle(style -> style.withColor(color));
    }

    public Style getStyle() {
        return style;
    }

    public String getString() {
        if (!translatable) {
            return text;
        }
        Object[] filled = Arrays.stream(args).map(arg -> arg instanceof Component c ? c.getString() : String.valueOf(arg)).toArray();
        return String.format(Locale.ROOT, language().getOrDefault(text, text), filled);
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            ClassLoader loader = Component.class.getClassLoader();
            try {
                // Only en_us files of mods on the classpath load, so keys from the game's own
                // language files come back untranslated.
                for (URL modsToml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                    Matcher modId = MOD_ID.matcher(read(modsToml));
                    while (modId.find()) {
                        URL lang = loader.getResource("assets/" + modId.group(1) + "/lang/en_us.json");
                        if (lang != null) {
                            JsonParser.parseString(read(lang)).getAsJsonObject().entrySet()
                                    .forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return language;
    }

    private static String read(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
