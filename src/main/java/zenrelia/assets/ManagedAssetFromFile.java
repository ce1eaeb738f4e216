package zenrelia.assets;

import java.util.ArrayList;

/**
 * 
 * A managed asset loaded from a single source file.
 * 
 */
public abstract class ManagedAssetFromFile<T> extends ManagedAssetFrom<T>
{

    /**
     * One file and no dependent assets; the name is passed unchanged to SourceFile.
     */
    public ManagedAssetFromFile(final String sourceFilename)
    {
        super(new ArrayList<String>()
        {
            private static final long serialVersionUID = 1L;

            {
                add(sourceFilename);
            }
        }, new ArrayList<ManagedAsset<?>>());
    }
}
