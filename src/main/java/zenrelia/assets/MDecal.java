/*
 * Wraps a Decal built from a managed texture region; when that region reloads, the same Decal is
 * pointed at the new region rather than being recreated.
 */
package zenrelia.assets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;

public class MDecal extends ManagedAssetFromMA<Decal, TextureRegion>{
	
	private final MTextureRegion source;

	private Decal d;

	public MDecal(MTextureRegion source) {
		super(source);
		this.source = source;
		d = Decal.newDecal(source.get(), true);
	}

	@Override
	protected void reload() {
		d.setTextureRegion(source.get());
		System.out.println("Reloaded Decal");
	}

	@Override
	protected Decal get_() {
		return d;
	}
	
	@Override
	public void dispose() {
		d = null;
	}
}
