/*
 * Message whose callback HeroInputS runs on a hero's ControllableC after reading input.
 */
package systems

import components.ControllableC
import ecs.messaging.Message

class HeroInputOverrideM(val cb: ControllableC => Unit) extends Message
