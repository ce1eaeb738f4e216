/*
 * Gives its own ParticleEffect copied from a shared MParticleEffect, so the copy can run
 * separately from the source. When the source reloads, a fresh copy is made from the source's
 * current state.
 */
package zenrelia.assets;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;

public class MDependentParticleEffect extends ManagedAssetFromMA<ParticleEffect, ParticleEffect> implements
        IMParticleEffect
{

    private final MParticleEffect source;
    private ParticleEffect pe;

    public MDependentParticleEffect(MParticleEffect source)
    {
        super(source);
        this.source = source;
        pe = new ParticleEffect(source.get());
        assert pe != null;
    }

    @Override
    protected void reload()
    {
        pe = new ParticleEffect(source.get());
        System.out.println("Reloaded DependentParticleEffect");
    }

    @Override
    protected ParticleEffect get_()
    {
        return pe;
    }

    @Override
    public void dispose()
    {
        pe.dispose();
    }
}
