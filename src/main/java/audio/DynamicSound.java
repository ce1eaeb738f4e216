/*
 * A sound tied to a moving source: on its first update it loads and plays its clip, and on every
 * update it sets the clip's volume from the base volume times a distance factor. That factor comes
 * from SoundManager, using the callback's position and the listener point. Subclasses decide when
 * the sound is finished, paused or stopped.
 */
package audio;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.minozo.hook.ICrossPlatformAdapter;

public abstract class DynamicSound {
	
	public interface IPositionCallback {
		Vector2 getPosition();
	}

	private final IPositionCallback pcb; 
	private final float baseVolume; 
	private boolean hasStarted = false;
	private final String filename;
	protected float duration = 0;
	protected Sound sound;
	protected Long id = -1L;
	
	public DynamicSound(String filename, IPositionCallback pcb, float baseVolume) {
		// The name is stored with the platform extension appended, so it matches the keys of
		// SoundManager's cache.
		filename += SoundManager.getExtension(true);
		this.pcb = pcb;
		this.baseVolume = baseVolume;
		this.filename = filename;
	}
	
	protected boolean start(ICrossPlatformAdapter cpa) {
		if (sound == null) {
			sound = SoundManager.getSound(filename);
			
			duration = cpa.getSoundDuration(sound);

			id = sound.play();
		}
		return true;
	}
	
	public void update(ICrossPlatformAdapter cpa, float dt) {
		if (!hasStarted) {
			start(cpa);
			hasStarted = true;
		}

		if (hasStarted) {
			Vector2 pos = pcb.getPosition();
			float modifier = SoundManager.getDistanceVolumeModifier(pos.x, pos.y);
			// For example, a base of 0.8 at modifier 0.5 gives 0.4, and the clamp holds base
			// volumes above 1 within range.
			float volume = MathUtils.clamp(baseVolume*modifier, 0.0f, 1.0f);
			sound.setVolume(id, volume);
		}
	}
	
	public abstract boolean isFinished();

	public void dispose() {
		if (sound != null)
			sound.stop(id);
	}

	public abstract void setPaused(boolean b);

	public abstract void stop();
}
