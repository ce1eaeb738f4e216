/*
 * Lets callers fetch a ParticleEffect without knowing how it is produced.
 */
package zenrelia.assets;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;

public interface IMParticleEffect
{
    public ParticleEffect get();
}
