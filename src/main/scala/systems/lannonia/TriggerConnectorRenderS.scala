/*
 * Filters trigger connectors down to those whose two endpoint entities are set up and still exist.
 * For each one it picks a colour by active state and reads both endpoint positions.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Color
import components.TransformC
import ecs.{ComponentFinder, Entity, VariableTimeData}

class TriggerConnectorRenderS extends EntityRenderSubSystem[TriggerConnectorRenderCM] {
	override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
	}

	override def preFilter(entity: Entity, dt: VariableTimeData, cm: TriggerConnectorRenderCM): Boolean = {
		// All four checks must pass, so from() and to() are only dereferenced on valid endpoints.
		cm.c.from.isSetup && cm.c.from.exists && cm.c.to.isSetup && cm.c.to.exists
	}

	override def updateEntity(entity: Entity, dt: VariableTimeData, cm: TriggerConnectorRenderCM, pass: Int): Boolean = {
		// An inactive connector uses the same yellow at 10% alpha.
		val color = if (cm.c.isActive) Color.YELLOW else new Color(1, 1, 0, .1f)
		val a = cm.c.from().comp[TransformC].position
		val b = cm.c.to().comp[TransformC].position
		false
	}
}
