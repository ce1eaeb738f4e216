/*
 * Bundles one blocker's interpolation, transform, blocker, enemy and visibility components with
 * its own alpha-blended decal, loaded under the entities and simpleChaser keys.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.GL20
import components._
import components.identity.BlockerC
import components.rendering.VisualAABBC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class BlockerRenderCM(val i: InterpolationTransformC,
                      val tc: TransformC,
                      val sp: BlockerC,
                      val ec: EnemyC,
                      val aabb: VisualAABBC) extends ComponentMap {
  val d = new MDecal(TM.load("entities", "simpleChaser"))
  d.get.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
}
