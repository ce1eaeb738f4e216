package entities

import zenrelia.math.Vector2R

/**
  * Class used during ground creation. It represents a cut in the ground.
  * @param pos the position of the cut
  * @param angle the angle of the cut
  * @param tilt the tilt of the cut
  * @param leftOffset the left offset of the cut
  * @param rightOffset the right offset of the cut
  * @param leftChild the next cut to the left
  * @param rightChild the next cut to the right
  */
case class GroundCut(pos: Vector2R, angle: Float, tilt: Float, leftOffset: Float,
                     rightOffset: Float, leftChild: GroundCut, rightChild: GroundCut) {
  // no-args constructor
  private def this() = this(null, 0, 0, 0, 0, null, null)
}
