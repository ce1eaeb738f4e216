/*
 * Draws a green curve from each living hero with a dash component to the entity that hero is
 * aiming its dash at. At the start of each pass the living dashers are gathered into a shared
 * list. Each entity whose dash-target state machine is in "base" is then checked against that
 * list. For every dasher aiming at it, two splines are drawn through the same control points: a
 * steady line and a pulse that cycles with the tick count.
 */
package systems.lannonia

import client.LocalClientInfo
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.{Color, GL20}
import com.badlogic.gdx.math.Vector2
import components.identity.HeroC
import components.{DashC, TransformC}
import ecs.{ComponentFinder, Entity, VariableTimeData}
import ecs.messaging.MessageManager
import zenrelia.assets.MShaderProgram
import zenrelia.math.{EasingUtils, MU, Vector2R}
import utils.BSplineRenderer

import scala.collection.mutable

class DashTargetIndicatorRenderS(clientInfo: LocalClientInfo,
                             mm: MessageManager) extends EntityRenderSubSystem[DashTargetIndicatorRenderCM] {

  /**
   * Rebuilt at the start of every pass and read by updateEntity for each target entity.
   */
  private val dashers = mutable.MutableList[Entity]()

  private val splineRenderer = new BSplineRenderer(60)
  private val shader = new MShaderProgram("spline")

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    dashers.clear()
    // Entities without a HeroC are dropped, because the fold defaults to false.
    dashers ++= cf.getAllEntities[DashC].filter(_.compOption[HeroC].fold(false)(hc => hc.sm.isActive("living")))
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: DashTargetIndicatorRenderCM, pass: Int): Boolean = {
    // Draws nothing unless both isActive and wasActive report the "base" state.
    if(!cm.dc.sm.isActive("base") || !cm.dc.sm.wasActive("base")) return false

    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    val angle = interpolateAngle(cm.i, cm.tc, dt.tickFraction) + 1.5707963267948966f

    dashers.foreach(dasher => {
      val dasherPos = dasher.comp[TransformC].position
      val dist = dasherPos.dst(pos)
      // A curve is drawn only for a dasher whose aim target ID matches this entity.
      val isTarget = dasher.comp[DashC].aimTarget.getEntityID == entity.ID
      if(isTarget) {

        // Turns depth testing off and standard alpha blending on, so the faded parts of the curve
        // blend over what is already drawn.
        Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST)
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Gdx.gl.glEnable(GL20.GL_BLEND)

        shader.get().begin()
        shader.get().setUniformMatrix("u_projTrans", camera.combinedMatrix)
        // The first and last points are repeated. A blocker target ends at dashControlPosition2,
        // and any other target ends at dashControlPosition3.
        val cps : Array[Vector2] =
          if(cm.dc.isBlocker)
            Array[Vector2](dasherPos, dasherPos, dasher.comp[DashC].dashControlPosition1, dasher.comp[DashC].dashControlPosition2,
              dasher.comp[DashC].dashControlPosition2)
          else
            Array[Vector2](dasherPos, dasherPos, dasher.comp[DashC].dashControlPosition1, dasher.comp[DashC].dashControlPosition3,
              dasher.comp[DashC].dashControlPosition3)

        val baseThickness = 0.13f
        // Alpha follows outQuad along the curve. Thickness holds at baseThickness until 0.6, then
        // tapers.
        splineRenderer.render(shader, cps, (in: Float) => new Color(0, 1.0f, 0, EasingUtils.outQuad(in) * 1f),
          (in: Float) => if (in > 0.6f) EasingUtils.outQuad(MU.mapRange(in, 1f, 0f, 0.6f, 1f)) * baseThickness else baseThickness)

        // pulse cycles every 8 ticks: grows thicker while fading out
        val pulseBase = (dt.tick % 8 / 8.0).toFloat
        // At tick 4 this gives thickness 0.5 and alpha 0.5; at tick 7 it gives thickness 0.875 and
        // alpha 0.125.
        val pulseThickness = pulseBase * 1.0f
        val pulseAlpha = 1 - pulseBase

        splineRenderer.render(shader, cps, (in: Float) => new Color(0, 1.0f, 0, EasingUtils.outQuad(in) * pulseAlpha),
          (in: Float) => if (in > 0.8f) EasingUtils.outQuad(MU.mapRange(in, 1f, 0f, 0.8f, 1f)) * pulseThickness else pulseThickness)

        shader.get().end()

        Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST)
      }
    })

    // Returns false in every case, including when curves were drawn.
    false
  }

  override def teardown(): Unit = {
    // The base teardown runs first, and then the shader and spline renderer are released.
    super.teardown()
    shader.dispose()
    splineRenderer.dispose()
  }

  class SliceIndicator(val pos: Vector2R, val angle: Float) {
    var ttl = 1.0f
  }
}
