/*
 * Holds a TextureAtlas read from <name>.atlas, while the unpacked image folder for that atlas is
 * watched as its source. On reload it disposes the old atlas, repacks the folder when any entry is
 * newer than the packed png, then reads the atlas file again. Only reload calls packTextures, so
 * the first load uses whatever has already been packed.
 */
package zenrelia.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import zenrelia.config.MGConfigStatic;
import zenrelia.general.FileUtils;

/**
 * Wraps {@link TextureAtlas}.
 */
public class MTextureAtlas extends ManagedAssetFromFile<TextureAtlas>
{
    private final String atlasName;
    private TextureAtlas atlas;

    /**
     * Package-private; TM creates the instances.
     */
    MTextureAtlas(String atlasName)
    {
        // The watched source is the unpacked folder path rather than the .atlas file.
        super(MGConfigStatic.getRelativeUnpackedPath() + atlasName);
        this.atlasName = atlasName;
        atlas = new TextureAtlas(FileUtils.internal(atlasName + ".atlas"));
    }

    @Override
    protected void reload()
    {
        atlas.dispose();
        packTextures(atlasName);
        atlas = new TextureAtlas(FileUtils.internal(atlasName + ".atlas"));
        System.out.println("Reloaded TextureAtlas \"" + atlasName + "\"");
    }

    @Override
    protected TextureAtlas get_()
    {
        return atlas;
    }
    
    private void packTextures(String atlas)
    {
        // Get input handle + date modified
        String inputDir = MGConfigStatic.getAbsoluteAssetsPath() + MGConfigStatic.getRelativeUnpackedPath() + atlas + "/";
        // Holds the newest modification time among the folder's entries; it stays 0 for an empty
        // folder, so no packing runs in that case.
        long lastModifiedInput = 0;
        FileHandle inputHandle = Gdx.files.absolute(inputDir);
        assert inputHandle.exists();
        for (FileHandle inner : inputHandle.list())
            if (inner.lastModified() > lastModifiedInput)
                lastModifiedInput = inner.lastModified();
            
        // Get output handle + date modified
        String outputDir = MGConfigStatic.getAbsoluteAssetsPath();
        FileHandle outputHandle = Gdx.files.absolute(outputDir + "/" + atlas + ".png");
        // This is 0 when the png does not exist, so any dated input then triggers packing.
        long lastModifiedOutput = outputHandle.lastModified();
        
        if (lastModifiedInput > lastModifiedOutput)
        {
            MGConfigStatic.processTexturePacker(inputDir, outputDir, atlas);
        }
        
        System.out.println("Packed atlas \"" + atlas + "\"");
    }

    @Override
    public void dispose()
    {
        atlas.dispose();
        atlas = null;
    }

    public String getName()
    {
        return atlasName;
    }

}
