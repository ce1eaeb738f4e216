/*
 * Optional hero spawn position and advanced challenge carried across map restarts.
 */
package screens

import com.badlogic.gdx.math.Vector2

case class SpawnInfo(position: Option[Vector2], advancedChallenge: Option[Int])
