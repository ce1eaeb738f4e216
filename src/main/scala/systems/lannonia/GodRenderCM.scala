/*
 * Holds a god entity's transform and component, and loads an eyes decal with standard alpha
 * blending.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.GL20
import components.TransformC
import components.identity.GodC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class GodRenderCM(val tc: TransformC, val c: GodC) extends ComponentMap  {
  val eyes = new MDecal(TM.load("entities", "godEyes"))
  eyes.get().setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
}
