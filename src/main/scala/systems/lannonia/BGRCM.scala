/*
 * Bundles a background ground component and its transform with per-entity render state: a model
 * instance, a spin speed and axis seeded from the ground component's hash, and bounding-sphere
 * data.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.math.{RandomXS128, Vector3}
import components.{BackgroundGroundC, TransformC}
import ecs.ComponentMap

class BGRCM(val g:BackgroundGroundC, val tc:TransformC) extends ComponentMap {
  var modelInstance:ModelInstance = _
  /**
   * Seeding with the hash keeps the spin the same each time for equal components.
   */
  val random = new RandomXS128(g.hashCode().toLong)
  /**
   * nextFloat is in [0,1), so the speed falls in [-1,1).
   */
  val rotationSpeed = random.nextFloat()*2-1
  val rotationAxis = new Vector3(random.nextFloat()*2-1,random.nextFloat()*2-1,random.nextFloat()*2-1).nor()
  val center = new Vector3()
  val dimensions = new Vector3()
  var radius:Float = _
}
