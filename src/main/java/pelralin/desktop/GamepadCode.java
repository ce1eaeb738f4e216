/*
 * Describes one gamepad binding, either a raw button code or a POV hat with a direction, and tests
 * incoming events against it.
 */
package pelralin.desktop;

import com.badlogic.gdx.controllers.PovDirection;

public class GamepadCode {
    public enum Type{
        Button,
        POV
    }
    private final Type type;
    private final int code;
    private final PovDirection povDirection;

    GamepadCode(Type type,int code,PovDirection povDirection){
        this.type = type;
        this.code = code;
        this.povDirection = povDirection;
    }

    /**
     * Matches only Button bindings; the stored direction plays no part.
     */
    boolean equalsButton(int c){
        if(type == Type.Button && code == c)
            return true;
        return false;
    }
    // Diagonal POV directions also match their adjacent cardinal direction
    boolean equalsPOV(int c,PovDirection pd){
        // Example: a north binding on hat 0 matches north, northEast and northWest on hat 0, but
        // nothing from another hat code.
        if(type == Type.POV && code == c){
            if(povDirection == pd)
                return true;
            if(povDirection == PovDirection.east && (pd == PovDirection.northEast||pd == PovDirection.southEast))
                return true;
            if(povDirection == PovDirection.west && (pd == PovDirection.northWest||pd == PovDirection.southWest))
                return true;
            if(povDirection == PovDirection.north && (pd == PovDirection.northWest||pd == PovDirection.northEast))
                return true;
            if(povDirection == PovDirection.south && (pd == PovDirection.southWest||pd == PovDirection.southEast))
                return true;
            return false;
        }
        return false;
    }
}
