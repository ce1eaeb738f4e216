/*
 * Compiles a shader from shaders/<name>.vert and shaders/<name>.frag and rebuilds it whenever
 * either file changes. A failed build leaves the last working program in place, so saving a broken
 * shader prints the compile log instead of replacing the program in use.
 */
package zenrelia.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.util.ArrayList;

public class MShaderProgram extends ManagedAssetFrom<ShaderProgram>
{

    private ShaderProgram shader;
    private final String filename;

    public MShaderProgram(final String filenameVertexFragment)
    {
        // One name serves both stages; e.g. "blur" reads blur.vert and blur.frag.
        this(filenameVertexFragment, filenameVertexFragment);
    }

    public MShaderProgram(final String filenameVertex, final String filenameFragment)
    {
        super(new ArrayList<String>()
        {
            private static final long serialVersionUID = 1L;

            {
                add("shaders/" + filenameVertex + ".vert");
                add("shaders/" + filenameFragment + ".frag");
            }
        }, new ArrayList<ManagedAsset<?>>()
        {
            private static final long serialVersionUID = 1L;
        });
        // Kept only to name the shader in failure messages.
        this.filename = filenameFragment;
        buildShader();
    }

    @Override
    protected void reload()
    {
        buildShader();
        System.out.println("Reloaded ShaderProgram");
    }

    private void buildShader()
    {
        FileHandle hfVertex = sourceFiles.get(0).fh;
        FileHandle hfFragment = sourceFiles.get(1).fh;

        ShaderProgram newShader = new ShaderProgram(hfVertex.readString(), hfFragment.readString());

        // On failure the new program is disposed and shader stays as it was; if this happens on
        // the first build, shader stays null and get returns null.
        if (!newShader.isCompiled())
        {
            System.out.println("!!! Shader " + filename + " didn't compile! Reason: ");
            System.out.println(newShader.getLog());
            newShader.dispose();
        }
        else
        {
            if (shader != null)
            {
                shader.dispose();
            }
            shader = newShader;
        }
    }

    @Override
    protected ShaderProgram get_()
    {
        return shader;
    }

    @Override
    public void dispose()
    {
        if (shader != null)
        {
            shader.dispose();
        }
    }
}
