/*
 * Lets libGDX Vector2 and Matrix4 take Vector2R and Vector3R arguments by passing their components
 * to the existing float overloads.
 */
package utils

import com.badlogic.gdx.math.{Matrix4, Vector2}
import zenrelia.math.{Vector2R, Vector3R}

object Implicits {
	implicit class Vector2Improvements(val v: Vector2) {
		/**
		 * Copies the components into the wrapped vector and returns it, so calls can chain.
		 */
		def set(other: Vector2R): Vector2 = v.set(other.x, other.y)

		def dst(other: Vector2R): Float = v.dst(other.x, other.y)

		def dst2(other: Vector2R): Float = v.dst2(other.x, other.y)

		def epsilonEquals(other: Vector2R, epsilon: Float): Boolean = v.epsilonEquals(other.x, other.y, epsilon)
	}

	implicit class Matrix4Improvements(val v: Matrix4) {
		def translate(translation: Vector3R): Matrix4 = v.translate(translation.x, translation.y, translation.z)
	}
}
