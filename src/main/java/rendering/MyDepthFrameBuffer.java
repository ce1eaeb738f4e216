/*
 * Off-screen framebuffer whose only attachment is a depth texture, built as soon as it is
 * constructed, so a GL30 context must already exist. begin() binds it and sizes the viewport to
 * the texture, and end() binds the default framebuffer again and restores a screen-sized viewport.
 * Through the IFrameBuffer methods, the depth texture is handed out as if it were the colour
 * texture, so callers can sample depth from it.
 */
package rendering;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.glutils.GLOnlyTextureData;
import com.badlogic.gdx.utils.Disposable;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class MyDepthFrameBuffer implements Disposable, IFrameBuffer {
	protected Texture depthTexture;
	private int framebufferHandle;
	private int depthbufferHandle;

	protected final int width;
	protected final int height;
	protected final Format format;
	
	public MyDepthFrameBuffer(Format format, int width, int height) {
		this.width = width;
		this.height = height;
		this.format = format;
		build();
	}
	/**
	 * Allocates a 24-bit depth texture with no pixel data. Nearest filtering makes each sample
	 * read one stored depth value without blending, and clamping makes lookups outside 0..1 return
	 * edge texels. Subclasses can override this method together with disposeDepthTexture.
	 */
	protected Texture createDepthTexture() {
		GLOnlyTextureData data = new GLOnlyTextureData(width, height, 0, GL30.GL_DEPTH_COMPONENT24, GL20.GL_DEPTH_COMPONENT, GL20.GL_UNSIGNED_INT);
		
		Texture result = new Texture(data);
		result.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		result.setWrap(TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
		return result;
	}
	protected void disposeDepthTexture(Texture depthTexture) {
		depthTexture.dispose();
	}
	
	private void build() {
		GL30 gl = Gdx.gl30;
		
		this.depthTexture = createDepthTexture();
		//framebuffer
		this.framebufferHandle = gl.glGenFramebuffer();
		//depthbuffer
		this.depthbufferHandle = gl.glGenRenderbuffer();
		gl.glBindTexture(GL20.GL_TEXTURE_2D, depthTexture.getTextureObjectHandle());
		gl.glBindRenderbuffer(GL30.GL_RENDERBUFFER, depthbufferHandle);
		gl.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL20.GL_DEPTH_COMPONENT16, depthTexture.getWidth(), depthTexture.getHeight());
		
		gl.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebufferHandle);
		// Attaches mip level 0 of the depth texture as the framebuffer's depth attachment.
		gl.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_TEXTURE_2D, depthTexture.getTextureObjectHandle(), 0);
		// With no colour attachment, draw and read buffers are set to GL_NONE so the framebuffer
		// can pass the completeness check. glDrawBuffers reads its list from native memory, so the
		// buffer is direct: 4 bytes hold one int.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4);
		IntBuffer intBuffer = byteBuffer.asIntBuffer();
		intBuffer.put(0, GL30.GL_NONE);
		gl.glDrawBuffers(1, intBuffer);
		gl.glReadBuffer(GL30.GL_NONE);
		// Unbinds the renderbuffer and texture, then checks status while the framebuffer is still
		// bound, and only after that returns to the default framebuffer.
		gl.glBindRenderbuffer(GL30.GL_RENDERBUFFER, 0);
		gl.glBindTexture(GL20.GL_TEXTURE_2D, 0);
		int result = gl.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
		gl.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
		// On failure, all three GL objects are deleted before throwing. The error message is
		// chosen from the known incomplete-status codes, and any other code is reported by its
		// number.
		if (result != GL30.GL_FRAMEBUFFER_COMPLETE) 
		{
			disposeDepthTexture(depthTexture);
			gl.glDeleteRenderbuffer(depthbufferHandle);
			gl.glDeleteFramebuffer(framebufferHandle);

			if (result == GL30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT)
				throw new IllegalStateException("frame buffer couldn't be constructed: incomplete attachment");
			if (result == GL30.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS)
				throw new IllegalStateException("frame buffer couldn't be constructed: incomplete dimensions");
			if (result == GL30.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT)
				throw new IllegalStateException("frame buffer couldn't be constructed: missing attachment");
			if (result == GL30.GL_FRAMEBUFFER_UNSUPPORTED)
				throw new IllegalStateException("frame buffer couldn't be constructed: unsupported combination of formats");
			throw new IllegalStateException("frame buffer couldn't be constructed: unknown error " + result);
		}
	}

	/**
	 * Deletes the same three objects that build() created, so the buffer cannot be used after
	 * this.
	 */
	@Override
	public void dispose () {
		GL20 gl = Gdx.gl20;

		disposeDepthTexture(depthTexture);
		gl.glDeleteRenderbuffer(depthbufferHandle);
		gl.glDeleteFramebuffer(framebufferHandle);
	}
	
	public void bind()
	{
		Gdx.gl20.glBindFramebuffer(GL20.GL_FRAMEBUFFER, framebufferHandle);
	}
	
	/** Makes the frame buffer current so everything gets drawn to it. */
	@Override
	public void begin () {
		bind();
		setFrameBufferViewport();
	}
	
	/**
	 * The viewport matches the texture size, so drawing covers the whole depth map whatever the
	 * window size.
	 */
	protected void setFrameBufferViewport()
	{
		Gdx.gl20.glViewport(0, 0, depthTexture.getWidth(), depthTexture.getHeight());
	}

	@Override
	public void end () {
		// Uses back-buffer pixel dimensions, which can differ from the logical window size on
		// high-density displays.
		end(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
	}
	
	@Override
	public Texture getColorBufferTexture()
	{
		return depthTexture;
	}

	/** Unbinds the framebuffer, all drawing will be performed to the normal framebuffer from here on. */
	public void end (int x, int y, int width, int height) {
		// Binding handle 0 returns drawing to the default framebuffer.
		Gdx.gl20.glBindFramebuffer(GL20.GL_FRAMEBUFFER, 0);
		Gdx.gl20.glViewport(x, y, width, height);
	}
}
