/*
 * Draws an animated highlight around the selected map spot on screen. For each matching entity it
 * takes the spot's vertex on the planet and moves it into world space with the planet's model
 * matrix. It then projects that point to screen coordinates and queues three rotating ring shapes
 * on the shared shape batch.
 */
package mapselect.rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.{Camera, Color}
import com.badlogic.gdx.math.{MathUtils, Vector3}
import ecs.{Entity, VariableTimeData}
import mapselect.components.MapSpotC
import rendering.{RectCircleData, ShapeBatch}
import systems.lannonia.EntityRenderSubSystem

class MapSelectionRenderS(shb: ShapeBatch, worldCamera: Camera) extends EntityRenderSubSystem[MapSelectionRenderCM] {
  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: MapSelectionRenderCM, pass: Int): Boolean = {
    if (cm.msc.selected) {
      // Invisible spots and spots whose state is mid-transition get no highlight.
      if ((cm.msc.state.get != MapSpotC.MapSpotStateInvisible) && !cm.msc.state.isMoving) {
        val vi = cm.msc.vertexIndex
        val v = cm.msc.planet.vertexPositions(vi)
        val worldCoord = v.toMutable.mul(cm.msc.planet.modelMatrix)
        val screenCoord = worldCamera.project(new Vector3(worldCoord))

        for (i <- 0 until 3) {
          // The fraction swings between 0 and 1 over time. At fraction 0 on a 600-pixel-high
          // screen the scale is 600/20 = 30; at fraction 1 it is 600/30 = 20.
          val fraction = (MathUtils.cos(dt.overall * 10) + 1) / 2
          val scale = Gdx.graphics.getHeight / (20 + fraction * 10)
          val alpha = 0.2f + fraction * 0.3f
          val color = if (cm.msc.state.get == MapSpotC.MapSpotStateCleared) new Color(0f, 1f, 0f, alpha) else new Color(1f, 1f, 1f, alpha)
          // Screen coordinates are shifted so that the screen centre becomes the origin. Each
          // ring's angle is offset by i*20/60 of a full turn, so the three rings sit a third of a
          // turn apart.
          shb.add(new RectCircleData(screenCoord.x - Gdx.graphics.getWidth / 2, screenCoord.y - Gdx.graphics.getHeight / 2,
            scale,
            2.0f + fraction * 3f, 60, 10, (dt.overall * 4 + i * 20) / 60f * MathUtils.PI2,
            color))
        }

      }
    }
    false
  }
}
