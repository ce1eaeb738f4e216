/*
 * Counts a float time down from startTime by the deltas given to update, and each time it reaches
 * zero or below adds startTime back and fires a Delegate, so it behaves as a repeating timer. The
 * query methods compare time against zero and startTime.
 */
package zenrelia.general;

public class Timer {

	public interface Delegate {
		public void fire(final Timer t);
	}

	public Timer(final float startTime){
		this(startTime, null);
	}

    public Timer(final float startTime, final boolean startAtZero){
        this(startTime, null);
        // Starting at zero makes the timer report finished until it is reset or updated.
        if(startAtZero){
            time = 0.0f;
        }
    }

	Timer(final float startTime, final Delegate d){
		this.startTime = startTime;
		this.time = startTime;
		this.d=d;
	}

    public Timer(final float startTime, final boolean startAtZero, final Delegate d){
        this(startTime, d);
        if(startAtZero){
            time = 0.0f;
        }
    }

	public boolean isFinished(){
		if(time <= 0){
			return true;
		} else {
			return false;
		}
	}

	public float percentageFinished(){
		if(startTime <= 0.0f) return 1.0f;
		// For example, with startTime 2 and time 0.5 this gives 1 - 0.25 = 0.75, and the result is
		// clamped to 0..1.
		return Math.max(0.0f, Math.min(1.0f, 1.0f - time / startTime));
	}

	public void reset(){
		time = startTime;
	}

	public void reset(final float st){
		startTime = st;
		time = startTime;
	}

    public void setToZero(){
        time = 0.0f;
    }

	// If startTime is 0 or negative, the loop in update never ends.
	public void update(final float dTime){
		update(dTime, null);
	}

	public void update(final float dTime, final Delegate inPlaceDelegate){
		Delegate d = this.d;
		// The in-place delegate overrides the stored one for this call only.
		if(inPlaceDelegate != null) d = inPlaceDelegate;
		time -= dTime;
		// The loop fires once per whole period elapsed: with startTime 1, time 0.2 and dTime 2.5,
		// time becomes -2.3, then -1.3, -0.3 and 0.7, firing three times.
		while(time <= 0){
            time += startTime;

			if(d != null){
				d.fire(this);
			}
		}
	}

	public boolean hasStarted(){
		if(time < startTime) return true;
		return false;
    }

    public boolean hasStartedButNotFinished(){
        if(time < startTime && time > 0.0f) return true;
        return false;
    }

	public boolean isNotStartedOrFinished(){
		if(time <= 0.0f || time >= startTime) return true;
		return false;
	}

	public float time;
	private float startTime;
	private final Delegate d;
}
