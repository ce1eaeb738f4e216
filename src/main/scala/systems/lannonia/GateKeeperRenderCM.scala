/*
 * Per-entity render state for a gate keeper: its transform, identity and visibility components,
 * the kill-line models that the render system builds and cycles through, three bar decals, and ten
 * looping pulse decals for the death effect.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.g3d.{Model, ModelInstance}
import components._
import components.identity.GateKeeperC
import components.rendering.VisualAABBC
import ecs.ComponentMap
import zenrelia.assets.{MDecal, TM}

class GateKeeperRenderCM(val tc: TransformC,
                         val gk: GateKeeperC,
                         val aabb: VisualAABBC,
                         val optional: GateKeeperRenderOCM)  extends ComponentMap {

    var models = Seq[Model]()
    var modelInstances = Seq[ModelInstance]()
    var renderIndexFraction = 0f

    val bars = new Array[MDecal](3)
    for (i <- bars.indices) bars(i) = new MDecal(TM.load("gateKeeperBar"))

    //pulse effect on death
    val pulses = Array.ofDim[Pulse](10)
    // Starting lives are staggered as i/10 of TTL (0, 0.1, ... 0.9), so the pulses restart evenly
    // spaced. Pulse is a lazily initialised member object, so reading Pulse.TTL above its
    // declaration works.
    for (i <- pulses.indices) pulses(i) = new Pulse(i/pulses.length.toFloat * Pulse.TTL)
    object Pulse {
        val TTL = 1f
    }
    class Pulse(var ttl: Float) {
        val md = new MDecal(TM.load("whiteStrokeCircle"))
        md.get.setBlending(770, 1)
    }

}
