/*
 * Runs the map-selection screen: a 3D planet with map spots and links, drawn by an ECS engine,
 * plus a stage overlay. setup loads the models, registers the fixed and variable systems, creates
 * the planet entities and can queue messages that turn the planet toward one map. update switches
 * screens when debug keys are pressed or when messages arrive on the shared MessageManager, and
 * otherwise steps the engine. cleanup tears down the engine and then disposes the batches, shape
 * drawer and glow target.
 */
package screens

import com.badlogic.gdx.{Gdx, Input}
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g3d.loader.{G3dModelLoader, ObjLoader}
import com.badlogic.gdx.graphics.g3d.{Model, ModelBatch}
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch
import com.badlogic.gdx.graphics.{Color, PerspectiveCamera}
import com.badlogic.gdx.math.{Matrix4, Vector2, Vector3}
import com.badlogic.gdx.utils.JsonReader
import components.identity.CurtainCall
import config.Config
import ecs.Engine
import ecs.messaging.MessageManager
import ecs.utils.Tick
import com.minozo.hook.ECSHelper._
import com.minozo.hook.ICrossPlatformAdapter
import mapselect.MapSelection
import mapselect.components.MapSpotC
import mapselect.rendering._
import mapselect.rendering.shaders.MapSelectShaderProvider
import mapselect.systems._
import map.TestMapName
import zenrelia.general.{FileUtils, MultiInput}
import zenrelia.draw.ShapeDrawer
import zenrelia.screen.Screen
import zenrelia.math.Vector3R
import progress.{Progress, WorldData}
import rendering._
import systems._
import systems.lannonia._
import utils.MyDecalGroupStrategy

