/*
 * Collects libGDX controller events into per-controller state and turns it, once per update call,
 * into pressed and released flags for each control, plus movement and aim vectors. The listener
 * callbacks record raw held buttons, POV directions and axis values in a ControllerData keyed by
 * Controller. update then maps them through gamepadMappings, which is indexed by Controls ordinal.
 * Queries find a controller by the small integer index it was given on its first event, through
 * controllerReverseMap, which holds the same ControllerData objects. Results therefore lag the raw
 * events until update runs.
 */
package pelralin.desktop;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector2;

import control.IGamepadInput;
import control.IInput.Controls;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;

public class DesktopGamepadInput extends ControllerAdapter implements IGamepadInput{
    /**
     * Both maps gain entries only in checkAddController and nothing here removes them, so a
     * controller keeps its index for the life of this object.
     */
    private final Map<Controller, ControllerData> controllerDataMap = new HashMap<>();
    private final Map<Integer, ControllerData> controllerReverseMap = new HashMap<>();
    /**
     * Indexed by Controls ordinal; a null slot means that control has no gamepad binding and never
     * reads as pressed.
     */
    private final GamepadCode[] gamepadMappings = new GamepadCode[Controls.values().length];


    private class ControllerData{
        private final String name;

        public ControllerData(int index,String name) {
            this.index = index;
            this.name = name;
        }

        private final HashSet<Integer> pressedButtons = new HashSet<>();
        private final HashMap<Integer, PovDirection> movedPOVs = new HashMap<>();
        private final HashMap<Integer, Float> movedAxis = new HashMap<>();
        public final int index;
        /**
         * pressed holds the state computed by the latest update; released is true for a control
         * that was pressed at the previous update and is not pressed now.
         */
        private final boolean pressed[] = new boolean[Controls.values().length];
        private final boolean released[] = new boolean[Controls.values().length];
        private final Vector2 movementAxis = new Vector2();
        private final Vector2 aimAxis = new Vector2();
    }

    public DesktopGamepadInput(){
        // The default table binds six controls to raw button codes. Every entry is a Button type,
        // so POV events match none of them, and the center direction passed here is ignored for
        // buttons.
        gamepadMappings[Controls.Up.ordinal()] = new GamepadCode(GamepadCode.Type.Button, 4, PovDirection.center);
        gamepadMappings[Controls.Down.ordinal()] = new GamepadCode(GamepadCode.Type.Button, 6, PovDirection.center);
        gamepadMappings[Controls.Dash.ordinal()] = new GamepadCode(GamepadCode.Type.Button, 10, PovDirection.center);
        gamepadMappings[Controls.Rope.ordinal()] = new GamepadCode(GamepadCode.Type.Button, 11, PovDirection.center);
        gamepadMappings[Controls.Left.ordinal()] = new GamepadCode(GamepadCode.Type.Button, 7, PovDirection.center);
        gamepadMappings[Controls.Right.ordinal()] = new GamepadCode(GamepadCode.Type.Button, 5, PovDirection.center);

    }

    @Override
    public void connected(Controller controller) {

    }

    @Override
    public void disconnected(Controller controller) {

    }

    // Registers an unknown controller under the lowest free index
    private void checkAddController(Controller controller){

        if(controllerDataMap.containsKey(controller))return;
        {
            // Rescans all entries until a full pass finds no match. Example: with indices 0 and 2
            // in use, the first pass moves 0 to 1, the second pass finds nothing at 1, so the new
            // controller gets 1.
            int nextIndex = 0;
            boolean collision = false;
            while(true){
                collision = false;
                for( ControllerData cd:controllerDataMap.values()){
                    if(cd.index == nextIndex){
                        nextIndex++;
                        collision = true;
                    }
                }
                if(collision == false)break;
            }

            ControllerData cd = new ControllerData(nextIndex,controller.getName());
            controllerDataMap.put(controller,cd);
            controllerReverseMap.put(nextIndex, cd);
        }
    }

    @Override
    public synchronized boolean axisMoved(Controller controller, int axisIndex, float value) {
        // Any event from an unseen controller registers it first, so the lookup below always finds
        // an entry.
        checkAddController(controller);
        ControllerData cd  =controllerDataMap.get(controller);
        if(cd!=null)
            cd.movedAxis.put(axisIndex, value);
        return false;
    }

    @Override
    public synchronized boolean povMoved(Controller controller, int povCode, PovDirection value) {
        checkAddController(controller);
        ControllerData cd  =controllerDataMap.get(controller);
        if(cd!=null)
            cd.movedPOVs.put(povCode, value);
        return true;
    }

    @Override
    public synchronized boolean buttonDown(Controller controller, int buttonCode) {
        checkAddController(controller);
        ControllerData cd  =controllerDataMap.get(controller);
        if(cd!=null)
            cd.pressedButtons.add(buttonCode);
        return true;
    }

