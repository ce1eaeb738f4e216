package network

import utils.SAnimationState

case class SpineAnimationData(runningSince: Float, prevRunningSince: Float, curMixTime: Float) {
	private def this() = this(0,0,0) //no-arg constructor with placeholder values

	/**
	  * Compares this animation state with the given one.
	  * @return None if data is equal. If there is differing data, returns a string representation of the data
	  */
	def hasSameData(as: SAnimationState): Option[String] = {
		// A null state yields None, the same as matching data, so callers cannot tell the two
		// apart.
		if(as == null)
			return None

		val timeDiff = as.getRunningSince - runningSince
		val prevTimeDiff = as.getPrevRunningSince - prevRunningSince
		val curMixDiff = as.getCurMixTime - curMixTime
		// abs <= 0 holds only for an exact zero difference; any float drift, or NaN, counts as
		// differing.
		val same = (timeDiff.abs <= 0f) && (prevTimeDiff.abs <= 0f) && (curMixDiff.abs <= 0f)

		if(same)
			return None
		else
			return Some("TimeDiff: " + timeDiff + ", prev timeDiff: " + prevTimeDiff + ", mix diff: " + curMixDiff)
	}
}
