/*
 * Draws arrows at the screen border pointing toward enemies. onStart caches the hero's screen
 * position. For each enemy, the segment from the hero to the enemy is intersected with the screen
 * edges, and the indicator is drawn where it crosses. The indicator's size shrinks with distance,
 * and it pulses in and out along the direction toward the enemy.
 */
package systems.lannonia

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.{MathUtils, Vector2}
import components.identity.HeroC
import components.{InterpolationTransformC, TransformC}
import ecs.{ComponentFinder, Entity, VariableTimeData}
import zenrelia.draw.DU
import zenrelia.math.{MU, EasingUtils, PolygonUtils, Vector2R}
import systems.WorldCamera

class EnemyIndicatorRenderS(worldCamera: WorldCamera) extends EntityRenderSubSystem[EnemyIndicatorRenderCM] {
  // Cached values
  var centerPos: Vector2R = null

  override def onStart(td: VariableTimeData, cf: ComponentFinder): Unit = {
    // This is recomputed in onStart so every enemy in the frame measures against the same hero
    // position.
    centerPos = cf.getFirstEntityHaving[HeroC].fold[Vector2R](null)(x => new Vector2R(worldCamera.project(interpolatePosition(x.comp[InterpolationTransformC], x.comp[TransformC], td.tickFraction))))
  }

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}
  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: EnemyIndicatorRenderCM): Boolean = {
    cm.ec.showIndicator && cm.ec.alive && centerPos != null
  }

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: EnemyIndicatorRenderCM, pass: Int): Boolean = {
    // Adding dt and taking the remainder modulo 1 keeps the phase in [0, 1); one full pulse
    // happens per dt unit.
    cm.accumulator = (cm.accumulator + dt.dt) % 1
    val screenLX: Int = 0
    val screenRX: Int = Gdx.graphics.getWidth
    val screenBY: Int = 0
    val screenTY: Int = Gdx.graphics.getHeight

    // The enemy is projected to screen pixels so it shares a space with centerPos and the screen
    // edges.
    val enemyPos: Vector2 = worldCamera.project(interpolatePosition(cm.i, cm.tc, dt.tickFraction))

    // This intersects the segment from the hero to the enemy with one screen edge. It yields null
    // when they do not cross, for example when the enemy is on screen.
    val checkLine = (x1:Float,y1:Float,x2:Float,y2:Float) =>
      PolygonUtils.getLineIntersection(centerPos.x,centerPos.y,enemyPos.x,enemyPos.y,x1,y1,x2,y2)

    // The edges are tried in this order: right, top, bottom, left. The first hit wins, so an exit
    // through a corner lands on the earlier edge. If no edge is hit, nothing is drawn.
    var intersection: Vector2 = checkLine(screenRX,screenBY,screenRX,screenTY)
    if (intersection == null) {
      intersection = checkLine(screenLX,screenTY,screenRX,screenTY)
      if (intersection == null) {
        intersection = checkLine(screenLX,screenBY,screenRX,screenBY)
        if (intersection == null) {
          intersection = checkLine(screenLX,screenBY,screenLX,screenTY)
          if (intersection != null) {
            renderIndicator(intersection,MathUtils.PI,enemyPos,cm)
          }
        } else {
          renderIndicator(intersection,-MathUtils.PI/2,enemyPos,cm)
        }
      } else {
        renderIndicator(intersection,MathUtils.PI/2,enemyPos,cm)
      }
    } else {
      renderIndicator(intersection,0,enemyPos,cm)
    }
    false
  }

  @inline private def renderIndicator(pos: Vector2, rot: Float, enemyPos: Vector2, cm: EnemyIndicatorRenderCM) = {
    val dist = centerPos.dst(enemyPos)
    val dir = MU.angleBetween(centerPos,enemyPos)
    val indicator = cm.indicatorAggressive.get
    // The size comes from 1500 / dist, clamped to [0, 1], eased, then clamped to [0.5, 1]. A
    // distance of 1000 or less gives a size of 1. At 3000 the ratio is 0.5, and the cubic ease-in
    // takes that below 0.5, so the floor of 0.5 applies. A distance of 0 gives infinity, which
    // clamps to 1.
    val size = MathUtils.clamp(EasingUtils.inCubic(MathUtils.clamp(1500/dist,0f,1f)),0.5f,1f)
    // The cosine term swings through [0, 1], so the pulse ranges over 30–40 pixels times size.
    val pulse = (30 + 10*((MathUtils.cos(cm.accumulator*2*MathUtils.PI) + 1)/2))*size
    // The offset points against dir, pulling the indicator back from the edge toward the hero.
    val pulseX = -MathUtils.cos(dir)*pulse
    val pulseY = -MathUtils.sin(dir)*pulse
    // These offsets center the texture on the computed point.
    val xOffset: Int = -indicator.getRegionWidth/2
    val yOffset: Int = -indicator.getRegionHeight/2
    // Subtracting half the screen size moves the point into coordinates centred on the screen
    // middle. Both copies share size and rotation. The second copy sits 1.5 times further along
    // the pulse offset.
    DU.drawStretched(sb,indicator,pos.x - Gdx.graphics.getWidth/2 + xOffset + pulseX,pos.y - Gdx.graphics.getHeight/2 + yOffset + pulseY,size,size,dir)
    DU.drawStretched(sb,indicator,pos.x - Gdx.graphics.getWidth/2 + xOffset + pulseX*1.5f,pos.y - Gdx.graphics.getHeight/2 + yOffset + pulseY*1.5f,size,size,dir)
  }
}
