// Stand-in for Minecraft's Language (host): the en_us texts of every assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Texts load once, on the first lookup, and only from en_us files, whatever language is chosen,
 * unlike Minecraft, which loads the selected language.
 */
public class Language {
    private static Map<String, String> texts;

    public static synchronized String getOrDefault(String key) {
        if (texts == null) texts = load();
        return texts.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        Map<String, String> all = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                FileSystem zip = "jar".equals(uri.getScheme())
                    ? FileSystems.newFileSystem(uri, Collections.emptyMap()) : null;
                try (Stream<Path> namespaces = Files.list(Path.of(uri))) {
                    for (Path ns : (Iterable<Path>) namespaces::iterator) {
                        Path file = ns.resolve("lang").resolve("en_us.json");
                        if (!Files.exists(file)) continue;
                        JsonObject json = new Gson().fromJson(Files.readString(file), JsonObject.class);
                        json.entrySet().forEach(e -> all.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
                if (zip != null) zip.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("lang files could not be read", e);
        }
        return all;
    }

    /** Minecraft's %s, %1$s and %% in a translation; a malformed pattern is shown as it is. */
    public static String format(String pattern, Object... args) {
        // A bad pattern comes back as it is, where Minecraft's I18n.get prefixes it with "Format
        // error: ".
        try {
            return String.format(pattern, args);
        } catch (RuntimeException e) {
            return pattern;
        }
    }
}
