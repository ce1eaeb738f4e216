package zenrelia.assets;

import com.badlogic.gdx.files.FileHandle;

import java.util.ArrayList;
import java.util.List;

import zenrelia.config.MGConfigStatic;
import zenrelia.general.FileUtils;

// Dependencies:
// 1) ManagedAssets it depends on
// 2) Files that need to be checked for updates
//
public abstract class ManagedAssetFrom<T> extends ManagedAsset<T>
{
    // MAs that this MA depends on
    private final List<ManagedAsset<?>> otherAssets = new ArrayList<>();
    // The source files, could be image files, atlas files, ini files etc.
    protected final List<SourceFile> sourceFiles = new ArrayList<>();
    

    /**
     * 
     * A class for associating files with dates so that we can hot reload assets
     * on desktop.
     * 
     */
    class SourceFile
    {
        final String filename;
        protected final FileHandle fh;
        private long lastModified;
        private long lastFileSize;

        public SourceFile(String filename)
        {
            this.filename = filename;
            fh = FileUtils.internal(filename);
            if (MGConfigStatic.isDebug())
            {
                // Outside debug mode the stamps stay 0 and needsUpdate always returns false.
                assert fh.exists();
                lastModified = fh.lastModified();
                lastFileSize = fh.length();
            }
        }

        public boolean needsUpdate()
        {
            if (!MGConfigStatic.isDebug())
                return false;

            long cur = fh.lastModified();
            long curFileSize = fh.length();

            // A size change also counts, which catches edits that keep the same timestamp. An
            // older timestamp with an unchanged size does not trigger a reload.
            if (cur > lastModified || lastFileSize != curFileSize)
            {
                return true;
            }

            return false;
        }

        public void update()
        {
            if (MGConfigStatic.isDebug())
            {
                lastModified = fh.lastModified();
                lastFileSize = fh.length();
            }
        }
    }

    /**
     * 
     * 
     * @param absoluteSourceFilenames - the files from which to obtain the contents of (the T asset) from.
     * @param otherAssets - all other ManagedAsset that this one is dependent on that could potentially change
     */
    public ManagedAssetFrom(List<String> absoluteSourceFilenames, List<ManagedAsset<?>> otherAssets)
    {
        // The dependency list is copied; later changes to the caller's list have no effect.
        this.otherAssets.addAll(otherAssets);
        for (String filename : absoluteSourceFilenames)
        {
            sourceFiles.add(new SourceFile(filename));
        }
    }

    protected final boolean needsUpdate()
    {
        // Check if other assets have been updated
        long maxLastUpdate = Long.MIN_VALUE;
        for (ManagedAsset<?> otherAsset : otherAssets)
        {
            // The dependency is checked first so its lastUpdate is current; this recurses down the
            // dependency chain.
            otherAsset.checkForUpdate();
            maxLastUpdate = Math.max(otherAsset.getLastUpdate(), maxLastUpdate);
        }

        // Check if any dependent file has been changed
        boolean sourceFilesUpdated = false;
        for (SourceFile sf : sourceFiles)
        {
            // Short-circuits once one file has changed. update() still restamps every file
            // afterwards.
            sourceFilesUpdated = sourceFilesUpdated || sf.needsUpdate();
        }
        // Also reloads when a dependency reloaded after this asset last did.
        if (sourceFilesUpdated || getLastUpdate() < maxLastUpdate)
        {
            return true;
        }

        return false;
    }

    /**
     * Restamping after reload keeps the same edit from triggering a second reload.
     */
    protected final void update()
    {
        // Change last modified date of source files to be current date
        for (SourceFile sf : sourceFiles)
            sf.update();
    }

}
