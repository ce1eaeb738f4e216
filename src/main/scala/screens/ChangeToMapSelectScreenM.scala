/*
 * Message that makes the in-game screen switch to map selection, passing select on.
 */
package screens

import ecs.messaging.Message

case class ChangeToMapSelectScreenM(select: Boolean) extends Message
