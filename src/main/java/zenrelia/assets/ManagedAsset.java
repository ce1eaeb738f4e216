package zenrelia.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * 
 * Super class for all managed assets.
 * 
 */
public abstract class ManagedAsset<T> implements Disposable
{
    /**
     * Both start at construction time. Dependents compare lastUpdate against their own to decide
     * whether to reload.
     */
    private long lastCheck = TimeUtils.millis();
    private long lastUpdate = TimeUtils.millis();

    // Package-private: only managed assets inside this package extend it
    ManagedAsset()
    {}

    /** Method for determining whether the managed asset needs to be updated. */
    protected abstract boolean needsUpdate();

    /** This method is called after the managed asset has been reloaded. */
    protected abstract void update();

    /**
     * 
     * This method is supposed to reload the managed asset's source files. <br>
     * The {@link #update()} method will be called right after this one.
     */
    protected abstract void reload();

    /**
     * 
     * Reloads this asset if it needs to be, checking at most once per second.
     */
    final void checkForUpdate()
    {
        // don't hotreload when playing on Android
        if (Gdx.app.getType() != Application.ApplicationType.Desktop)
            return;
        
        // if time elapsed is > 1sec
        if (lastCheck < TimeUtils.millis() - 1000)
        {
            // Checks happen only on desktop and at most once per second.
            if (needsUpdate())
            {
                // reload must come before update, so file stamps are recorded after the new
                // contents have been read.
                reload();
                update();
                lastUpdate = TimeUtils.millis();
            }

            // Set even when nothing was reloaded, so the one-second throttle always applies.
            lastCheck = TimeUtils.millis();
        }
    }

    public final T get()
    {
        // A reload may replace the returned object, so call get() on each use rather than keeping
        // the result.
        checkForUpdate();
        return get_();
    }

    long getLastUpdate()
    {
        return lastUpdate;
    }

    /** Returns this asset. This is what children will implement. */
    protected abstract T get_();
}
