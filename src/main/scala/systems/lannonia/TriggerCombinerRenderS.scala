/*
 * Draws trigger combiners as decals. The decal's position, scale and alpha blending are set once,
 * when the entity is added, so later changes to its transform do not move it. Each pass only
 * queues the decal.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.GL20
import config.Config
import ecs.{Entity, VariableTimeData}

class TriggerCombinerRenderS extends EntityRenderSubSystem[TriggerCombinerRenderCM] {
	override def onAddEntity(e: Entity, cm: TriggerCombinerRenderCM, td: VariableTimeData): Unit = {
		cm.decal.setPosition(cm.tc.position.x * Config.PixelPerMeter, cm.tc.position.y * Config.PixelPerMeter, .1f)
		cm.decal.setScale(.3f)
		cm.decal.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
	}

	override def updateEntity(entity: Entity, dt: VariableTimeData, cm: TriggerCombinerRenderCM, pass: Int): Boolean = {
		db add cm.decal
		false
	}
}
