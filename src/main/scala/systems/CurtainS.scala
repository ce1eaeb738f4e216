package systems

import com.badlogic.gdx.graphics.Color
import components.identity.{CurtainC, CurtainCall, CurtainCallConfig, SimpleCurtainCallConfig}
import ecs.messaging.{Message, MessageManager}
import ecs.system.EntitySystem
import ecs.{ComponentFinder, ComponentMap, Entity, FixedTimeData}
import ecs.utils.Tick
import entities.{CurtainCreationData, Curtain2DataConverter}

class CurtainCM(val cc: CurtainC) extends ComponentMap

/**
  * Displays fading curtains over the screen. Each curtain is drawn in a new layer
  *
  * @param mm the standard message manager
  * @param initialCurtainCalls a list of curtain calls that are added to the curtain of default layer on start.
  * */
class CurtainS(mm: MessageManager,
               initialCurtainCalls: List[CurtainCall])
extends EntitySystem[CurtainCM, FixedTimeData] {

  private var createdStartCurtain: Boolean = false

  import CurtainS._

  /** set up the initial curtain*/
  override def warmstart(td: FixedTimeData, cf: ComponentFinder): Unit = {
    super.warmstart(td, cf)
    // Stops a repeated warmstart from adding a second opaque default curtain.
    if (createdStartCurtain == false){
      val cd = CurtainCreationData(
        layer = DefaultLayer,
        startColor = new Color(0, 0, 0,1f)
      )
      val e = Curtain2DataConverter.convert(cd)
      e.foreach(engine.addEntity)
      e.head.comp[CurtainC].calls ++= initialCurtainCalls
      createdStartCurtain = true
    }
  }

  /** build new curtains if necessary, else queue new calls on existing ones */
  override def onStart(dt: FixedTimeData, cf: ComponentFinder): Unit = {
    // Grouping by layer means several messages aimed at one missing layer create a single curtain.
    mm.consumeAll[CurtainCallM].groupBy(_.config.layer).foreach{ case(layer, calls) =>
      cf.getAll(classOf[CurtainC]).find(_.layer == layer) match {
        case Some(cc) => calls.foreach(m => cc.calls += new CurtainCall(m.ttl, m.color))
        case None =>
          val cd = CurtainCreationData(
            layer = layer,
            startColor = new Color(0, 0, 0,0f)
          )
          val e = Curtain2DataConverter.convert(cd)
          e.foreach(engine.addEntity)
          calls.foreach(m => e.head.comp[CurtainC].calls += new CurtainCall(m.ttl, m.color))
      }
    }
  }

  /** perform curtain calls */
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: CurtainCM): Unit = {
    cm.cc.calls.headOption.foreach{ c =>
      // A zero startTTL would divide by zero below, so such a call jumps straight to its colour.
      if (c.startTTL.value == 0L) {
        cm.cc.lastColor.set(cm.cc.color)
        cm.cc.color.set(c.toColor)
        cm.cc.calls.dequeue
      } else {
        // ttl counts down from startTTL, so fraction rises from 0 to 1; with startTTL 10, ttl 10
        // gives 0, ttl 5 gives 0.5, ttl -1 gives 1.1 and ends the call.
        val fraction = 1f - c.ttl.value.toFloat / c.startTTL.value
        // Only true on a call's first tick, so the current colour becomes the fixed origin of the
        // fade.
        if (fraction <= 0f) {
          cm.cc.lastColor.set(cm.cc.color)
        }
        if (fraction > 1f) {
          cm.cc.calls.dequeue
        } else {
          // Copying first keeps lerp from overwriting lastColor, which must stay the origin for
          // later ticks.
          val color = new Color(cm.cc.lastColor).lerp(c.toColor, fraction)
          cm.cc.color.set(color)
        }
      }
      c.ttl -= new Tick(1)
    }
  }
}

object CurtainS {
  /** default layer for the creation of a new curtain */
  val DefaultLayer: Int = Int.MinValue

  /** the message that must be sent to start a curtain call */
  case class CurtainCallM(
    ttl: Tick,
    color: Color,
    config: CurtainCallConfig = SimpleCurtainCallConfig
  ) extends Message
}
