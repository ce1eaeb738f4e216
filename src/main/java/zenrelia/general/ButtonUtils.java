package zenrelia.general;

import com.badlogic.gdx.Input.Buttons;

public class ButtonUtils {
	/** The name of a mouse button code, such as "Left". */
	public static String toString(int button) {
		switch (button) {
		case Buttons.LEFT: return "Left";
		case Buttons.RIGHT: return "Right";
		case Buttons.MIDDLE: return "Middle";
		case Buttons.BACK: return "Back";
		case Buttons.FORWARD: return "Forward";
		default: return String.valueOf(button);
		}
	}
}
