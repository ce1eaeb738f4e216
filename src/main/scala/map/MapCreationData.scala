/*
 * Describes a map to build: style, startup script, map type, challenges and entity records.
 */
package map

import entities._
import player._

case class MapCreationData(style: String, initialScript : String, mapType: MapType, challenges : Seq[ChallengeData], entities: Seq[EntityCreationData])
