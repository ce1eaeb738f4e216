package systems.lannonia

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.math.{MathUtils, RandomXS128, Vector2}
import com.esotericsoftware.spine.Skeleton
import config.Config
import ecs.{ ComponentFinder, Entity, VariableTimeData }
import zenrelia.assets.MShaderProgram
import zenrelia.math.{EasingUtils, Interpolation, MU}
import rendering.{ GlitchRenderContext, GlowRenderContext, RenderContext }
import systems.valnovio.TentacleS
import zenrelia.general.ColorUtils
import utils.{CatmullRomRenderer, SpineUtils}

/**
  * A sub system for rendering tentacles.
  *
  * @param rc The render context
  */
class TentacleRenderS(implicit rc: RenderContext)
  extends EntityRenderSubSystem[TentacleRenderCM] {

  /**
    * The resolution of the tentacle.
    */
  private val mainSplineRenderer = new CatmullRomRenderer(10)

  /**
    * The resolution of the decal.
    */
  private val decoSplineRenderer = new CatmullRomRenderer(30)

  /**
    * The shader program used for rendering the spline.
    */
  private val shader = new MShaderProgram("spline")

  /**
    * The random number generator for the decoration offsets.
    */
  private val random = new RandomXS128()

  /**
    * Renders a complete path.
    *
    * @param cm The cm of the entity
    * @param entityID The id of the entity
    * @param under The position that is below the tentacle
    * @param upper The position that is above the tentacle
    * @param weakPoint The position of the weak point
    * @param lower The position that is under the tentacle
    * @param tip The position of the tip
    * @param tipTip The position of the tiptip
    */
  private def renderPath(cm: TentacleRenderCM,
                         entityID: Long,
                         under: Vector2,
                         upper: Vector2,
                         weakPoint: Vector2,
                         lower: Vector2,
                         tip: Vector2,
                         tipTip: Vector2,
                         fractionOut: Float,
                         lighten : Float): Unit = {
    // Calculate all the positions and put them in order
    cm.mainSplineData(0) = under
    // The cached array holds references to the given vectors, not copies. upper and tipTip each
    // fill two slots.
    cm.mainSplineData(1) = upper
    cm.mainSplineData(2) = upper
    cm.mainSplineData(3) = lower
    cm.mainSplineData(4) = tip
    cm.mainSplineData(5) = tipTip
    cm.mainSplineData(6) = tipTip
    // Render the main spline
    val angle = cm.tc.angle
    val ca = MathUtils.cos(angle)
    val sa = MathUtils.sin(angle)
    val alpha = rc match {
      // In the glitch context the spline is drawn at alpha 155, except while vanishing or
      // appearing.
      case GlitchRenderContext => if (cm.sp.sm.isActive("vanish", "appear")) 255 else 155
      case _ => 255
    }
    val color = if (cm.sp.sm.isActive("vanish")) ColorUtils.create(255, 255, 255, alpha)
    else {
      rc match {
        case GlowRenderContext => ColorUtils.create(188, 100, 255, alpha)
        case _ => ColorUtils.create(100, 255, 255, alpha)
      }
    }
    mainSplineRenderer.render(
      shader,
      cm.mainSplineData,
      _ => color,
      calculateWidth(_, fractionOut)
    )
    // Render the decal
    random.setSeed(entityID)
    // Reseeding with the entity ID on every call gives each tentacle the same two decal directions
    // every frame, so the decal stays still. The two draws must keep their order.
    val offsetDir = MU.mapRange(random.nextFloat(), 0f, MathUtils.PI2)
    val offsetDir2 = MU.mapRange(random.nextFloat(), 0f, MathUtils.PI2)
    // The ends are doubled, as in the main spline. From upper the decal runs 2.1 units back
    // against the transform angle, then bends 3 units off. The tip point uses the direction
    // opposite to lower's offset.
    val decoCPs = Array(
      upper,
      upper,
      new Vector2(upper.x - ca * 2.1f, upper.y - sa * 2.1f),
      new Vector2(upper.x - ca * 2.1f + MathUtils.cos(offsetDir) * 3,
        upper.y - sa * 2.1f + MathUtils.sin(offsetDir) * 3),
      lower,
      new Vector2(lower.x + MathUtils.cos(offsetDir2) * 3f,
        lower.y + MathUtils.sin(offsetDir2) * 3f),
      tip,
      new Vector2(tip.x + MathUtils.cos(offsetDir2 + MathUtils.PI) * 2f,
        tip.y + MathUtils.sin(offsetDir2 + MathUtils.PI) * 2f),
      tipTip,
      tipTip
    )
    val decoColor = ColorUtils.create(255, 255, 255, alpha)
    decoSplineRenderer.render(
      shader,
      decoCPs,
      _ => decoColor,
      calculateDecoWidth(_, fractionOut)
    )
  }

  override def onAddEntity(entity: Entity, cm: TentacleRenderCM, td: VariableTimeData): Unit = {
    // Create a new skeleton
    cm.skeleton = new Skeleton(cm.sp.skeletonData)
    // Set the correct scale and position
    val pos = cm.tc.position
    // Positions are in meters and the skeleton works in pixels, so the offset position is scaled
    // by PixelPerMeter.
    cm.skeleton.setPosition(
      (pos.x + TentacleS.skeletonOffset.x) * Config.PixelPerMeter,
      (pos.y + TentacleS.skeletonOffset.y) * Config.PixelPerMeter
    )
    // The rotation comes from the simulation skeleton in cm.sp. An x scale of -1 mirrors left
    // tentacles.
    cm.skeleton.getRootBone.setRotation(cm.sp.skeleton.getRootBone.getRotation)
    cm.skeleton.getRootBone.setScale(
      if (cm.sp.left) -1 else 1,
      1
    )
    cm.skeleton.updateWorldTransform()
  }

  override def onRemoveEntity(entity: Entity, cm: TentacleRenderCM): Unit = ()

  /**
   * Each pass opens the spline shader once for all tentacles, with depth writes and the depth test
   * on and standard alpha blending. onEndPass closes it.
   */
  override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    Gdx.gl.glDepthMask(true)
    Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST)
    Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
    shader.get.begin()
    shader.get.setUniformMatrix("u_projTrans", camera.combinedMatrix)
    Gdx.gl.glEnable(GL20.GL_BLEND)
  }

  override def teardown(): Unit = {
    super.teardown()

    shader.dispose()
    mainSplineRenderer.dispose()
    decoSplineRenderer.dispose()
  }

  override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
    Gdx.gl.glDepthMask(false)
    Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST)
    shader.get.end()
    Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST)
  }

  override def preFilter(entity: Entity, dt: VariableTimeData, cm: TentacleRenderCM): Boolean = {
    cm.aabb.isVisible && !cm.sp.sm.isActive("dead")
  }

  /**
   * Runs on every render call. It poses the render skeleton from the interpolated transform, then
   * blends each bone position with the one kept from the previous call so the spline moves
   * smoothly between fixed ticks.
   */
  override def updateEntity(entity: Entity, dt: VariableTimeData, cm: TentacleRenderCM, pass: Int): Boolean = {
    // Interpolate the position for updating the rest of the skeleton
    val pos = interpolatePosition(cm.i, cm.tc, dt.tickFraction)
    // Update the skeleton position
    cm.skeleton.setPosition(
      (pos.x + TentacleS.skeletonOffset.x) * Config.PixelPerMeter,
      (pos.y + TentacleS.skeletonOffset.y) * Config.PixelPerMeter
    )
    cm.skeleton.getRootBone.setRotation(cm.sp.skeleton.getRootBone.getRotation)
    cm.skeleton.getRootBone.setScale(
      if (cm.sp.left) -1 else 1,
      1
    )
    // Apply the animations
    cm.sp.state.apply(cm.skeleton, dt.tickFraction * Config.FixedDT)
    // Copy all Inverse Kinematics
    SpineUtils.copyIKs(cm.sp.skeleton, cm.skeleton)
    // Update the world transformation
    cm.skeleton.updateWorldTransform()
    // Extract the surface positions
    val tipPos = SpineUtils.local2World(
      cm.skeleton.findBone("tip"),
      pos,
      TentacleS.skeletonOffset
    )
    val tipTipPos = SpineUtils.local2World(
      cm.skeleton.findBone("tipTip"),
      pos,
      TentacleS.skeletonOffset
    )
    val upperPos = SpineUtils.local2World(
      cm.skeleton.findBone("upper"),
      pos,
      TentacleS.skeletonOffset
    )
    val weakPointPos = SpineUtils.local2World(
      cm.skeleton.findBone("weakPoint"),
      pos,
      TentacleS.skeletonOffset
    )
    val lowerPos = SpineUtils.local2World(
      cm.skeleton.findBone("lower"),
      pos,
      TentacleS.skeletonOffset
    )
    // On the first call there is no previous pose, so the blend starts from the current pose
    // instead of from the origin.
    if (!cm.hasPrevPositionsSetup) {
      cm.prevTipTipPos.set(tipTipPos)
      cm.prevTipPos.set(tipPos)
      cm.prevUpperPos.set(upperPos)
      cm.prevLowerPos.set(lowerPos)
      cm.prevWeakPointPos.set(weakPointPos)
      cm.hasPrevPositionsSetup = true
    }
    val interpolatedTipPos = Interpolation.linear(cm.prevTipPos, tipPos, dt.tickFraction)
    val interpolatedUpperPos = Interpolation.linear(cm.prevUpperPos, upperPos, dt.tickFraction)
    val interpolatedWeakPointPos = Interpolation.linear(cm.prevWeakPointPos, weakPointPos, dt.tickFraction)
    val interpolatedLowerPos = Interpolation.linear(cm.prevLowerPos, lowerPos, dt.tickFraction)
    val interpolatedTipTipPos = Interpolation.linear(cm.prevTipTipPos, tipTipPos, dt.tickFraction)
    //  Get the under position
    val underPos = SpineUtils.local2World(
      cm.skeleton.findBone("under"),
      pos,
      TentacleS.skeletonOffset
    )
    // Render the paths
    val fractionOut =
      // The width factor is 0 while hidden. It eases from 0 to 1 over appear and falls linearly
      // from 1 to 0 over vanish. Otherwise it is 1.
      if (cm.sp.sm.isActive("hidden", "dead")) {
        0f
      } else if (cm.sp.sm.isActive("appear")) {
        EasingUtils.outQuad(cm.sp.sm.getTimePastFraction)
      } else if (cm.sp.sm.isActive("vanish")) {
        EasingUtils.linear(1f - cm.sp.sm.getTimePastFraction)
      } else if (cm.sp.sm.isActive("dead")) {
        0f
      } else {
        1f
      }
    val lighten =
      if (cm.sp.sm.isActive("vanish")) {
        EasingUtils.outQuad(1f - cm.sp.sm.getTimePastFraction)
      } else {
        0f
      }
    renderPath(
      cm,
      entity.ID.value,
      underPos,
      interpolatedUpperPos,
      interpolatedWeakPointPos,
      interpolatedLowerPos,
      interpolatedTipPos,
      interpolatedTipTipPos,
      fractionOut,
      lighten
    )
    // Save the surface positions for the next interpolation
    cm.prevTipPos.set(tipPos)
    // The raw bone positions are kept, not the blended ones. This must stay after the blends
    // above, which still read the old values.
    cm.prevUpperPos.set(upperPos)
    cm.prevLowerPos.set(lowerPos)
    cm.prevTipTipPos.set(tipTipPos)
    cm.prevWeakPointPos.set(weakPointPos)
    false
  }

  /**
    * Calculates the width of the spline at the given fraction. The fraction
    * indicates how far, between 0 and 1, along the spline the width should be
    * checked.
    * @param fraction The fraction in [0,1] along the spline
    * @return The width at the given point
    */
  @inline final def calculateWidth(fraction: Float, fractionOut: Float): Float = {
    // Clamping at 0.8 keeps the far end at a base width of 0.2 instead of zero. With fractionOut 1
    // that gives 12 * 0.2 = 2.4, drawn as 0.06 by default, 0.16 in glow and 0.24 in glitch. A
    // lower fractionOut subtracts 1 - fractionOut everywhere. At 0.5, everything past fraction 0.5
    // clamps to zero, so the tentacle shrinks from its far end.
    val f = Math.min(.8f, fraction)
    var baseWidth = 1f - f - (1f - fractionOut)
    if (fraction < .5f) {
      baseWidth *=
        1f + EasingUtils.inOutCubic(MU.mapRange(-fraction, 0f, 1f, -.5f, 0f)) * .7f
    }
    val width = Math.max(0f, 12 * baseWidth)
    rc match {
      case GlowRenderContext => width / 15f
      case GlitchRenderContext => width / 10f
      case _ => width / 40f
    }
  }

  /**
    * Calculates the width of the white decoration spline at the given fraction.
    * The fraction indicates how far, between 0 and 1, along the spline the
    * width should be checked.
    * @param fraction The fraction in [0,1] along the spline
    * @return The width at the given point
    */
  @inline final def calculateDecoWidth(fraction: Float, fractionOut: Float): Float = {
    val f = Math.min(.8f, fraction)
    var baseWidth = 1f - f - (1f - fractionOut)
    if (fraction < .5f) {
      baseWidth *=
        1f + EasingUtils.inOutCubic(MU.mapRange(-fraction, 0f, 1f, -.5f, 0f)) * .7f
    }
    val width = Math.max(0f, 2 * baseWidth)
    // Near the start the decal ramps up from zero. At fraction 0.02 it is 0.01 of width, while
    // elsewhere it is width / 30.
    if (fraction < 0.05f) {
      val displacement = fraction * 0.05f * width
      displacement * 10
    } else {
      val displacement = width / 30f
      displacement
    }
  }

}
