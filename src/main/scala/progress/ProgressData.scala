/*
 * Keeps per-map player progress as an immutable map from map filename to MapProgressData, and each
 * updating method returns a new ProgressData. Updates go through adjust, which merges into an
 * existing entry or inserts a fresh one. Lookups for unknown maps mostly fall back to zero or
 * false.
 */
package progress

import ecs.utils.Tick

case class ProgressData(maps: Map[String, MapProgressData]) {
	/**
	 * insert is called only when k is absent; otherwise update receives the stored value.
	 */
	def adjust[A, B](m: Map[A, B], k: A)(update: B => B, insert: () => B): Map[A, B] =
		m.get(k).fold(m.updated(k, insert()))(b => m.updated(k, update(b)))

	def isBeat(mapFilename: String): Boolean = maps.exists(m => m._1.equals(mapFilename) && m._2.beat)

	/**
	 * A repeat beat keeps the lower time and higher combo, unions challenges and carries the death
	 * count over.
	 */
	def beat(mapFilename: String, beatTime: Tick, comboMeter: Int, completedChallenges: Set[Int]): ProgressData = ProgressData(
		adjust(maps, mapFilename)(b => MapProgressData(
			mapFilename,
			beat = true,
			// an entry that was never beaten holds no real time to compare against
			new Tick(if (b.beat) Math.min(beatTime.value, b.beatTime.value) else beatTime.value),
			b.deathCounter,
			Math.max(b.comboMeter, comboMeter),
			completedChallenges ++ b.completedChallenges
		), () => MapProgressData(mapFilename, beat = true, beatTime, 0, comboMeter, completedChallenges))
	)

	/**
	 * Unlike the other getters, this throws NoSuchElementException for a map with no entry.
	 */
	def getBeatTime(mapFilename: String): Tick = maps(mapFilename).beatTime

	def clearBeatTimes(): ProgressData = ProgressData(
		maps.mapValues { d =>
			// The beat flag is kept, so the next beat takes the minimum, e.g. 1200 against 999999
			// stores 1200.
			MapProgressData(d.mapFilename, d.beat, new Tick(999999L), d.deathCounter, d.comboMeter, d.completedChallenges)
		}
	)

	/**
	 * A first death creates an unbeaten entry already counting 1.
	 */
	def addDeathCounter(mapFilename: String): ProgressData = ProgressData(
		adjust(maps, mapFilename)(b => MapProgressData(
			mapFilename, b.beat, b.beatTime, b.deathCounter + 1, b.comboMeter, b.completedChallenges
		), () => MapProgressData(mapFilename, beat = false, new Tick(0L), 1, 0, Set()))
	)

	def getDeathCounter(mapFilename: String): Int = maps.get(mapFilename).fold(0)(_.deathCounter)

	def getComboMeter(mapFilename: String): Int = maps.get(mapFilename).fold(0)(_.comboMeter)

	def isChallengeComplete(mapFilename: String, challengeID: Int): Boolean =
		maps.get(mapFilename).fold(false)(cc => cc.completedChallenges.contains(challengeID))

	def allChallengesCompleted(mapFilename: String, challengeIDs: Set[Int]): Boolean =
		// An empty challengeIDs set yields true whenever the map has an entry.
		maps.get(mapFilename).fold(false)(cc => challengeIDs.forall(cc.completedChallenges.contains))
}

case class MapProgressData(
	mapFilename: String,
	beat:        Boolean,
	beatTime:    Tick,
	deathCounter: Int,
	comboMeter: Int,
	completedChallenges: Set[Int])
