/*
 * Holds an enemy bullet's optional particle component, checked for null before use.
 */
package systems.valnovio

import components._
import ecs.OptionalCMP

class EnemyBulletOCM(val par: ParticleC) extends OptionalCMP