class MapSelectScreen(sb: SpriteBatch,
                      cpa: ICrossPlatformAdapter,
                      input: MultiInput,
                      progress: Progress,
                      focusMapFilename: Option[String],
                      select: Boolean)
  extends BaseScreen(cpa) {
  // Runs at construction, before setup reads WorldData.pd1, so pressing F2 to rebuild the screen
  // also reloads the world data.
  WorldData.reload

  private val engine = new Engine(Config.FixedDT, "MapSelect", new Tick(0))
  /**
   * This one manager is shared by every system and by update, which drains the screen-switch
   * messages from it.
   */
  private val mm = new MessageManager

  val camera = new PerspectiveCamera()
  /**
   * Adapts the libGDX perspective camera to the camera interface that the systems and RenderS
   * expect.
   */
  val worldCamera: systems.Camera = new systems.Camera {
    import camera._
    def viewMatrix: Matrix4 = view
    def position: Vector3 = camera.position

    def getInternalCamera: com.badlogic.gdx.graphics.Camera = camera

    def projectionMatrix: Matrix4 = projection

    def combinedMatrix: Matrix4 = combined

    def unproject(screenPosition: Vector2): Vector2 = {
      // depth of the camera's own z position, mapped to the non-linear depth range
      val zNonLinear = ( 1 / camera.position.z - 1/camera.near ) / ( 1/camera.far - 1/camera.near )
      // The unproject depth runs from 0 at the near plane to 1 at the far plane; with near 1, far
      // 100 and z 10 it is (0.1-1)/(0.01-1) ≈ 0.909. Only x and y of the result are kept.
      val v3 = camera.unproject(new Vector3(screenPosition.x, screenPosition.y, zNonLinear))
      new Vector2(v3.x, v3.y)
    }

    def project(worldPosition: Vector2): Vector2 = {
      // Positions are scaled into pixels and given world z 1; a position of (2, 3) becomes
      // (2·PixelPerMeter, 3·PixelPerMeter, 1).
      unprojectVecTmp.x = worldPosition.x * Config.PixelPerMeter
      unprojectVecTmp.y = worldPosition.y * Config.PixelPerMeter
      unprojectVecTmp.z = 1
      val r = camera.project(unprojectVecTmp)
      new Vector2(r.x, r.y)
    }

    // Scratch vector for project. The result r is copied into a new Vector2, so callers never hold
    // the shared vector.
    private val unprojectVecTmp = new Vector3(0,0,0)
  }

  private val modelBatch = new ModelBatch(new MapSelectShaderProvider, new MyRenderableSorter)
  private val decalBatch = new DecalBatch(new MyDecalGroupStrategy(sb.getShader, camera))
  private val fbStack = new FrameBufferStack
  private val gt = new GlowRenderTarget(fbStack, hasDepth = true, 122f)
  private val sd = new ShapeDrawer
  private val shb = new ShapeBatch(sb, sd)

  /**
   * Returns the next screen, or this to stay on the map select.
   */
  def update(sb: SpriteBatch, dt: Float): Screen = {
    cpa.setHWCursorVisible(true)

    if (Gdx.input.isKeyJustPressed(Input.Keys.F2)) {
      return new MapSelectScreen(sb, cpa, input, progress, focusMapFilename, select)
    } else if (Gdx.input.isKeyJustPressed(Input.Keys.F1)) {
      return new IngameScreen(TestMapName.get, cpa, input, SpawnInfo(None, None), progress)
    }

    // The return inside foreach leaves update on the first play message. The snapshot is taken so
    // the next map select can compare progress before and after the level.
    mm.consumeAll[MapSelectS.PlayMapM] foreach (m => {
      progress.takeSnapshot()
      return new IngameScreen(m.mapName, cpa, input, SpawnInfo(None, m.advancedChallenge), progress)
    })
    mm.consumeAll[MapSelectStageS.BacktoMainMenuM] foreach (_ =>
      return new MainMenuScreen(sb, cpa, input))

    // The engine only advances when no screen switch happened this frame.
    engine.update(dt, mm)
    this
  }

  def resize(width: Int, height: Int): Unit = {
    engine.onResizeScreen(width, height)
  }

  override def setup(sb: SpriteBatch): Unit = {
    // The snapshot is read once and cleared. MapSpotS gets it as the earlier progress, or the
    // current data when there is none.
    val preProgress = progress.getSnapshot
    progress.clearSnapshot()

    val modelLoader = new ObjLoader()
    val g3dLoader = new G3dModelLoader(new JsonReader())
    val planetModel: Model = g3dLoader.loadModel(FileUtils.internal("models/worldMap.g3dj"))
    val mapGlowModel: Model = modelLoader.loadModel(FileUtils.internal("models/mapGlow.obj"))
    val mapLinkModel: Model = g3dLoader.loadModel(FileUtils.internal("models/mapLink.g3dj"))
    val mapLinkCornerModel: Model = g3dLoader.loadModel(FileUtils.internal("models/mapLinkCorner.g3dj"))
    val mapSelection = new MapSelection
    engine.addFixedSystem(new MapSelectS(mapSelection, mm))
    // Curtain keyframes go from opaque black at tick 0 to transparent at tick 30.
    engine.addFixedSystem(new CurtainS(mm, List(new CurtainCall(new Tick(0), Color.BLACK), new CurtainCall(new Tick(30), new Color(0,0,0,0)))))
    // Kept so that its StageRenderS can be built later in setup.
    val stage = engine.addVariableSystem(new MapSelectStageS(input, sb, mm, mapSelection, progress))
    engine.addVariableSystem(new MapSelectInputS(input, worldCamera, mm))
    engine.addVariableSystem(new PlanetS(mm))
    engine.addVariableSystem(new MapSpotS(mm, progress, preProgress.getOrElse(progress.getData)))
    engine.addVariableSystem(new MapSelectCameraS(mm, camera))
    val screenCamera = engine.addVariableSystem(new ScreenCameraS)
    // World pass: the background, then the planet's glow pass drawn into the glow target and
    // composited, then the regular planet. Next, the planet's depth plus the spot and link glow go
    // into the target again and are composited, and last come the regular links and spots.
    engine.addVariableSystem(
      new RenderS(sb, shb, decalBatch, worldCamera, List(
        new MapSelectBGRenderS,
        new SBFlushS,
        new RenderTargetBeginS(gt, true),
        new PlanetRenderS(modelBatch, GlowRenderContext),
        new RenderTargetEndS(gt),
        new RenderTargetRenderS(gt),
        new SBFlushS,
        new PlanetRenderS(modelBatch, RegularRenderContext),
        new RenderTargetBeginS(gt, true),
        new PlanetRenderS(modelBatch, DepthRenderContext),
        new ModelBatchBeginS(modelBatch),
        new MapSpotRenderS(mapGlowModel, modelBatch, GlowRenderContext),
        new MapLinkRenderS(mapLinkModel, mapLinkCornerModel, modelBatch, GlowRenderContext),
        new ModelBatchEndS(modelBatch),
        new RenderTargetEndS(gt),
        new RenderTargetRenderS(gt),
        new SBFlushS,
        new ModelBatchBeginS(modelBatch),
        new MapLinkRenderS(mapLinkModel, mapLinkCornerModel, modelBatch, RegularRenderContext),
        new MapSpotRenderS(mapGlowModel, modelBatch, RegularRenderContext),
        new ModelBatchEndS(modelBatch)
      ), wrapSBBeginEnd = true)
    )
    // Screen-space pass that draws the selection overlay and the curtain, then flushes the shape
    // batch.
    engine.addVariableSystem(
      new RenderS(sb, shb, decalBatch, screenCamera, List(
        new MapSelectionRenderS(shb, worldCamera.getInternalCamera),
        new CurtainRenderS,
        new SHBFlushS(shb, true)
      ))
    )
    engine.addVariableSystem(
      new RenderS(sb, shb, decalBatch, screenCamera, List(new stage.StageRenderS), wrapSBBeginEnd = false)
    )
    // The four loaded models are handed to CleanupDisposablesS and are not disposed in cleanup.
    engine.addFixedSystem(new CleanupDisposablesS(List(planetModel, mapGlowModel, mapLinkModel, mapLinkCornerModel)))

    val planet = WorldData.pd1
    val entities = planet.createPlanetEntities(planetModel)
    entities.foreach(engine.addEntity)

    // Turn the planet and zoom in on the requested map spot
    focusMapFilename foreach (fn => {
      // Every map spot whose mapName matches gets the focus messages, so duplicate names queue the
      // sequence once per spot.
      engine._getEntities().values.collect({
        case e if e.has[MapSpotC] && e.comp[MapSpotC].mapName == fn => e.comp[MapSpotC]
      }) foreach (ms => {
        // offTarget is target turned a further -0.7 rad about y. The planet is centred on it and
        // zoom is set to 1, both with 0 as the second argument. Then zoom 4 and target are queued
        // with 1.2f, giving the swing onto the spot.
        val target = MapSpotC.mapSpot2ModelCoords(ms).rotateRad(new Vector3R(1,1,0), .5f)
        val offTarget = target.rotateRad(new Vector3R(0, 1, 0), -.7f)
        mm.push(PlanetS.SetCenterTargetM(offTarget, 0))
        mm.push(MapSelectCameraS.ZoomM(1, (_, _) => 0))
        mm.push(MapSelectCameraS.ZoomM(4, (_, _) => 1.2f))
        mm.push(PlanetS.SetCenterTargetM(target, 1.2f))
        // When select is set, a click on the spot is queued that ignores the spot's state.
        if (select) mm.push(MapSelectInputS.ClickMapSpotM(ms, ignoreMapSpotState = true))
      })
    })
  }

  def onResize(width: Int, height: Int): Unit = {
    engine.onResizeScreen(width, height)
  }

  override def cleanup(): Unit = {
    // The engine is torn down before the batches and the render target it draws with are disposed.
    engine.teardown()
    modelBatch.dispose()
    decalBatch.dispose()
    sd.dispose()
    gt.dispose()
  }
}
