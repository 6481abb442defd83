// Stand-in for Minecraft's I18n (host): translations from the lang files on the classpath.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class I18n {
    public static String get(String key, Object... args) {
        return Language.format(Language.getOrDefault(key), args);
    }
}
