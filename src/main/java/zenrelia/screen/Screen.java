/*
 * Base for one game state. update returns the screen to show next, and setup and cleanup do
 * nothing unless overridden.
 */
package zenrelia.screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class Screen {
	public abstract Screen update(SpriteBatch sb, float dt);
	public void setup(SpriteBatch sb) {}
	public void cleanup() {}
	public abstract void onResize(int w, int h);
}
