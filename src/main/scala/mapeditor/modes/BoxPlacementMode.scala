/*
 * Turns three clicked points into a rotated box and hands its geometry to the subclass's place
 * method. Left and right clicks add and remove points in a triangle polygon maker, update feeds it
 * the cursor and render draws it. Space builds the box only when exactly three points exist, and
 * Escape clears them.
 */
package mapeditor.modes

import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.math.Vector2
import scala.collection.JavaConversions._
import zenrelia.math.MU
import zenrelia.draw.ShapeDrawer
import systems.Camera
import com.badlogic.gdx.graphics.g2d.SpriteBatch

abstract class BoxPlacementMode(camera: Camera) extends PlacementMode {
/**
  Three points are placed: the first two span the box's diagonal,
  the third gives the direction of a corner seen from the center.
  */

	private val boxMaker = new PolygonMaker(PolygonMaker.Type.Triangle);
	
	
	override def handleLeftClick(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
		boxMaker.add();
	}
	
	override def handleRightClick(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
		boxMaker.remove();
	}
	
	override def handleKeyUp(keycode: Int): Unit = {
		if (keycode == Keys.SPACE) {
			val l = boxMaker.create();
			if (l.size() == 3) {
				val start = l(0);
				val end = l(1);
				val other = l(2);
				
				val center = new Vector2((start.x + end.x) / 2f, (start.y + end.y) / 2f);
				val diagonalRadius = new Vector2(start.x - end.x, start.y - end.y).len / 2f;
				
				val otherVector = new Vector2(other.x - center.x, other.y - center.y).nor();
				
				// The third point is pushed onto the circle whose diameter is the start-end
				// diagonal, so the corner there is a right angle and its distances to start and
				// end are the two side lengths. Example: start (0,0), end (4,0) and other (2,5)
				// give center (2,0), radius 2, third point (2,2) and size about (2.83, 2.83).
				val thirdPoint = new Vector2(center.x + (otherVector.x * diagonalRadius), center.y + (otherVector.y * diagonalRadius));
				
				val size = new Vector2(thirdPoint.dst(start), thirdPoint.dst(end));
				val angle = MU.angleBetween(start, thirdPoint);
				
				place(start, end, center, size, angle);
				
			}
		} else if(keycode == Keys.ESCAPE){
			boxMaker.clear();
		}
	}
	
	def place(start: Vector2, end: Vector2, center: Vector2, size: Vector2, angle: Float): Unit
	
	
	override def update(screenX: Int, screenY: Int, worldPos: Vector2): Unit = {
		super.update(screenX, screenY, worldPos);
		
		boxMaker.update(worldPos);
	}
	
	override def render(sd: ShapeDrawer, sb: SpriteBatch, camera: Camera, mousePos: Vector2): Unit = {
		super.render(sd, sb, camera, mousePos);
		
		boxMaker.draw(sb, sd.getRenderer(), camera);
	}
	
}
