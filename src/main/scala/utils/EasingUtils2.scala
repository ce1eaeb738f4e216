/*
 * Shapes 0..1 progress into a rise then fall: t=0.25 gives inF(0.5), and t=0.75 gives outF(0.5).
 */
package utils

import zenrelia.math.EasingUtils._

object EasingUtils2 {
	def triangle(t: Float, inF: (Float) => Float = linear, outF: (Float) => Float = linear): Float = {
		if (t <= .5f) {
			val t1 = t * 2
			inF(t1)
		} else {
			val t1 = 1 - (t - .5f) * 2
			outF(t1)
		}
	}
}
