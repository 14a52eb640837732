// Stand-in for the game: literal or translated text. Keys resolve through
// assets/<namespace>/lang/en_us.json on the classpath, for each dot-separated part of the key.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Component {
    private static final Map<String, Map<String, String>> LANGUAGES = new ConcurrentHashMap<>();
    private final String literal;
    private final String key;
    private final Object[] args;

    private Component(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public String getString() {
        if (literal != null) {
            return literal;
        }
        // The game merges every loaded namespace's language file. Here only the files named by
        // minecraft or by a part of the key are searched, so a key stored under any other
        // namespace shows as the raw key.
        String template = Arrays.stream(("minecraft." + key).split("\\."))
                .map(namespace -> LANGUAGES.computeIfAbsent(namespace, Component::load).get(key))
                .filter(text -> text != null)
                .findFirst()
                .orElse(key);
        Object[] texts = Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray();
        try {
            return String.format(template, texts);
        } catch (IllegalFormatException exception) {
            return template;
        }
    }

    private static Map<String, String> load(String namespace) {
        try (InputStream stream = Component.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            return stream == null ? Map.of() : new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() { }.getType());
        } catch (java.io.IOException exception) {
            return Map.of();
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
