package zenrelia.assets;

/**
 * 
 * Super class for managed assets that are derived from another managed asset.
 * 
 */
public abstract class ManagedAssetFromMA<T, OtherT> extends ManagedAsset<T>
{

    private final ManagedAsset<OtherT> otherAsset;

    public ManagedAssetFromMA(ManagedAsset<OtherT> otherAsset)
    {
        this.otherAsset = otherAsset;
    }

    protected final boolean needsUpdate()
    {
        // The source is refreshed first. This asset reloads whenever the source reloaded more
        // recently than it did.
        otherAsset.checkForUpdate();
        if (getLastUpdate() < otherAsset.getLastUpdate())
        {
            return true;
        }

        return false;
    }

    /**
     * There are no files to restamp; lastUpdate in ManagedAsset is the only record.
     */
    protected final void update()
    {

    }
}
