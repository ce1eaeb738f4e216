package zenrelia.general;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

public class InputUtils {
	
	// Make sure to always check InputUtils.isKeyReleased to have a perfect pairing between key down and key up.
	public static boolean isKeyReleased(final int key){
		if(Gdx.input.isKeyPressed(key)){
			// Presence marks a key seen down. The map is shared by all callers, so only the first
			// poll after release returns true.
			map.put(key, true);
		} else {
			if(map.get(key) != null){
				map.remove(key);
				return true;
			}
		}
		return false;
	}
	
	// Just a wrapper for Gdx.input.isKeyPressed.
	public static boolean isKeyPressed(final int key){
		return Gdx.input.isKeyPressed(key);
	}
	
	private static final Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	
}
