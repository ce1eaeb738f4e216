/*
 * Keeps one shared MBitmapFont per font file and size in a static map that is filled lazily on the
 * first get call. load registers a fixed set of fonts, some with a padding and a character string,
 * and those strings are first reduced to distinct characters. get looks a font up by a name_size
 * key and returns null for a pair that was never registered. unload disposes every font, empties
 * the map and clears the flag, so the next get builds the whole set again.
 */
package zenrelia.assets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Flyweight bitmap fonts factory
 */
public class MBitmapFontCache {
    /**
     * Set by get after load runs and cleared by unload, so the set is built once per load cycle.
     */
    private static boolean loaded = false;

    private static String createKey(String ff, int size) {
        // Example: ("arial.ttf", 18) gives the key "arial.ttf_18".
        return ff + "_" + String.valueOf(size);
    }

    private static Map<String, MBitmapFont> cache = new HashMap<String, MBitmapFont>();

    private static void load() {
        // @formatter:off
        String inGameNumberChars = "go> 0123456789X";
        add("outrun_future.ttf", 80, 40, inGameNumberChars);
        add("outrun_future.ttf", 40, 20, inGameNumberChars);
        add("outrun_future.ttf", 91, 80, "wave IVX");

        String HUDContent = "bstime: 0123456789-";
        add("orbitron_bold.ttf", 60, 10, HUDContent);

        String MMContent = "Left Right Middle Up Down MB tocontinueplanetrestartg";
        add("orbitron_bold.ttf", 22, 10, MMContent);

        String miscHUDContent = "Combo meter:0123456789The floor is lava!One handed";
        add("orbitron_bold.ttf", 16, 4, miscHUDContent);

        String TTContent = "death count:0123456789";
        add("orbitron_bold.ttf", 30, 10, TTContent);

        add("TNR_italic.ttf", 70);
        add("TNR_italic.ttf", 46);

        add("arial.ttf", 18);
        // @formatter:on

    }

    private static void add(String name, int size) {
        cache.put(createKey(name, size), new MBitmapFont(name, size));
    }

    /**
     * Returns each character of s once.
     */
    private static String uniqueChars(String s) {
        HashSet<Character> hash = new HashSet<>();
        // The result follows HashSet iteration order rather than input order; e.g. "wave IVX"
        // keeps all eight of its characters, while longer strings lose their repeated letters.
        for (int i = 0; i < s.length(); i++)
            hash.add(s.charAt(i));
        String res = "";
        for (Character c : hash)
            res += c;
        return res;
    }

    private static void add(String name, int size, int padding, String characters) {
        String distinct = uniqueChars(characters);
        cache.put(createKey(name, size), new MBitmapFont(name, size, padding, distinct));
    }

    /** Disposes all cached fonts and clears the cache */
    public static void unload() {
        for (MBitmapFont f : cache.values()) {
            f.dispose();
        }
        cache.clear();
        loaded = false;
    }

    /**
     * 
     * @param name
     * @param size
     * @return the cached font, or null if none was registered for name and size
     */
    public static MBitmapFont get(String name, int size) {
        if (!loaded) {
            load();
            loaded = true;
        }
        String key = createKey(name, size);
        return cache.get(key);
    }

}
