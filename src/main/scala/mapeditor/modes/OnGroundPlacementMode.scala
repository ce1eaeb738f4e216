/*
 * Base for modes that drop an entity onto a ground surface near the cursor. Each update casts up
 * to four rays from the cursor and keeps the first ground hit's point, angle and entity. Render
 * circles that point, and a left click asks the subclass for creation data, creates the entities
 * and pushes an add message for each.
 */
package mapeditor.modes

import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.Color
import mapeditor.MapeditorModeS
import systems.TransformS
import zenrelia.draw.ShapeDrawer
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.MathUtils
import config.Config
import ecs.Entity
import ecs.messaging.MessageManager
import zenrelia.math.Vector2R
import zenrelia.math.MU
import entities.EntityCreator
import components.identity.GroundC
import systems.Camera
import systems.telbelia.EntityAddRemoveS
import entities.EntityCreationData

abstract class OnGroundPlacementMode(val physicsS: TransformS, val ec: EntityCreator, val system: MapeditorModeS, val mm: MessageManager) extends PlacementMode {

	var groundPos: Option[Vector2R] = None
	private var groundDir: Float = 0
	private var groundEntity: Entity = null
	
	override final def handleLeftClick(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
		if (groundPos.isDefined) {
			// Runs only when the last update found ground, which is also when groundEntity was
			// set.
			val ed = createEntityCreationData(groundPos.get, groundDir, groundEntity.ID)
			val e = ec.createEntities(ed)
			e.foreach(entity => mm.push(new EntityAddRemoveS.AddEntityM(entity)))
		}
	}
	
	
	def createEntityCreationData(worldPos: Vector2R, angle: Float, ground: Long): EntityCreationData
		
	
	override def update(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
		super.update(screenX, screenY, worldPos)
		
		groundPos = None
		
		// Targets one unit below, above, left and right of the cursor, tried in that order.
		val directions = List(new Vector2(worldPos.x, worldPos.y - 1), new Vector2(worldPos.x, worldPos.y + 1),
				new Vector2(worldPos.x - 1, worldPos.y), new Vector2(worldPos.x + 1, worldPos.y))
		directions.foreach(dir => {
			// Once a ray has hit, later directions are skipped, so ground below the cursor wins
			// over ground above or beside it.
			if(groundPos.isEmpty) {
				
				physicsS.raycastSimple(worldPos, dir, (fixture, e) => e.has[GroundC]) match {
					
					case Some(h) => {
						groundPos = Some(h.position)
						// The surface angle is the normal's angle minus a quarter turn, then
						// clamped; for example, a flat floor with normal angle π/2 gives 0.
						groundDir = MU.clampAngle(h.normal.angleRad() - MathUtils.PI / 2f)
						groundEntity = h.entity
					}
					case None => {
						groundPos = None
						groundEntity = null
					}
				}
			}
		})
	}
	
	
	override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos: Vector2): Unit = {
		super.render(sd, sb, camera, mousePos)
		
		groundPos match{
			case Some(h) => {
				sd.begin(sb, camera.combinedMatrix, ShapeType.Line, Color.GREEN)
				// Positions are in meters, so they are scaled to pixels for drawing, with a radius
				// of 0.2 m.
				sd.circle(h.x * Config.PixelPerMeter, h.y * Config.PixelPerMeter, 0.2f * Config.PixelPerMeter);
				sd.end(sb)
			}
			case None => 
		}
	}
		
}
