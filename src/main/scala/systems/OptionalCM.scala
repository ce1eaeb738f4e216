/*
 * Carries a ParticleC that may be null, as the optional part of component maps such as CM.
 */
package systems

import ecs.{OptionalCMP, Aspect}
import Aspect._
import zenrelia.Utils._

class OptionalCM (val pc: components.ParticleC)
  extends OptionalCMP {
}
