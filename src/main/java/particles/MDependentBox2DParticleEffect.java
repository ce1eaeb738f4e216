/*
 * Builds a physics-aware particle effect from a managed source effect, using a shared Box2D world
 * and collision callback. The wrapped effect is created from the source's current value in the
 * constructor and again on each reload(). get_() returns whichever instance was built most
 * recently, and dispose() releases that one.
 */
package particles;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.physics.box2d.World;

import zenrelia.assets.IMParticleEffect;
import zenrelia.assets.MParticleEffect;
import zenrelia.assets.ManagedAssetFromMA;

public class MDependentBox2DParticleEffect extends ManagedAssetFromMA<MyParticleEffectBox2D, ParticleEffect> implements IMParticleEffect {
	private final MParticleEffect source;
	private MyParticleEffectBox2D pe;
	private final World world;
	private final CollideWithCallback cwc;
	public MDependentBox2DParticleEffect(CollideWithCallback cwc, World world, MParticleEffect source) {
		super(source);
		this.source = source;
		this.cwc = cwc;
		this.world = world;
		this.pe = new MyParticleEffectBox2D(world, cwc, source.get());
	}
	@Override
	protected void reload() {
		// Reads source.get() at the moment of reload, so the new effect uses whatever the source
		// holds now, with the same world and callback as before.
		this.pe = new MyParticleEffectBox2D(world, cwc, source.get());
		System.out.println("Reloaded DependentBox2DParticleEffect");
	}
	@Override
	protected MyParticleEffectBox2D get_() {
		return pe;
	}
	@Override
	public void dispose() {
		pe.dispose();
	}
}
