package control;

import com.badlogic.gdx.math.Vector2;

/**
 * Interface class which abstracts access to all input devices.
 * Keyboard, Controller or External Device should be exposed using this interface.
 */
public interface IInput {

	/**
	 * Whether an action was pressed.
	 * @param playerID
	 * Index of the player in the game.
	 * @param control
	 * The control that was used.
	 * @return
	 * Returns true if the control was pressed.
	 */
	boolean isPressed(int playerID, Controls control);

	/**
	 * Whether an action was released.
	 * @param playerID
	 * Index of the player in the game.
	 * @param control
	 * The control that was used.
	 * @return
	 * Returns true if the control was released.
	 */
	boolean isReleased(int playerID, Controls control);

	/**
	 * Resets the keyUp flag of the control and player after it has been used.
	 * @param playerID
	 * Index of the player in the game.
	 * @param control
	 * The control that was used.
	 */
	void resetRelease(int playerID, Controls control);
	/**
	 * Gets the movement axis of the player.
	 * @param playerID
	 * The player that is controlling.
	 * @return
	 * Returns a vector2 between (-1,-1) and (1,1) corresponding to the x and y movement.
	 */
	Vector2 getMovementAxis(int playerID);
	/**
	 * Gets the aiming vector of the player.
	 * @param playerID
	 * The player that is controlling.
	 * @return
	 * Returns a vector2 between (-1,-1) and (1,1) corresponding to the x and y aim.
	 */
	Vector2 getAimAxis(int playerID);

	/**
	 * Describes the range of controls that an input device can access.
	 */
	static enum Controls {
		/**
		 * Rope is the control used to call in the grappling hook.
		 */
		Rope,
		/**
		 * Dash is the control used to dash.
		 */
		Dash,
		/**
		 * Up is the control used to move upwards in menus.
		 */
		Up,
        /**
         * Down is the control used to move downwards in menus
         */
        Down,
        /**
         * Left is the control used to move leftwards in menus
         */
        Left,
        /**
         * Right is the control used to move rightwards in menus
         */
        Right,
		/**
		 * Menu is the control used to open the menu.
		 */
		Menu,
        /**
         * Restart is the control used to restart the level.
         */
        Restart;
    }
}
