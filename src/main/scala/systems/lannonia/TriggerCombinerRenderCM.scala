/*
 * Holds an entity's transform and combiner components, plus a decal built from the loaded combiner
 * texture.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.g3d.decals.Decal
import components.{TransformC, TriggerCombinerC}
import ecs.ComponentMap
import zenrelia.assets.TM

protected class TriggerCombinerRenderCM(val tc: TransformC, val m: TriggerCombinerC) extends ComponentMap {
	val decal: Decal = Decal.newDecal(TM.load("entities", "triggerCombiner").get)
}
