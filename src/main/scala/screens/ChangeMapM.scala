/*
 * Message that makes the in-game screen reload itself on another map.
 */
package screens

import ecs.messaging.Message

case class ChangeMapM(mapFilename: String) extends Message
