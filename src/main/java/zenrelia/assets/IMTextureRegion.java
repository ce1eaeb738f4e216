/*
 * Common view over managed texture regions, both atlas entries and cut sub-regions.
 */
package zenrelia.assets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public interface IMTextureRegion
{
    public TextureRegion get();
}
