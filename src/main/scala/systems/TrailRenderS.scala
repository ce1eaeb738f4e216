/*
 * Renders entity trails: each entity gets a triangulator when added and frees it when removed, and
 * every pass binds one shared shader with additive blending around the per-entity draws.
 */
package systems

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import ecs._
import zenrelia.assets.MShaderProgram
import zenrelia.draw.TrailTriangulation
import systems.lannonia.EntityRenderSubSystem

class TrailRenderS extends EntityRenderSubSystem[TrailCM] {
	private val trailShader = new MShaderProgram("trail")
	override def onAddEntity(entity: Entity, cm: TrailCM, td: VariableTimeData): Unit = {
		// Seeded from the entity's position at the moment it is added.
		cm.t.trailTriangulator = new TrailTriangulation(
			cm.tc.position, cm.t.numColors,
			cm.t.resetThreshold, cm.t.z)
	}
	override def onRemoveEntity(entity: Entity, cm: TrailCM): Unit = cm.t.trailTriangulator.dispose()
	override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
		Gdx.gl.glDepthMask(true)
		Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST)
		Gdx.gl.glEnable(GL20.GL_BLEND)
		// Additive blending for trails; onEndPass restores the usual alpha blend for renderers
		// that follow.
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE)
		trailShader.get.begin()
		// The projection comes from sb and is set once per pass for every trail drawn in it.
		trailShader.get.setUniformMatrix("u_projTrans", sb.getProjectionMatrix)
	}
	override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
		trailShader.get.end()
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
	}
	override def teardown(): Unit = {
		super.teardown()
		trailShader.dispose()
	}
	override def updateEntity(entity: Entity, dt: VariableTimeData, cm: TrailCM, pass: Int): Boolean = {
		cm.t.trailTriangulator.render(trailShader.get)
		false
	}
}
