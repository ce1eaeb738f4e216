/*
 * Turns keyboard, mouse and gamepad state into movement, rope, hook, gun and aim flags on each
 * local hero's ControllableC once per fixed tick. A libGDX InputAdapter, registered in setup,
 * updates this system's held-control flags and mouse position as events arrive. updateEntity then
 * reads those flags, or polls gamepad 0, depending on which local player owns the keyboard.
 * Pressing and releasing Tab swaps that owner. After input is read, queued HeroInputOverrideM
 * callbacks may rewrite the component. The final values are stored as PlayerInputData by tick when
 * a snapshot manager exists.
 */
package systems

import client.LocalClientInfo
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.math.Vector2
import config.DebugSwitchS
import control.IInput.Controls
import control.IGamepadInput
import ecs.messaging.MessageManager
import ecs.system.EntitySystem
import ecs.{ComponentFinder, Entity, FixedTimeData}
import zenrelia.general.{InputUtils, MultiInput}
import zenrelia.math.MU
import network.PlayerInputData
import options.InputOptionsData
import screens.RestartMapM
import simulation.SnapshotManagerS

//ces:off
class HeroInputS(clientInfo:LocalClientInfo,
                 cameraS:CameraS,
                 gp: IGamepadInput,
                 input: MultiInput,
                 iod:InputOptionsData,
                 mm:MessageManager,
                 sm:Option[SnapshotManagerS],
								 debugSwitch:DebugSwitchS) extends EntitySystem[HeroInputCM, FixedTimeData] {
	/**
	 * True gives keyboard and mouse to local player 0, false gives them to local player 1.
	 */
	private var firstPlayerKbd = true
	
	/**
	 * Set on press and cleared on release by registerDown and registerUp, so each stays set
	 * between ticks until its release event arrives.
	 */
	var leftPressed, rightPressed, upPressed, downPressed = false
	/**
	 * Last mouse position in screen pixels from move or drag events, turned into world space in
	 * kbdMouseInput.
	 */
	var mouseX, mouseY = 0
	var hookPressed, dashPressed, restartPressed = false
	
	/**
	 * Every handler returns false, so no event is reported as handled.
	 */
	private val ip = new InputAdapter() {
		override def mouseMoved(screenX:Int, screenY:Int):Boolean = {
			mouseX = screenX
			mouseY = screenY
			false
		}
		
		// Mouse buttons use the same bindings as keys; keyboard=false tells fitsControl the code
		// is a button.
		override def touchDown(screenX:Int, screenY:Int, pointer:Int, button:Int):Boolean = {
			registerDown(false, button)
			false
		}
		
		override def touchUp(screenX:Int, screenY:Int, pointer:Int, button:Int):Boolean = {
			registerUp(false, button)
			false
		}
		
		override def touchDragged(screenX:Int, screenY:Int, pointer:Int):Boolean = {
			mouseX = screenX
			mouseY = screenY
			false
		}
		
		override def keyUp(keycode:Int):Boolean = {
			registerUp(true, keycode)
			false
		}
		
		override def keyDown(keycode:Int):Boolean = {
			registerDown(true, keycode)
			false
		}
	}
	
	/**
	 * Because of the else-if chain, a code bound to several controls sets only the first match, in
	 * the order Left, Right, Up, Down, Dash, Rope, Restart.
	 */
	private def registerDown(keyboard:Boolean, code:Int):Unit = {
		if (iod.keyboardMouse.fitsControl(Controls.Left, keyboard, code)) leftPressed = true
		else if (iod.keyboardMouse.fitsControl(Controls.Right, keyboard, code)) rightPressed = true
		else if (iod.keyboardMouse.fitsControl(Controls.Up, keyboard, code)) upPressed = true
		else if (iod.keyboardMouse.fitsControl(Controls.Down, keyboard, code)) downPressed = true
		else if (iod.keyboardMouse.fitsControl(Controls.Dash, keyboard, code)) dashPressed = true
		else if (iod.keyboardMouse.fitsControl(Controls.Rope, keyboard, code)) hookPressed = true
		else if (iod.keyboardMouse.fitsControl(Controls.Restart, keyboard, code)) restartPressed = true
	}
	
	/**
	 * Uses the same order as registerDown, so a release clears the same flag its press set.
	 */
	private def registerUp(keyboard:Boolean, code:Int):Unit = {
		if (iod.keyboardMouse.fitsControl(Controls.Left, keyboard, code)) leftPressed = false
		else if (iod.keyboardMouse.fitsControl(Controls.Right, keyboard, code)) rightPressed = false
		else if (iod.keyboardMouse.fitsControl(Controls.Up, keyboard, code)) upPressed = false
		else if (iod.keyboardMouse.fitsControl(Controls.Down, keyboard, code)) downPressed = false
		else if (iod.keyboardMouse.fitsControl(Controls.Dash, keyboard, code)) dashPressed = false
		else if (iod.keyboardMouse.fitsControl(Controls.Rope, keyboard, code)) hookPressed = false
		else if (iod.keyboardMouse.fitsControl(Controls.Restart, keyboard, code)) restartPressed = false
	}
	
	/**
	 * The adapter is present only between setup and teardown.
	 */
	override def setup():Unit = {
		super.setup()
		input.add(ip)
	}
	
	override def teardown():Unit = {
		super.teardown()
		input.remove(ip)
	}
	
	/**
	 * Runs once per tick before any entity.
	 */
	override def onStart(dt:FixedTimeData, cf:ComponentFinder):Unit = {
		if (InputUtils.isKeyReleased(Keys.TAB)) {
			firstPlayerKbd = !firstPlayerKbd
		}
	}
	
	override def updateEntity(entity:Entity, dt:FixedTimeData, cm:HeroInputCM):Unit = {
		val playerID = cm.h.playerData.playerID
		if (clientInfo.isLocalPlayer(playerID)) {
			// Saved before this tick's input can change shootDir.
			cm.c.prevShootDir = cm.c.shootDir
			
			if (cm.c.enabled) {
				// Outside "living", movement, gun and rope are cleared, but wantsToHook, use and
				// float keep their values.
				if (cm.h.sm.isActive("living")) {
					val localPlayerIndex = clientInfo.getLocalPlayerIndex(playerID)
					
					if (localPlayerIndex == 0 && firstPlayerKbd || localPlayerIndex == 1 && !firstPlayerKbd) {
						kbdMouseInput(cm)
					} else {
						gamepadInput(cm, 0)
					}
					
					// Applied after input is read, so it blocks walking and rope length changes
					// but leaves aim, hook and gun as read.
					if (cm.c.disabledDirections) {
						cm.c.moveLeft = false
						cm.c.moveRight = false
						cm.c.shortenRope = false
						cm.c.extendRope = false
					}
				} else {
					cm.c.moveLeft = false
					cm.c.moveRight = false
					cm.c.shootGun = false
					cm.c.shortenRope = false
					cm.c.extendRope = false
				}
			} else {
				cm.c.moveLeft = false
				cm.c.moveRight = false
				cm.c.wantsToHook = false
				cm.c.shootGun = false
				cm.c.shortenRope = false
				cm.c.extendRope = false
				cm.c.use = false
				cm.c.float = false
			}
			
			// override
			mm.consumeAllGetLatest[HeroInputOverrideM].foreach(m => {
				m.cb(cm.c) // i don't like this, but it works
			})
			
			// Built from the component after the overrides, so any change a callback makes is what
			// gets stored.
			val inputData = PlayerInputData(cm.c.moveLeft, cm.c.moveRight, cm.c.wantsToHook, cm.c.shootGun, cm.c.shortenRope, cm.c.extendRope, cm.c.shootDir, cm.c.use, cm.c.float, -1)
      sm.foreach(_.storeInput(dt.tick, playerID, inputData))
		}
	}
	
	/**
	 * With clickToHook, a fresh press toggles wantsToHook: false last tick and pressed now returns
	 * the negation of wantsToHook. Holding or releasing the button keeps the current value.
	 */
	private def calculateShootHook(cm:HeroInputCM, pressed:Boolean):Boolean = {
    if (debugSwitch.clickToHook) {
      val oldShootHook = cm.shootHookPressed
      cm.shootHookPressed = pressed
      if (!oldShootHook && cm.shootHookPressed) !cm.c.wantsToHook
      else cm.c.wantsToHook
    } else {
      // The hook holds only while pressed and can start only on a fresh press. For example, with
      // wantsToHook false and the button already held last tick: (false || true && false) && true
      // = false.
      val f = (cm.c.wantsToHook || pressed && !cm.shootHookPressed) && pressed
      cm.shootHookPressed = pressed
      f
    }
	}
	
	private def kbdMouseInput(cm:HeroInputCM):Unit = {
		// Left wins when both directions are held.
		if (leftPressed) {
			cm.c.moveLeft = true
			cm.c.moveRight = false
		} else if (rightPressed) {
			cm.c.moveRight = true
			cm.c.moveLeft = false
		} else {
			cm.c.moveRight = false
			cm.c.moveLeft = false
		}
		
		cm.c.shortenRope = upPressed
		cm.c.extendRope = downPressed
		
		// The cursor is taken into world space, so aim is measured from the hero's world position.
		val targetP = cameraS.unproject(new Vector2(mouseX, mouseY))
		
		cm.c.shootDir = MU.angleBetween(cm.tc.position, targetP)
		cm.c.pointerDist = cm.tc.position.dst(targetP)
		cm.c.wantsToHook = calculateShootHook(cm, hookPressed)
		// On keyboard and mouse, the Dash binding fires the gun.
		cm.shootPressed = dashPressed
		// shootGun still holds last tick's value here, so this adds true only on the tick the
		// button goes down.
		cm.c.justShootGun.add(cm.shootPressed && !cm.c.shootGun)
		cm.c.shootGun = cm.shootPressed
		
		// Pushes a restart message on every tick the key stays held.
		if (restartPressed) {
			mm.push(new RestartMapM())
		}
	}
	
	private def gamepadInput(cm:HeroInputCM, controllerIndex:Int):Unit = {
		gp.getMovementAxis(controllerIndex)
		val gpAimAxis = gp.getAimAxis(controllerIndex)
		
		val leftPressed = gp.isPressed(controllerIndex, Controls.Left)
		val rightPressed = gp.isPressed(controllerIndex, Controls.Right)
		if (leftPressed) {
			cm.c.moveLeft = true
			cm.c.moveRight = false
		} else if (rightPressed) {
			cm.c.moveRight = true
			cm.c.moveLeft = false
		} else {
			cm.c.moveRight = false
			cm.c.moveLeft = false
		}
		
		cm.c.shortenRope = gp.isPressed(controllerIndex, Controls.Up)
		cm.c.extendRope = gp.isPressed(controllerIndex, Controls.Down)
		
		// A centred stick keeps the previous aim instead of resetting it.
		if (!gpAimAxis.isZero) cm.c.shootDir = gpAimAxis.angleRad()
    cm.c.wantsToHook = calculateShootHook(cm, gp.isPressed(controllerIndex, Controls.Rope))
		// Uses the same press-edge rule as keyboard input, with the Dash button firing the gun.
		cm.c.justShootGun.add(gp.isPressed(controllerIndex, Controls.Dash) && !cm.c.shootGun)
		cm.c.shootGun = gp.isPressed(controllerIndex, Controls.Dash)
	}
}
