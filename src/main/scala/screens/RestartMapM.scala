package screens

import ecs.messaging.Message

/**
 * IngameScreen answers this by starting the same map again.
 */
case class RestartMapM() extends Message
