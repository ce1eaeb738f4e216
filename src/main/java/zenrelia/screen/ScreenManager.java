/*
 * Runs a chain of screens. init stores the first screen, and the first update sets it up. On each
 * update the current screen names its successor, and a change cleans up the old screen before
 * setting up the new one. update returns true only once a screen returns null.
 */
package zenrelia.screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class ScreenManager {
	private Screen initialScreen = null;
	private Screen screen = null;
	private boolean isInitialized = false;
	public void init(Screen initialScreen) {
		assert !isInitialized;
		assert initialScreen != null;
		this.initialScreen = initialScreen;
		isInitialized = true;
	}
	public boolean update(SpriteBatch sb, float dt) {
		assert isInitialized;
		if(initialScreen != null) {
			screen = initialScreen;
			screen.setup(sb);
			initialScreen = null;
		}
		if(screen != null) {
			try {
				Screen tmp = screen.update(sb, dt);
				// Returning the same instance keeps the screen running without cleanup or setup.
				if(tmp == screen) return false;
				screen.cleanup();
				screen = tmp;
				if(screen != null) {
					screen.setup(sb);
					return false;
				}
			} catch (Error e) {e.printStackTrace();return false;}
			catch (Exception e) {e.printStackTrace();return false;}
			// Reached only when the successor is null, which tells the caller the chain has ended.
			return true;
		}
		return false;
	}
	public void cleanup() {
		if(screen != null) screen.cleanup();
	}
	public void onResize(int w, int h) {
		if(screen != null) screen.onResize(w, h);
	}
}
