/*
 * Keeps a hand-driven crossfade between two animations of one Spine SkeletonData. set moves the
 * current animation into the previous slot and starts the new one. update advances both clocks by
 * dt times their speeds and counts the remaining mix time down. apply poses a skeleton from both
 * animations and returns the events that fired. Each animation keeps a current and a last time so
 * apply can give Spine the time window since the previous update. copy and copyFrom duplicate the
 * whole state, while toNetworkData and updateFrom carry only the three clocks, so names, speeds
 * and loop flags must already match on the receiving side.
 */
package utils

import com.badlogic.gdx.utils.Array
import com.esotericsoftware.spine._
import network.SpineAnimationData

class SAnimationState(data: SkeletonData) {
  private var prev: Animation = _
  private var cur: Animation = _

  private var curMixTime: Float = _
  private var mixTime: Float = _

  private var runningSince: Float = _
  private var lastPrevRunningSince: Float = _

  private var prevRunningSince: Float = _
  private var lastRunningSince: Float = _

  private var prevLoop: Boolean = _
  private var loop: Boolean = _

  private var prevSpeed: Float = 1
  private var speed: Float = 1

  def getRunningSince(): Float = runningSince
  def getPrevRunningSince(): Float = prevRunningSince
  def getCurMixTime(): Float = curMixTime
  def getCur(): String = if(cur == null) "nothing" else cur.getName

  def set(name: String, speed: Float, loop: Boolean, mix: Float, force: Boolean = false, startTime: Float = 0): Unit = {
    // A switch happens only when the name differs or force is true, so calling set again with the
    // same name leaves the running clock alone.
    if(cur == null || cur.getName != name || force) {
      prev = cur
      cur = data.findAnimation(name)
      assert(cur != null)
      // With no earlier animation there is nothing to blend from, so the mix is zeroed and apply
      // takes the plain cur.apply path.
      if(prev == null){
        mixTime = 0
        curMixTime = 0
      } else{
        mixTime = mix
        curMixTime = mix
      }

      // The outgoing clocks, speed and loop flag move into the prev fields before being
      // overwritten, so the old animation keeps playing from where it was during the blend.
      prevRunningSince = runningSince
      lastPrevRunningSince = lastRunningSince
      runningSince = startTime
      lastRunningSince = startTime

      prevSpeed = this.speed
      this.speed = speed

      prevLoop = this.loop
      this.loop = loop
    }
  }

  def setSpeed(speed: Float): Unit = {
    this.speed = speed
  }

  def hasPlayedAtLeastOnce: Boolean = {
    cur != null && runningSince >= cur.getDuration
  }
  /**
   * Expects cur to be set; runningSince 2.5 on a 1-second animation gives 2.5, so values above 1
   * count completed loops.
   */
  def loopPlayFraction: Float = {
    runningSince / cur.getDuration
  }
  def update(dt: Float): Unit = {
    if(cur != null){
      lastRunningSince = runningSince
      runningSince += dt * speed
    }
    if(prev != null){
      lastPrevRunningSince = prevRunningSince
      prevRunningSince += dt * prevSpeed
    }
    // The mix counts down in unscaled dt and is clamped at zero; a mix of 0.2 with dt 0.05 reaches
    // zero after four updates.
    curMixTime = Math.max(0, curMixTime - dt)
  }

  /**
   * offset moves both ends of each window by offset times that animation's speed, posing ahead of
   * the stored clocks without changing them.
   */
  def apply(skeleton: Skeleton, offset: Float = 0): List[Event] = {
    val events = new Array[Event]()
    var hasPrev = false
    // The previous animation is applied at full weight first, only while mix time remains, and
    // passing null drops its events.
    if(prev != null && curMixTime > 0){
      prev.apply(skeleton, lastPrevRunningSince + offset * prevSpeed, prevRunningSince + offset * prevSpeed, prevLoop, null)
      hasPrev = true
    }
    if(hasPrev && cur != null && mixTime > 0){
      // With mixTime 0.2 and curMixTime 0.05, alpha is 0.25 and m is 0.75, so cur is blended at
      // 75% over the pose prev left.
      val alpha = curMixTime / mixTime
      val m = 1 - alpha
      cur.mix(skeleton, lastRunningSince + offset * speed, runningSince + offset * speed, loop, events, m)
    } else if(cur != null){
      cur.apply(skeleton, lastRunningSince + offset * speed, runningSince + offset * speed, loop, events)
    }
    events.toArray().toList
  }

  /**
   * Animations are looked up again by name in the same data, while every clock, speed and loop
   * field is copied by value.
   */
  def copy(): SAnimationState = {
    val copy = new SAnimationState(data)

    if(prev != null)
      copy.prev = data.findAnimation(prev.getName)
    if(cur != null)
      copy.cur = data.findAnimation(cur.getName)

    copy.curMixTime = curMixTime

    copy.mixTime = mixTime

    copy.runningSince = runningSince
    copy.lastPrevRunningSince = lastPrevRunningSince
    copy.prevRunningSince = prevRunningSince

    copy.lastRunningSince = lastRunningSince

    copy.loop = loop
    copy.prevLoop = prevLoop

    copy.speed = speed
    copy.prevSpeed = prevSpeed

    copy
  }

  /**
   * Animation references are looked up again only when a name differs or one side is null; after
   * that every clock, speed and loop field is overwritten from other.
   */
  def copyFrom(other: SAnimationState): Unit = {

    if(other.prev != null && prev == null){
      prev = data.findAnimation(other.prev.getName)
    } else if(other.prev == null && prev != null){
      prev = null
    } else if(other.prev != null && prev != null){
      if(other.prev.getName != prev.getName)
        prev = data.findAnimation(other.prev.getName)
    }

    if(other.cur != null && cur == null){
      cur = data.findAnimation(other.cur.getName)
    } else if(other.cur == null && cur != null){
      cur = null
    } else if(other.cur != null && cur != null){
      if(other.cur.getName != cur.getName)
        cur = data.findAnimation(other.cur.getName)
    }

    curMixTime = other.curMixTime
    mixTime = other.mixTime

    runningSince = other.runningSince
    lastPrevRunningSince = other.lastPrevRunningSince
    prevRunningSince = other.prevRunningSince
    lastRunningSince = other.lastRunningSince

    prevSpeed = other.prevSpeed
    speed = other.speed

    prevLoop = other.prevLoop
    loop = other.loop
  }

  def updateFrom(data: SpineAnimationData): Unit = {
    runningSince = data.runningSince
    prevRunningSince = data.prevRunningSince
    curMixTime = data.curMixTime
  }

  def toNetworkData(): SpineAnimationData = {
    SpineAnimationData(runningSince, prevRunningSince, curMixTime)
  }

}
