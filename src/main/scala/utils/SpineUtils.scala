/*
 * Connects Spine skeletons to the game's physics transforms. It copies animation and IK state
 * between instances, loads SkeletonData once per name and scale, and converts bone positions
 * between skeleton pixels and world meters. A world position is the model position plus an
 * optional offset plus the bone's world coordinates divided by Config.PixelPerMeter. world2Local
 * reverses that scaling and then goes through the root bone's worldToLocal. The match methods use
 * these conversions to put a TransformC on a bone, either by setting it directly or by setting
 * velocities from Box2DUtils.
 */
package utils

import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.math.{MathUtils, Vector2}
import com.esotericsoftware.spine._
import components.TransformC
import config.Config
import zenrelia.assets.TM
import zenrelia.general.FileUtils
import zenrelia.math.Vector2R
import physics.Box2DUtils

import scala.collection.mutable

object SpineUtils {

  /**
   * Builds a new AnimationState over the same data and queues each non-null track again by
   * animation name at the same index. It then restores time, end time, last time, mix and time
   * scale, so the copy continues from the same point with its own track entries.
   */
  def copyForSimulation(as: AnimationState): AnimationState = {
    val copy = new AnimationState(as.getData)
    copy.setTimeScale(as.getTimeScale)
    // Empty slots in the tracks array are skipped, but i still advances, so track numbers in the
    // copy match the source.
    for (i <- 0 until as.getTracks.size) {
      val t = as.getTracks.get(i)
      if (t != null) {
        val tt = copy.addAnimation(i, t.getAnimation.getName, t.getLoop, t.getDelay)
        tt.setTime(t.getTime)
        tt.setEndTime(t.getEndTime)
        tt.setLastTime(t.getLastTime)
        tt.setMix(t.getMix)
        tt.setTimeScale(t.getTimeScale)
      }
    }
    copy
  }

  def copyFrom(from: AnimationState, to: AnimationState): Unit = {
    // only considers track 0
    if (from.getTracks.size > 0 && to.getTracks.size > 0) {
      // Only the time and last time of the first track move across; animation, mix and speed stay
      // as they are in to, and nothing happens if either state has no tracks.
      to.getTracks.get(0).setTime(from.getTracks.get(0).getTime)
      to.getTracks.get(0).setLastTime(from.getTracks.get(0).getLastTime)
    }
  }

  /**
   * IK constraints are matched by their data name, and constraints missing from to are skipped;
   * only the target bone position and the mix are copied.
   */
  def copyIKs(from: Skeleton, to: Skeleton): Unit = {
    val fromIKs = from.getIkConstraints
    for (lik <- fromIKs.toArray) {
      val toIK = to.findIkConstraint(lik.getData.getName)
      if (toIK != null) {
        toIK.getTarget.setPosition(lik.getTarget.getX, lik.getTarget.getY)
        toIK.setMix(lik.getMix)
      }
    }
  }

  /**
   * Keyed by the name followed by the scale as text, so "hero" at 0.5 becomes "hero0.5". Entries
   * stay until clearSkeletonCache, which empties only this map and leaves the atlases registered
   * in TM.
   */
  private val skeletonDataCache: mutable.Map[String, SkeletonData] = mutable.Map()

  def clearSkeletonCache() = {
    skeletonDataCache.clear()
  }

  def getSkeletonData(name: String, scale: Float): SkeletonData = {
    val key = name + scale
    skeletonDataCache.getOrElseUpdate(key, {
      // An atlas already registered in TM under this name is reused; otherwise it is loaded from
      // spines/<name>.atlas and registered, so loads of the same name at other scales share it.
      val atlas = if (TM.hasUnmanagedAtlas(name)){
        TM.getUnmanagedAtlas(name)
      } else{
        val ta = new TextureAtlas(FileUtils.internal("spines/" + name + ".atlas"))
        TM.addUnmanagedAtlas(name, ta)
        ta
      }
      val json = new SkeletonJson(atlas)
      // The scale has to be set before readSkeletonData, because SkeletonJson applies it while
      // parsing.
      json.setScale(scale)
      json.readSkeletonData(FileUtils.internal("spines/" + name + ".json"))
    })
  }