    @Override
    public synchronized boolean buttonUp(Controller controller, int buttonCode) {
        checkAddController(controller);
        ControllerData cd  =controllerDataMap.get(controller);
        if(cd!=null)
            cd.pressedButtons.remove(buttonCode);
        return true;
    }


    public void update(){
        for( ControllerData cd:controllerDataMap.values()){
            // The previous pressed state is copied before clearing because the release check at
            // the end compares against it.
            boolean lastPressed[] = cd.pressed.clone();
            for(int i =0;i<cd.pressed.length;++i)
                cd.pressed[i] =  false;
            for(int i =0;i<cd.released.length;++i)
                cd.released[i] =  false;
            // A button bound to several controls sets each of them; unbound buttons are ignored.
            for(Integer buttonIndex:cd.pressedButtons)
            {
                for(int i =0;i<gamepadMappings.length;++i){
                    GamepadCode gc = gamepadMappings[i];
                    if(gc!=null && gc.equalsButton(buttonIndex))
                        cd.pressed[i] = true;
                }
            }
            for(Entry<Integer, PovDirection> pov:cd.movedPOVs.entrySet()){
                for(int i =0;i<gamepadMappings.length;++i){
                    GamepadCode gc = gamepadMappings[i];
                    if(gc!=null && gc.equalsPOV(pov.getKey(), pov.getValue()))
                        cd.pressed[i] = true;
                }
            }

            // Axis values with magnitude at most 0.25 leave the component at zero; beyond that the
            // raw value is used unscaled, so 0.2 gives 0 and 0.3 gives 0.3.
            final float deathzone = 0.25f;
            cd.movementAxis.set(0,0);
            cd.aimAxis.set(0,0);
            // Axes are read only for controllers whose lowercased name contains this substring;
            // for any other controller both vectors stay zero.
            if(cd.name.toLowerCase().contains("sony")){
                for( Entry<Integer, Float> axis:cd.movedAxis.entrySet()){
                    if(axis.getKey() == 0){
                        if(axis.getValue() < -deathzone)
                            cd.movementAxis.x = axis.getValue();
                        else  if(axis.getValue() > deathzone)
                            cd.movementAxis.x = axis.getValue();
                    }
                    else if(axis.getKey() == 1)
                    {
                        if(axis.getValue() < -deathzone)
                            cd.movementAxis.y = axis.getValue();
                        else  if(axis.getValue() > deathzone)
                            cd.movementAxis.y = axis.getValue();
                    }
                    else if(axis.getKey() == 2){
                        if(axis.getValue() < -deathzone)
                            cd.aimAxis.x = axis.getValue();
                        else  if(axis.getValue() > deathzone)
                            cd.aimAxis.x = axis.getValue();
                    }
                    else if(axis.getKey() == 3)
                    {
                        // Axis 3 is negated, so a raw 0.6 becomes an aim y of -0.6, while axes 0
                        // to 2 keep their sign.
                        if(axis.getValue() < -deathzone)
                            cd.aimAxis.y = -axis.getValue();
                        else  if(axis.getValue() > deathzone)
                            cd.aimAxis.y = -axis.getValue();
                    }
                }
            }
            // Example: if Dash is held at one update and let go before the next, released is true
            // at that next update, then false again at the one after unless resetRelease cleared
            // it sooner.
            for(int i =0;i<cd.pressed.length;++i)
                if(cd.pressed[i] == false && lastPressed[i])
                    cd.released[i] =  true;
        }
    }

    @Override
    public boolean isPressed(int controllerIndex,Controls c) {
        // Unknown indices read as not pressed rather than failing; valid indices are the ones
        // checkAddController assigned, starting at 0.
        ControllerData cd = controllerReverseMap.get(controllerIndex);
        if(cd == null)
            return false;
        return cd.pressed[c.ordinal()];
    }

    @Override
    public boolean isReleased(int controllerIndex,Controls c) {
        ControllerData cd = controllerReverseMap.get(controllerIndex);
        if(cd == null)
            return false;
        return cd.released[c.ordinal()];
    }

    @Override
    public void resetRelease(int controllerIndex,Controls c) {
        // Clears the flag only until the next update, so a later isReleased call before then reads
        // false.
        ControllerData cd = controllerReverseMap.get(controllerIndex);
        if(cd == null)
            return ;
        cd.released[c.ordinal()] = false;
    }

    @Override
    public Vector2 getMovementAxis(int controllerIndex) {
        // Returns the vector owned by this controller's state, which update overwrites in place;
        // unknown indices get the shared Vector2.Zero.
        ControllerData cd = controllerReverseMap.get(controllerIndex);
        if(cd == null)
            return Vector2.Zero;
        return cd.movementAxis;
    }

    @Override
    public Vector2 getAimAxis(int controllerIndex) {
        ControllerData cd = controllerReverseMap.get(controllerIndex);
        if(cd == null)
            return Vector2.Zero;
        return cd.aimAxis;
    }



}
