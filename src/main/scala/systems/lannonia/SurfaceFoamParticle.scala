/*
 * Pooled foam particle holding a decal built from one shared texture region, a position and a
 * lifetime.
 */
package systems.lannonia

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.Pool.Poolable
import zenrelia.assets.{MDecal, TM}
import utils.Implicits._

object SurfaceFoamParticle {
  val tr: zenrelia.assets.MTextureRegion = TM.load("squareParticleGlowing")
}

class SurfaceFoamParticle extends Poolable {
  val decal: MDecal = new MDecal(SurfaceFoamParticle.tr)
  decal.get.value = 1
  decal.get.setBlending(770, 1)
  val position = new Vector2()
  var ttl: Float = 0f

  /**
   * Reset is empty, so whoever obtains a particle must set position and ttl.
   */
  override def reset(): Unit =  {
  }
}