  /**
   * A bone at worldX 64 with model x 2 and offset x 0.5 maps to 2 + 64 / PixelPerMeter + 0.5 in
   * world meters.
   */
  def local2World(bone: Bone, modelPosition: Vector2, offset: Vector2R): Vector2 = {
    new Vector2(modelPosition.x + bone.getWorldX / Config.PixelPerMeter + offset.x,
      modelPosition.y + bone.getWorldY / Config.PixelPerMeter + offset.y)
  }
  def local2World(bone: Bone, modelPosition: Vector2): Vector2 = {
    new Vector2(modelPosition.x + bone.getWorldX / Config.PixelPerMeter,
      modelPosition.y + bone.getWorldY / Config.PixelPerMeter)
  }
  def local2WorldR(bone: Bone, modelPosition: Vector2, offset: Vector2R): Vector2R = {
    new Vector2R(modelPosition.x + bone.getWorldX / Config.PixelPerMeter + offset.x,
      modelPosition.y + bone.getWorldY / Config.PixelPerMeter + offset.y)
  }
  def local2WorldR(bone: Bone, modelPosition: Vector2): Vector2R = {
    new Vector2R(modelPosition.x + bone.getWorldX / Config.PixelPerMeter,
      modelPosition.y + bone.getWorldY / Config.PixelPerMeter)
  }
  /**
   * Subtracts the model position and offset, scales to pixels, then hands the vector to
   * root.worldToLocal, which rewrites it in the root bone's local frame.
   */
  def world2Local(globalPosition: Vector2, modelPosition: Vector2, offset: Vector2R, root: Bone): Vector2 = {
    val local = new Vector2((globalPosition.x - modelPosition.x - offset.x) * Config.PixelPerMeter,
                            (globalPosition.y - modelPosition.y - offset.y) * Config.PixelPerMeter)
    root.worldToLocal(local)
  }
  def world2LocalR(globalPosition: Vector2, modelPosition: Vector2, offset: Vector2R, root: Bone): Vector2R = {
    val local = new Vector2((globalPosition.x - modelPosition.x - offset.x ) * Config.PixelPerMeter,
                            (globalPosition.y - modelPosition.y - offset.y) * Config.PixelPerMeter)
    new Vector2R(root.worldToLocal(local))
  }
  def world2LocalR(globalPosition: Vector2R, modelPosition: Vector2, offset: Vector2R, root: Bone): Vector2R = {
    val local = new Vector2((globalPosition.x - modelPosition.x - offset.x ) * Config.PixelPerMeter,
                            (globalPosition.y - modelPosition.y - offset.y) * Config.PixelPerMeter)
    new Vector2R(root.worldToLocal(local))
  }
  def matchTransformToBone(tc: TransformC, bone: Bone,  modelPosition: Vector2, skeletonOffset: Vector2R = new Vector2R(), flipX: Boolean = false): Unit = {
    val mlPos = local2WorldR(bone, modelPosition, skeletonOffset)
    // The bone's world rotation is in degrees and is converted to radians; flipX adds PI, turning
    // the body half a turn.
    val mlRot = bone.getWorldRotationX * MathUtils.degRad + (if(flipX) MathUtils.PI else 0)
    tc.setTransform(mlPos, mlRot)
  }
  def matchPositionToBone(tc: TransformC, bone: Bone,  modelPosition: Vector2, skeletonOffset: Vector2R = new Vector2R()): Unit = {
    val mlPos = local2WorldR(bone, modelPosition, skeletonOffset)
    tc.setPosition(mlPos)
  }
  /**
   * Does not move the body directly: it sets a linear velocity from Box2DUtils aimed at the bone
   * position with maxVelocity, and the physics step then moves the body.
   */
  def matchPositionToBoneWithVelocity(tc: TransformC, bone: Bone,  modelPosition: Vector2, maxVelocity: Float, skeletonOffset: Vector2R = new Vector2R()): Unit = {
    val frontFootPos = local2WorldR(bone, modelPosition, skeletonOffset)
    tc.setLinearVelocity(Box2DUtils.getNecessaryVelocity(new Vector2R(tc.position), frontFootPos, maxVelocity))
  }

  def matchTransformToBoneWithVelocity(tc: TransformC, bone: Bone, modelPosition: Vector2, maxVelocity: Float, skeletonOffset: Vector2R = new Vector2R(), flipX: Boolean = false): Unit = {
    val pos = local2WorldR(bone, modelPosition, skeletonOffset)
    val rot = bone.getWorldRotationX * MathUtils.degRad + (if(flipX) MathUtils.PI else 0)
    tc.setLinearVelocity(Box2DUtils.getNecessaryVelocity(new Vector2R(tc.position), pos, maxVelocity))
    // The same maxVelocity value is also passed for the angular velocity toward the bone's
    // rotation in radians.
    tc.setAngularVelocity(Box2DUtils.getNecessaryAngularVelocity(tc.angle, rot, maxVelocity))
  }
}
