/*
 * Tracks a boolean across successive update calls so callers can detect edges; each update shifts
 * the current value into the previous slot.
 */
package zenrelia.general;

public class ChangeChecker {

	public ChangeChecker(final boolean initialValue){
		lastValue = initialValue;
		currentValue = initialValue;
	}
	
	public void update(final boolean value){
		lastValue = currentValue;
		currentValue = value;
	}
	
	public boolean hasJustChanged(){
		// XOR is true only when the last two values differ, so it is false before the first update
		// because both start equal.
		return lastValue ^ currentValue;
	}
	
    public boolean hasJustChangedToOn(){
        if(lastValue != currentValue && currentValue){
            return true;
        }
        return false;
    }

    public boolean hasJustChangedToOff(){
        if(lastValue != currentValue && !currentValue){
            return true;
        }
        return false;
    }

	private boolean lastValue, currentValue;
}
