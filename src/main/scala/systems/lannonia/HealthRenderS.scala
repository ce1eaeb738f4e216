/*
 * Draws a health bar for each matched entity. The background texture is drawn first, then the
 * indicator texture cropped to the fraction of health left.
 */
package systems.lannonia

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.TextureRegion
import ecs.{ComponentFinder, Entity, VariableTimeData}
import zenrelia.assets.TM
import zenrelia.draw.DU

class HealthRenderS extends EntityRenderSubSystem[HealthRenderCM] {

  private val bg = TM.load("healthBG")
  private val indicator = TM.load("healthIndicator")

  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {}

  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: HealthRenderCM, pass: Int): Boolean = {

    val scale = 1f

    val w = bg.get.getRegionWidth * scale
    val h = bg.get.getRegionHeight * scale

    // Half the screen size from the origin puts the bar's left edge at -width/2 and its top at
    // height/2.
    val x = - Gdx.graphics.getWidth / 2
    val y = Gdx.graphics.getHeight / 2 - h

    DU.drawStretched(sb, bg.get, x, y, w, h)

    val indicatorX = x + 8
    val indicatorY = y + 18
    val indicatorH = indicator.get.getRegionHeight

    // Example: with a 200-pixel indicator region, health 30 of base 60 gives a slice 100 pixels
    // wide, taken from the region's left edge.
    val healthFraction = cm.hc._health / cm.hc.baseHealth
    val indicatorW = Math.round(indicator.get.getRegionWidth * healthFraction)

    val clippedIndicator = new TextureRegion(indicator.get, 0, 0, indicatorW, indicatorH)

    DU.draw(sb, clippedIndicator, indicatorX, indicatorY)

    false
  }
}
