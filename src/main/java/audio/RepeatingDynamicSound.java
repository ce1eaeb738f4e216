/*
 * A looping positional sound that follows a pause callback and its own pause flag on each update,
 * and ends when the stop callback says so.
 */
package audio;

import com.minozo.hook.ICrossPlatformAdapter;

public class RepeatingDynamicSound extends DynamicSound {
	public static interface IStopCallback {
		boolean shouldStop();
	}
	
	public static interface IPauseCallback {
		boolean isPaused();
	}
			
	private boolean finished = false;
	private boolean paused = false;
	private final IPauseCallback pauseCB;
	private final IStopCallback stopCB;
	
	public RepeatingDynamicSound(String filename, float baseVolume, IPositionCallback iPositionCallback,
			IPauseCallback pauseCB, IStopCallback stopCB) 
	{
		super(filename, iPositionCallback, baseVolume);
		this.pauseCB = pauseCB;
		this.stopCB = stopCB;
	}
	
	@Override
	protected boolean start(ICrossPlatformAdapter cpa) {
		boolean s = super.start(cpa);
		// Looping is set after the base class has played the clip, since the id only exists from
		// then on.
		sound.setLooping(id, true);
		return s;
	}
	
	@Override
	public void update(ICrossPlatformAdapter cpa, float dt) {
		super.update(cpa, dt);
		if (pauseCB != null) {
			if (pauseCB.isPaused() && sound != null)
				sound.pause(id);
			else if (!pauseCB.isPaused() && sound != null)
				sound.resume(id);
		}
		// This is checked after the callback, so the sound's own flag wins over a resume from the
		// callback.
		if (paused)
			if (sound != null)
				sound.pause(id);
		
		//Check if the sound should stop
		if (stopCB.shouldStop()) {
			// The stop callback is called without a null check, so it must be given. Clearing
			// sound and id makes the later dispose skip its stop.
			sound.stop(id);
			sound = null;
			id = -1L;
			finished = true;
		}
	}
	
	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void setPaused(boolean paused) {
		this. paused = paused;
	}

	@Override
	public void stop() {
		if (sound != null)
			sound.stop(id);
		finished = true;
	}
}
