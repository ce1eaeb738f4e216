/*
 * Keeps static maps of managed atlases by name and of texture regions by an atlas/entry key, plus
 * plain unmanaged atlases that callers store here. loadAtlases must run before load, which hands
 * back one shared MTextureRegion per key and creates it on the first request. getAtlas returns a
 * stored atlas or creates and stores one on demand, so it also works before loadAtlases. dispose
 * releases the atlases, then the unmanaged atlases, then the regions, and empties every map.
 */
package zenrelia.assets;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * A class for managing assets such as texture atlases and regions.
 * 
 */
public class TM
{

    public static MTextureRegion load(String entryName)
    {
        // Short form for the entities atlas; e.g. load("ship") uses the key entities/ship.
        return load("entities", entryName);
    }

    public static MTextureRegion load(String atlasName, String entryName)
    {
        // This is checked only when assertions are enabled; without them, an unknown atlas still
        // fails below with a RuntimeException.
        assert atlasesLoaded;
        String key = atlasName + "/" + entryName;

        if (regions.containsKey(key))
            return regions.get(key);

        MTextureAtlas atlas = atlases.get(atlasName);

        if (atlas == null)
        {
            throw new RuntimeException("Atlas " + atlasName + " not found");
        }
        else
        {
            MTextureRegion tr = new MTextureRegion(atlas, entryName);
            regions.put(key, tr);
            return tr;
        }
    }

    private static final Map<String, MTextureRegion> regions = new HashMap<>();
    private static final Map<String, MTextureAtlas> atlases = new HashMap<>();
    private static boolean atlasesLoaded = false;

    public static void loadAtlases(List<String> atlasNames)
    {
        // Repeat calls do nothing until unloadAtlases resets the flag, so a second list passed
        // here is ignored.
        if (atlasesLoaded)
            return;

        for (String atlasName : atlasNames)
        {
            atlases.put(atlasName, new MTextureAtlas(atlasName));
        }
        atlasesLoaded = true;
    }

    private static void unloadAtlases()
    {
        // Returns early only when nothing is loaded or stored.
        if (!atlasesLoaded && atlases.isEmpty() && unmanagedAtlases.isEmpty())
            return;

        for (MTextureAtlas atlas : atlases.values())
        {
            atlas.dispose();
        }
        atlases.clear();
        unloadUnmanagedAtlases();
        atlasesLoaded = false;

    }

    public static void unloadUnmanagedAtlases()
    {
        for (TextureAtlas atlas : unmanagedAtlases.values())
        {
            atlas.dispose();
        }
        unmanagedAtlases.clear();
    }

    public static MTextureAtlas getAtlas(String name)
    {
        if (atlases.containsKey(name))
            return atlases.get(name);

        MTextureAtlas atlas = new MTextureAtlas(name);
        atlases.put(name, atlas);
        return atlas;
    }

    public static void dispose()
    {
        unloadAtlases();

        for (MTextureRegion r : regions.values())
        {
            r.dispose();
        }
        regions.clear();
    }

    private static final Map<String, TextureAtlas> unmanagedAtlases = new HashMap<>();

    // HACK: public and un-managed.
    public static boolean hasUnmanagedAtlas(String name)
    {
        return unmanagedAtlases.containsKey(name);
    }

    public static TextureAtlas getUnmanagedAtlas(String name)
    {
        return unmanagedAtlases.get(name);
    }

    public static void addUnmanagedAtlas(String name, TextureAtlas ta)
    {
        // A name that is already present is overwritten.
        unmanagedAtlases.put(name, ta);
    }

}
