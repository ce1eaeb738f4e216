/*
 * Looks up a named region in a managed atlas and looks it up again after the atlas reloads. A
 * missing name is reported and replaced by the region returned from DU.getDebugTR(), both at
 * construction and on reload.
 */
package zenrelia.assets;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import zenrelia.draw.DU;

public class MTextureRegion extends ManagedAssetFromMA<TextureRegion, TextureAtlas> implements IMTextureRegion
{

    private final MTextureAtlas atlas;
    private final String entry;
    private TextureRegion tr;

    MTextureRegion(MTextureAtlas atlas, String entry)
    {
        super(atlas);
        this.atlas = atlas;
        this.entry = entry;

        tr = atlas.get().findRegion(entry);

        if (tr == null)
        {
            System.out.println("Region \"" + entry + "\" not found in atlas \"" + atlas.getName() + "\"");
            tr = DU.getDebugTR();
        }

    }

    @Override
    protected void reload()
    {
        // The region has to be found again by name, because the reloaded atlas is a new object and
        // the previous one was disposed.
        tr = atlas.get().findRegion(entry);

        if (tr != null)
        {
            System.out.println("Reloaded TextureRegion \"" + atlas.getName() + "/" + entry + "\"");
        }
        else
        {
            System.out.println("Couldn't reload region \"" + entry + "\" in atlas \"" + atlas.getName() + "\"");
            tr = DU.getDebugTR();
        }
    }

    @Override
    protected TextureRegion get_()
    {
        return tr;
    }

    @Override
    public void dispose()
    {
        tr = null;
    }
}
