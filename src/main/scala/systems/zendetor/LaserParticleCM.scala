/*
 * Bundles the transform, particle and laser components with the particle containers and weld sound
 * that LaserParticleS sets up and drives.
 */
package systems.zendetor

import audio.DynamicSound
import components.ParticleC
import components.ParticleContainer
import components.TransformC
import components.identity.LaserC
import ecs.ComponentMap

import scala.collection.JavaConversions._

class LaserParticleCM(val tc: TransformC,
                      val par: ParticleC,
                      val l: LaserC) extends ComponentMap {
  /**
   * Null until onAddEntity assigns it.
   */
  var grind: ParticleContainer = null
  var charge: ParticleContainer = null
  var shoot: ParticleContainer = null
  var grindSound: DynamicSound = null
}
