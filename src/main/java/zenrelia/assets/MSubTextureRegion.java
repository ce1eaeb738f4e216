/*
 * Cuts a fixed pixel rectangle out of a managed texture region. It keeps x, y, w and h so that the
 * same rectangle can be cut again from the source's current region whenever the source reloads.
 */
package zenrelia.assets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class MSubTextureRegion extends ManagedAssetFromMA<TextureRegion, TextureRegion> implements IMTextureRegion
{

    private final MTextureRegion source;
    private TextureRegion tr;
    private final int x;
    private final int y;
    private final int w;
    private final int h;

    public MSubTextureRegion(MTextureRegion source, int x, int y, int w, int h)
    {
        super(source);
        this.source = source;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        // Coordinates are relative to the source region; e.g. (0, 0, 16, 16) is its top-left 16x16
        // corner.
        tr = new TextureRegion(source.get(), x, y, w, h);
        assert tr != null;
    }

    @Override
    protected void reload()
    {
        tr = new TextureRegion(source.get(), x, y, w, h);
        System.out.println("Reloaded SubTextureRegion");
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
