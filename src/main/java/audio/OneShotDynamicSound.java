/*
 * A positional sound that plays once and reports finished when the time summed over update steps
 * reaches the clip duration from the adapter. Pausing is ignored.
 */
package audio;

import com.minozo.hook.ICrossPlatformAdapter;

public class OneShotDynamicSound extends DynamicSound {
	private boolean finished = false;
	private float playingSince = 0f;
	
	public OneShotDynamicSound(String filename, float baseVolume, IPositionCallback iPositionCallback) {
		super(filename, iPositionCallback, baseVolume);
	}
	
	@Override
	public void update(ICrossPlatformAdapter cpa, float dt) {
		super.update(cpa, dt);
		// A duration of 1.5 with steps of 0.5 finishes on the third update.
		playingSince+=dt;
		if (playingSince >= duration) {
			finished = true;
		}
	}
	
	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void setPaused(boolean paused) {
		
	}

	@Override
	public void stop() {
		if (sound != null)
			sound.stop(id);
		finished = true;
	}
}
