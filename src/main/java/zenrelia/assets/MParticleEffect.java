/*
 * Loads particles/<name>.particle with its images taken from the entities atlas, and loads it
 * again in place when that file or the atlas changes.
 */
package zenrelia.assets;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;

import java.util.ArrayList;

public class MParticleEffect extends ManagedAssetFrom<ParticleEffect>
{

    private final ParticleEffect pe = new ParticleEffect();

    public MParticleEffect(final String filename)
    {
        super(new ArrayList<String>()
        {
            {
                add("particles/" + filename + ".particle");
            }
        }, new ArrayList<ManagedAsset<?>>()
        {
            {
                add(TM.getAtlas("entities"));
            }
        });
        // Loading has to come after super, because sourceFiles is filled by the base constructor.
        pe.load(sourceFiles.get(0).fh, TM.getAtlas("entities").get());
    }

    @Override
    public void dispose()
    {
        pe.dispose();
    }

    @Override
    protected void reload()
    {
        pe.load(sourceFiles.get(0).fh, TM.getAtlas("entities").get());
    }

    @Override
    protected ParticleEffect get_()
    {
        return pe;
    }
}
