package components.identity

import com.badlogic.gdx.graphics.Color
import ecs.Component
import ecs.utils.Tick
import systems.CurtainS

import scala.collection.mutable

/**
  * Used to specify a layer in [[CurtainS]] to render
  *
  * @param overwrite whether the color should be overwritten to specified value on `layer`
  *                  or only the alpha value should be changed
  */
class CurtainCallConfig(val layer: Int, val overwrite: Boolean)

case object SimpleCurtainCallConfig extends CurtainCallConfig(CurtainS.DefaultLayer, true)

/**
  * Fades the curtain in or out, depending on the target color's alpha value.
  */
class CurtainCall(val startTTL: Tick, val toColor: Color) {
  /**
   * Starts at startTTL and is then counted down by the curtain system.
   */
  var ttl: Tick = startTTL
}

/**
  * Defines a curtain and its fade-in and fade-out calls.
  * @param color the current curtain color, transparent black by default.
  */
class CurtainC(val layer: Int, val color: Color = new Color(0,0,0, 0)) extends Component {
  /**
   * A separate copy, so later changes to color do not change lastColor.
   */
  val lastColor: Color = new Color(color)
  /**
   * Calls are kept in first-in, first-out order.
   */
  val calls: mutable.Queue[CurtainCall] = mutable.Queue()
}
