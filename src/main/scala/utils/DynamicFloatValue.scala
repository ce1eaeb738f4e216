package utils

import zenrelia.math.EasingUtils

/**
  * A wrapper class for a generic value with interpolated set method.
  * @param v value
  * @param interpolationFunc interpolation function f(t, a, b) where t is in [0,1]
  * @tparam V type of wrapped value
  */
class DynamicValue[V](private var v: V, private val interpolationFunc: (Float, V, V) => V) {
	private var from = v
	private var to = v
	private var ttm: Float = 0
	private var startTTM: Float = 1

	/**
	  * @return value
	  */
	def get = v

	/**
	  * @return start value
	  */
	def getFrom = from

	/**
	  * @return end value
	  */
	def getTo = to

	/**
	  * Initiates change towards a new value.
	  * @param n new value
	  * @param f time computation function from old and new value
	  */
	def set(n: V, f: (V, V) => Float): Unit = {
		// Only a new target restarts the motion. Setting the current target again keeps the
		// ongoing interpolation untouched.
		if (n != to) {
			from = v
			to = n
			ttm = f(from, to)
			startTTM = ttm
			// Here ttm equals startTTM, so the value starts exactly at from. A non-positive time
			// jumps straight to the target.
			if (ttm > 0) v = interpolationFunc(1 - ttm / startTTM, from, to)
			else v = to
		}
	}

	/**
	  * Sets current value directly and stops all interpolated movement.
	  * @param v current wrapped value
	  */
	def setDirect(v: V): Unit = {
		this.v = v
		to = v
		from = v
		// startTTM keeps its old value, so getTTMFraction returns 0 afterwards.
		ttm = 0
	}

	/**
	 * 1 at the start of a movement, 0 when finished. Guarded because set may store a non-positive
	 * time.
	 */
	def getTTMFraction = if (startTTM <= 0) 0 else ttm / startTTM

	def isMoving = ttm > 0

	def update(dt: Float): Unit = {
		{
			// Clamped so ttm never goes negative. Example: startTTM 2 and ttm 0.5 give
			// interpolation t 0.75.
			ttm = Math.max(0, ttm - dt)
			if (ttm > 0) {
				val fraction = ttm / startTTM
				v = interpolationFunc(1 - fraction, from, to)
			} else {
				v = to
			}
		}
	}
}

class DynamicFloatValue(private var v: Float, private val interpolationFunc: (Float, Float, Float) => Float = EasingUtils.linear) extends DynamicValue[Float](v, interpolationFunc)
