/*
 * Builds the ECS engines by registering systems in the order they are to run: fixed systems each
 * tick, and variable systems (cameras and render passes) each frame. Each public create method
 * makes an EntityCreator with a context for its role and a Box2D World. It then chains the private
 * helpers: localInput, serverReceive, gameplay (which starts with physics), serverSend, and
 * clientRendering (which calls worldRendering). Helpers return the systems and batches that later
 * helpers need, such as TransformS, the Box2DCreationQueue, the ShapeBatch and the DecalBatch, so
 * the order of the calls must stay as it is. Input and receiving are added before gameplay, and
 * sending after it.
 */
package com.minozo.hook

import client.{ClientWrapper, LocalClientInfo, PlayerID}
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader
import com.badlogic.gdx.graphics.g3d.ModelBatch
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.physics.box2d.{Box2DDebugRenderer, World}
import com.badlogic.gdx.utils.{Disposable, JsonReader}
import com.esotericsoftware.spine.SkeletonDecalRenderer
import components.BackgroundGroundC
import components.identity.{CurtainCall, GroundC}
import config.{Config, DebugSwitchS}
import ecs.{Engine, EntityID, FixedTimeData}
import ecs.messaging.MessageManager
import ecs.system.System
import ecs.utils.Tick
import entities.EntityCreator
import entities.EntityCreator._
import map.{MapInfo, MapTypeKill}
import mapeditor._
import options.OptionsSerializer
import player._
import progress.Progress
import rendering._
import rendering.shaders.IngameShaderProvider
import screens.SpawnInfo
import scripting.ScriptingS
import server.{ClientPool, LocalKryoServerWrapper, ServerWrapper}
import simulation.SnapshotManagerS
import systems._
import systems.garrobex._
import systems.jalriro._
import systems.lannonia._
import systems.valnovio._
import systems.zendetor._
import utils.MyDecalGroupStrategy
import zenrelia.draw.ShapeDrawer
import zenrelia.general.{FileUtils, MultiInput}

/**
 * Builds the systems of each kind of engine: single player (client and server in one engine), client,
 * server, map editor and the client resimulation.
 */
object ECSHelper {

  /**
   * Single-player engine, which is a client and a local server in one. Each tick it takes local
   * input and client events, receives as a server, runs gameplay, scripting, challenges and the
   * beat map, sends as a server, then sends the client update. Rendering comes last, with the
   * challenge, death and finish HUD. It returns the EntityCreator and World for the caller to fill
   * with the map.
   */
  def createClientServerSystems(cpa: ICrossPlatformAdapter, sb: SpriteBatch, client: ClientWrapper,
                                spawnInfo: SpawnInfo, server: LocalKryoServerWrapper, clientPool: ClientPool,
                                engine: Engine, mm: MessageManager, debugSwitchS: DebugSwitchS, input: MultiInput,
                                mi: MapInfo, progress: Progress): (EntityCreator, World) = {
    // This one LocalClientInfo goes to the input, client event receiving, entity context and
    // rendering, so they all share the same local players.
    val clientInfo = new LocalClientInfo
    val ec = new EntityCreator(new _ClientServerContext(clientInfo), Config.MapConfiguration)
    val world = new World(Config.GravityVector, false)
    val cs = new ComboSystem
    // The one Challenges instance is shared by ChallengeS, BeatMapS and the challenge and finish
    // HUD, so they read and show the same state.
    val challenges = createChallenges(mi, spawnInfo.advancedChallenge)
    val cameraS = new CameraS(mm)
    localInput(engine, cpa, sb, mm, input, clientInfo, cameraS, None, debugSwitchS)
    engine.addFixedSystem(new ClientReceiveEventsS(mm, client, ec, mi, clientInfo, true))
    val (ps, sib) = serverReceive(engine, mm, server, clientPool, ec, spawnInfo)
    // Uses the server hook strategy rather than clientHookStrategy, since this engine keeps no
    // SnapshotManagerS to record hook hints into.
    val (ts, _, kt) = gameplay(engine, mm, world, ec, ec.context, mi, cs, new ServerHookShooterStrategy)
    // Puts the Progress in implicit scope for the constructors below that take it implicitly.
    implicit val p: Progress = progress
    engine.addFixedSystem(new ScriptingS(mm, mi, ec))
    engine.addFixedSystem(new ChallengeS(challenges, cs))
    engine.addFixedSystem(new BeatMapS(mm, mi, progress, challenges))
    serverSend(engine, mm, server, clientPool, ps, sib, mi, spawnInfo)
    // None here, because the combined engine keeps no snapshot manager.
    engine.addFixedSystem(new ClientSendUpdateS(client, mm, None))
    // The kill timer HUD is appended only when gameplay created a KillTimerSystem, meaning the map
    // type is MapTypeKill. Otherwise kt is None and the map adds nothing.
    val hud = List[RenderSubSystem](
      new ChallengeRenderS(challenges),
      new DeathScreenRenderS(mm, progress, mi),
      new FinishMapRenderS(mm, progress, mi, challenges, OptionsSerializer.load().input, input)
    ) ++ kt.map(new KillTimerRenderS(_, mm))
    clientRendering(engine, cpa, sb, mm, mi, world, ts, cameraS, clientInfo, debugSwitchS, hud)
    (ec, world)
  }

  /**
   * Engine of a remote client. Before gameplay it receives events and server updates, buffers
   * inputs, reconciles, and runs the per-kind network switchers. It then predicts with the same
   * gameplay systems, and after that adds entities, stores the snapshot and sends its input. Its
   * only HUD is the kill timer.
   */
  def createClientSystems(cpa: ICrossPlatformAdapter, sb: SpriteBatch, client: ClientWrapper, engine: Engine,
                          mm: MessageManager, debugSwitchS: DebugSwitchS, input: MultiInput,
                          mi: MapInfo): EntityCreator = {
    val clientInfo = new LocalClientInfo
    val ec = new EntityCreator(new _ClientContext(clientInfo), Config.MapConfiguration)
    val world = new World(Config.GravityVector, false)
    val cameraS = new CameraS(mm)
    // The one SnapshotManagerS is handed to HeroInputS, update receiving, reconciliation, the hook
    // strategy and ClientSendUpdateS. It is itself added as a system only after gameplay.
    val sm = new SnapshotManagerS(mm)
    localInput(engine, cpa, sb, mm, input, clientInfo, cameraS, Some(sm), debugSwitchS)
    // All of these run before the gameplay systems, so received data and reconciliation are in
    // place before the tick's prediction.
    List(
      new ClientReceiveEventsS(mm, client, ec, mi, clientInfo, false),
      new ClientReceiveUpdateS(mm, client, sm),
      new ClientInputBufferS(mm),
      new ReconciliationS(Some(new Reconciliation(mm, sm, clientInfo, debugSwitchS, mi))),
      new HeroNetworkSwitcherS(clientInfo),
      new SlingerNetworkSwitcherS(clientInfo),
      new SparrowNetworkSwitcherS(clientInfo),
      new WeightNetworkSwitcherS(clientInfo)
    ).foreach(engine.addFixedSystem(_))
    // With Some(sm), a hooked entity is written as the hook hint into the stored input for that
    // tick.
    val strategy = clientHookStrategy(clientInfo, Some(sm))
    val (ts, _, kt) = gameplay(engine, mm, world, ec, ec.context, mi, new ComboSystem, strategy)
    // After gameplay, like ServerEntityAddRemoveS on the server: an entity added earlier in a tick is seen by later
    // systems' onStart (HeroS) before its onAddEntity, which comes at the next tick's warmstart.
    engine.addFixedSystem(new ClientEntityAddRemoveS(mm, engine))
    // The snapshot manager runs after gameplay and entity adding, and before ClientSendUpdateS
    // reads it.
    engine.addFixedSystem(sm)
    engine.addFixedSystem(new ClientSendUpdateS(client, mm, Some(sm)))
    val hud = kt.map(new KillTimerRenderS(_, mm)).toList
    clientRendering(engine, cpa, sb, mm, mi, world, ts, cameraS, clientInfo, debugSwitchS, hud)
    ec
  }

  /**
   * Headless server engine with no local input and no rendering: it only receives, runs gameplay
   * and sends. It returns the EntityCreator and World.
   */
  def createServerSystems(spawnInfo: SpawnInfo, server: ServerWrapper, clientPool: ClientPool, engine: Engine,
                          mm: MessageManager, mi: MapInfo): (EntityCreator, World) = {
    val ec = new EntityCreator(new _ServerContext, Config.MapConfiguration)
    val world = new World(Config.GravityVector, false)
    val (ps, sib) = serverReceive(engine, mm, server, clientPool, ec, spawnInfo)
    // The returned TransformS, queue and kill timer are not needed here. A kill timer, if any,
    // still runs as a system.
    gameplay(engine, mm, world, ec, ec.context, mi, new ComboSystem, new ServerHookShooterStrategy)
    serverSend(engine, mm, server, clientPool, ps, sib, mi, spawnInfo)
    (ec, world)
  }

  /**
   * Map editor engine. It has an editor camera and its control, entity adding, and physics without
   * any gameplay systems. On top of that come AABB visibility, selection, editing modes, saving
   * and exit, the shared world rendering, and an editor overlay drawn after it.
   */
  def createMapeditorSystems(cameraPosition: Vector3, sb: SpriteBatch, engine: Engine, mm: MessageManager,
                             mo: MenuOverlay, input: MultiInput, mi: MapInfo, debugSwitchS: DebugSwitchS,
                             progress: Progress): EntityCreator = {
    val ec = new EntityCreator(new _MapeditorContext, Config.MapConfiguration)
    val world = new World(Config.GravityVector, false)
    engine.addFixedSystem(debugSwitchS)
    // addFixedSystem returns the system it was given, which lets the camera be handed straight to
    // the control, AABB and mode systems.
    val camera = engine.addFixedSystem(new MapeditorCameraS(cameraPosition))
    engine.addFixedSystem(new MapeditorCameraControlS(camera, input))
    // Here entity adding runs before physics, unlike the client engines where it follows gameplay.
    engine.addFixedSystem(new ClientEntityAddRemoveS(mm, engine))
    // TransformS is built with stopped = true, and no gameplay systems are added on top of
    // physics.
    val (ts, _) = physics(engine, mm, world, stopped = true)
    engine.addFixedSystem(new VisualAABBS(camera))
    // Only entities with a GroundC or BackgroundGroundC can be selected.
    val ess = engine.addFixedSystem(new EntitySelectionS(Set(classOf[GroundC], classOf[BackgroundGroundC])))
    val me = engine.addFixedSystem(new MapeditorModeS(camera, ec, mm, ess, mo, input))
    engine.addFixedSystem(new MapSaveS(mm, mi))
    engine.addFixedSystem(new MapeditorExitS)
    val screenCamera = engine.addVariableSystem(new ScreenCameraS)
    val sd = new ShapeDrawer
    // The editor has no local players, so it gets a fresh LocalClientInfo, and None means no
    // particle pass.
    worldRendering(engine, sb, sd, mm, mi, ts, camera, screenCamera, new LocalClientInfo, None)
    // Added after the world passes, so the editor overlay is drawn over the map.
    engine.addVariableSystem(new MapeditorRenderS(me, sd, sb, camera))
    ec
  }

  /**
   * Resimulation engine. It reuses the caller's World and EntityCreator, but gameplay runs under a
   * _ClientSimulationContext. The hook strategy gets no snapshot manager, so resimulated hooks
   * record nothing. Only the Box2DCreationQueue (._2) is returned; the TransformS and kill timer
   * are dropped.
   */
  def createSimulatedClientSystems(engine: Engine, mm: MessageManager, world: World, ec: EntityCreator,
                                   clientInfo: LocalClientInfo, mi: MapInfo): Box2DCreationQueue = {
    val context = new _ClientSimulationContext(clientInfo)
    val q = gameplay(engine, mm, world, ec, context, mi, new ComboSystem, clientHookStrategy(clientInfo, None))._2
    // Entity adding follows gameplay here too, as in createClientSystems.
    engine.addFixedSystem(new ClientEntityAddRemoveS(mm, engine))
    q
  }

  /** Basic challenges of the map plus the advanced one chosen on the planet. */
  private def createChallenges(mi: MapInfo, advanced: Option[Int]): Challenges = new Challenges(
    mi.getChallenges.toList.collect { case b: BasicChallengeData => b.createActiveChallenge() },
    mi.getChallenges.collectFirst { case a: AdvancedChallengeData if advanced.contains(a.getID) => a }
      .flatMap(a => Option[ActiveAdvancedChallenge[_ <: AdvancedChallengeData]](a.createActiveChallenge())))

  /**
   * The client records the entity it hooked as the hook hint of that player's input for that tick, which
   * ClientSendUpdateS then sends. The resimulation keeps no inputs and records none.
   */
  private def clientHookStrategy(clientInfo: LocalClientInfo, sm: Option[SnapshotManagerS]) =
    // Anonymous subclass that overrides only how hook hints are stored.
    new ClientHookShooterStrategy(clientInfo) {
      override def setHookHint(tick: Long, playerID: Int, hookedEntityID: Long): Unit =
        // The lookup yields nothing when sm is None or no input is stored for that tick and
        // player, and in that case nothing is written. For example, the resimulation passes None
        // and the foreach never runs.
        sm.flatMap(_.getInput(new Tick(tick), new PlayerID(playerID)))
          .foreach(_.input.hookHint = new EntityID(hookedEntityID))
    }

  /**
   * Adds network receiving, then PlayerStateS, then the input buffer, then ProxyInputS. It returns
   * the player state and input buffer so serverSend can give them to the packager and the update
   * sender.
   */
  private def serverReceive(engine: Engine, mm: MessageManager, server: ServerWrapper, clientPool: ClientPool,
                            ec: EntityCreator, spawnInfo: SpawnInfo): (PlayerStateS, ServerInputBufferS) = {
    engine.addFixedSystem(new ServerReceiveNetworkS(mm, server, clientPool, ec))
    val ps = engine.addFixedSystem(new PlayerStateS(spawnInfo, mm, ec))
    val sib = engine.addFixedSystem(new ServerInputBufferS(mm, clientPool))
    engine.addFixedSystem(new ProxyInputS(mm))
    (ps, sib)
  }

  /**
   * Added after gameplay. The initial state uses the player state and the spawn position, and the
   * update sender reads the server input buffer.
   */
  private def serverSend(engine: Engine, mm: MessageManager, server: ServerWrapper, clientPool: ClientPool,
                         ps: PlayerStateS, sib: ServerInputBufferS, mi: MapInfo, spawnInfo: SpawnInfo): Unit = {
    List(
      new InitialStatePackagerS(mm, ps, mi, spawnInfo.position),
      new ServerEntityAddRemoveS(server, mm, engine),
      new ServerSendNetworkUpdateS(mm, server, clientPool, sib)
    ).foreach(engine.addFixedSystem(_))
  }

  /** Debug keys, the local players' input, camera control and the pause menu. */
  private def localInput(engine: Engine, cpa: ICrossPlatformAdapter, sb: SpriteBatch, mm: MessageManager,
                         input: MultiInput, clientInfo: LocalClientInfo, cameraS: CameraS, sm: Option[SnapshotManagerS],
                         debugSwitchS: DebugSwitchS): Unit = {
    // Input options are read once here and handed to HeroInputS.
    val inputOptions = OptionsSerializer.load().input
    // IngameStageS is added here, and clientRendering later fetches it with getSystem, so
    // localInput must run before clientRendering.
    List(
      debugSwitchS,
      new IngameStageS(input, sb, mm),
      new IngameCameraControlS(cameraS, input),
      new HeroInputS(clientInfo, cameraS, cpa.getGamepadInput(), input, inputOptions, mm, sm, debugSwitchS),
      new DialogControlS(clientInfo, cameraS, cpa.getGamepadInput(), mm, debugSwitchS)
    ).foreach(engine.addFixedSystem(_))
  }

  /**
   * Interpolation records the last state before the Box2D step of TransformS; joints are queued before bodies
   * are created.
   */
  private def physics(engine: Engine, mm: MessageManager, world: World,
                      stopped: Boolean = false): (TransformS, Box2DCreationQueue) = {
    val q = new Box2DCreationQueue
    engine.addFixedSystem(new InterpolationTransformS)
    engine.addFixedSystem(new InterpolationRopeJointS)
    engine.addFixedSystem(new JointAddS(mm, world, q))
    // The returned TransformS is used by many gameplay systems and by LOSRenderS, and the queue is
    // returned to the resimulation.
    val ts = engine.addFixedSystem(new TransformS(mm, world, q, stopped))
    engine.addFixedSystem(new JointS(mm, world, q))
    (ts, q)
  }

  /** Physics and every gameplay and enemy system; which entities they act on follows from the context's components. */
  private def gameplay(engine: Engine, mm: MessageManager, world: World, ec: EntityCreator, context: Context,
                       mi: MapInfo, cs: ComboSystem,
                       strategy: HookShooterStrategy): (TransformS, Box2DCreationQueue, Option[KillTimerSystem]) = {
    // These implicits feed the systems below that take a MessageManager, Context or TransformS
    // implicitly, such as those built with no arguments.
    implicit val m: MessageManager = mm
    implicit val c: Context = context
    // Physics is added first, so its systems run before any gameplay system in each tick.
    val (ts0, q) = physics(engine, mm, world)
    implicit val ts: TransformS = ts0
    // The position in this list is the run order within a tick. For example, HookShooterControlS
    // runs before DashControlS, and HeroS, SpawnpointS and GoalS near the end.
    List[System[FixedTimeData]](
      new PhysicsControlS,
      new FeelerS(ts),
      new SwimmingS,
      new FloatingS,
      new MovableS(mm),
      new EdgeImpulseS(mm, ec),
      new MovableChildS(mm),
      new HookableS,
      new HookShooterControlS(mm, ec, ts, strategy),
      new DashTargetS,
      new DashControlS(mm, ec, ts, cs),
      new ActorS,
      new ActableS(mm),
      new TalkingS(mm),
      new DialogS(mm),
      new ForcerS,
      new ImpulseGiverS(mm),
      new SlingerS(mm),
      new WeightS(mm),
      new SoftSeparatorS,
      new BagS(mm),
      new BeamS(mm),
      new BeamCrackS(mm),
      new DoorLineS,
      new PressurePlateS,
      new HeroPlateS,
      new TriggerCombinerS(mm),
      new TriggerConnectorS(mm),
      new ScriptTriggerS(mm),
      new CoinS(mm),
      new TimeExtenderS(mm),
      new GateKeeperS(mm),
      new BlowerS,
      new BouncerS(mm, ts),
      new ChaserS,
      new DummyS,
      new EnemyBallS(mm, ec, ts),
      new EnemyBulletS(mm, ec, ts),
      new FloatyS,
      new GiantS,
      new GroundWaveS(mm, ec, ts),
      new HellerS,
      new HomingMissileLauncherS(mm),
      new HomingMissileS(mm, ec, ts),
      new KillLineS,
      new LaserS(mm, ts),
      new PincerS(mm, ts),
      new PodS(mm, ec, ts),
      new RangerS(mm, ts, context),
      new SparrowS(mm, context),
      new SpoolerS,
      new StomperS,
      new StriderS(mm, ts),
      new TentacleS(mm, ts),
      new PlayerKillerS,
      new HittableS(mm, ts, cs),
      new HealthS(mm, cs),
      new HeroS(mm, cs),
      new SpawnpointS(mm),
      new GoalS(mm, cs),
      new MapBorderS(mi, mm, ec),
      new SurfaceS(mm, ec, mi)
    ).foreach(engine.addFixedSystem(_))
    // Only maps whose type is MapTypeKill get a kill timer, started from the map's ttl value. The
    // Option lets callers add a matching HUD.
    val kt = mi.getMapType match {
      case k: MapTypeKill => Some(engine.addFixedSystem(new KillTimerSystem(k.ttl.value, mm)))
      case _ => None
    }
    (ts, q, kt)
  }

  /**
   * Client-only systems: visibility, particles, curtains, cameras, music and render passes; hud adds the side's own
   * HUD.
   */
  private def clientRendering(engine: Engine, cpa: ICrossPlatformAdapter, sb: SpriteBatch, mm: MessageManager,
                              mi: MapInfo, world: World, ts: TransformS, cameraS: CameraS, clientInfo: LocalClientInfo,
                              debugSwitchS: DebugSwitchS, hud: List[RenderSubSystem]): Unit = {
    // Two curtain calls: opaque black at tick 0 and black with alpha 0 at tick 30, which is half a
    // second at Config's 60 ticks per second.
    val curtainCalls = List(
      new CurtainCall(new Tick(0), Color.BLACK),
      new CurtainCall(new Tick(30), new Color(0, 0, 0, 0))
    )
    // Visual systems that run on the fixed tick: AABB visibility against the game camera, particle
    // emitters and the curtain.
    List[System[FixedTimeData]](
      new VisualAABBS(cameraS),
      new CoinParticleS,
      new ForcerParticleS,
      new HeroParticleS,
      new HookLineParticleS,
      new ImpulseGiverParticleS,
      new LaserParticleS,
      new SpawnpointParticleS,
      new CurtainS(mm, curtainCalls)
    ).foreach(engine.addFixedSystem(_))
    // cameraS was created earlier for the input systems. Only here is it added to the frame loop,
    // ahead of the cameras that derive from it.
    engine.addVariableSystem(cameraS)
    val box2DCameraS = engine.addVariableSystem(new Box2DCameraS(cameraS))
    val screenCamera = engine.addVariableSystem(new ScreenCameraS)
    val particleS = engine.addVariableSystem(new ParticleS(world))
    engine.addVariableSystem(new MusicS(cpa)(mm, mi, cameraS))
    val sd = new ShapeDrawer
    // Some(particleS) adds the particle pass to the world rendering. The ShapeBatch and DecalBatch
    // it returns are reused by every RenderS below.
    val (shb, db) = worldRendering(engine, sb, sd, mm, mi, ts, cameraS, screenCamera, clientInfo, Some(particleS))
    val debugRenderer = new Box2DDebugRenderer
    // Box2D debug pass through its own camera, without SpriteBatch begin and end.
    // Box2DDebugRenderS is given debugSwitchS.
    engine.addVariableSystem(
      new RenderS(sb, shb, db, box2DCameraS, List(
        new Box2DDebugRenderS(debugRenderer, debugSwitchS, world, box2DCameraS)
      ), wrapSBBeginEnd = false)
    )
    // Screen-space pass: the curtain, an SHBFlushS with true, health, enemy indicators and wave
    // text. The side's hud list is appended last, so it is drawn over the rest.
    engine.addVariableSystem(
      new RenderS(sb, shb, db, screenCamera, List[RenderSubSystem](
        new CurtainRenderS,
        new SHBFlushS(shb, true),
        new HealthRenderS,
        new EnemyIndicatorRenderS(cameraS),
        new GoRenderS(mm),
        new WaveRenderS(mm)
      ) ++ hud)
    )
    // .get throws if no IngameStageS was added, which localInput guarantees.
    val stage = engine.getSystem[IngameStageS].get
    // StageRenderS is an inner class of this stage instance, so it draws this stage's actors,
    // after every other pass.
    engine.addVariableSystem(
      new RenderS(sb, shb, db, screenCamera, List(new stage.StageRenderS), wrapSBBeginEnd = false)
    )
    // The Box2D debug renderer is handed to CleanupDisposablesS.
    engine.addFixedSystem(new CleanupDisposablesS(List(debugRenderer)))
  }

  /**
   * The map and its entities as seen by camera: glitch and depth targets first, then into the post-process target the
   * background, the back layers, the entities, the glow pass and the front layers, and last the post-processed image.
   * Decals and shapes reach the bound target only when a RenderS ends, so each target switch starts a new RenderS,
   * which ends with a SHBFlushS. Each SBFlushS comes before a switch to model rendering.
   */
  private def worldRendering(engine: Engine, sb: SpriteBatch, sd: ShapeDrawer, mm: MessageManager, mi: MapInfo,
                             ts: TransformS, camera: WorldCamera, screenCamera: ScreenCameraS, clientInfo: LocalClientInfo,
                             particleS: Option[ParticleS]): (ShapeBatch, DecalBatch) = {
    // One ShapeBatch, over the caller's SpriteBatch and this ShapeDrawer, serves all world passes
    // and is returned to clientRendering.
    val shb = new ShapeBatch(sb, sd)
    // The decal grouping uses the SpriteBatch's shader and the given camera's internal camera.
    val db = new DecalBatch(new MyDecalGroupStrategy(sb.getShader, camera.getInternalCamera))
    val mb = new ModelBatch(new IngameShaderProvider, new MyRenderableSorter)
    // All four render targets share this one frame buffer stack.
    val fbStack = new FrameBufferStack
    val glowRT = new GlowRenderTarget(fbStack, hasDepth = true, 122f)
    val depthRT = new DepthRenderTarget(fbStack)
    val glitchRT = new GlitchRenderTarget(fbStack)
    // The post-process target is given the glitch target and the screen camera.
    val postRT = new PostprocessRenderTarget(fbStack, glitchRT, mm, screenCamera)
    val loader = new G3dModelLoader(new JsonReader)
    // Loads backgroundGround0 to backgroundGround2 (0 to 2 is inclusive, so three models) once.
    // They are reused by the depth, back and front passes and disposed at the end.
    val bgModels = (0 to 2).map(i => loader.loadModel(FileUtils.internal("models/backgroundGround" + i + ".g3dj"))).toArray
    // Each render context draws skeletons with its own SkeletonDecalRenderer: glitch, glow and
    // regular.
    val glitchSR = new SkeletonDecalRenderer
    val glowSR = new SkeletonDecalRenderer
    val sr = new SkeletonDecalRenderer
    // First pass: the glitch target. Sprites and skeletons are drawn, then flushed before the
    // ground models. The target stays bound when this RenderS ends, and the next RenderS closes
    // it.
    engine.addVariableSystem(
      new RenderS(sb, shb, db, camera, List(
        new HeroPreRenderS,
        new RenderTargetBeginS(glitchRT, true),
        new SunRenderS(GlitchRenderContext, mi, true),
        new HeroRenderS(GlitchRenderContext, glitchSR),
        new RopeRenderS()(GlitchRenderContext),
        new GoalRenderS(GlitchRenderContext),
        new WeakPointRenderS(GlitchRenderContext),
        new PodRenderS(GlitchRenderContext),
        new HomingMissileRenderS(GlitchRenderContext),
        new PincerRenderS(GlitchRenderContext, glitchSR),
        new FloatyRenderS(GlitchRenderContext, glitchSR),
        new HookLineRenderS(GlitchRenderContext),
        new BlowerRenderS(GlitchRenderContext),
        new GiantRenderS(GlitchRenderContext, glitchSR),
        new StriderRenderS(GlitchRenderContext, glitchSR),
        new BouncerRenderS(GlitchRenderContext, glitchSR),
        new TentacleRenderS()(GlitchRenderContext),
        new ChaserRenderS(GlitchRenderContext),
        new SBFlushS,
        new ModelBatchBeginS(mb),
        new GroundRenderS(mi, mb, GlitchRenderContext),
        new ModelBatchEndS(mb),
        new SHBFlushS(shb, false)
      ))
    )
    // Closes the glitch target, draws depth-only ground and back layers into depthRT, then opens
    // the post-process target. Into it go the background, sun and horizon, the back layers, the
    // surface (read against depthRT), the ground, and every entity and indicator.
    engine.addVariableSystem(
      new RenderS(sb, shb, db, camera, List(
        new RenderTargetEndS(glitchRT),
        new RenderTargetBeginS(depthRT, true),
        new SBFlushS,
        new ModelBatchBeginS(mb),
        new BackgroundGroundRenderS(bgModels, mb, DepthRenderContext, true, false),
        new GroundRenderS(mi, mb, DepthRenderContext),
        new MapBorderRenderS(mb, DepthRenderContext, true, false),
        new ModelBatchEndS(mb),
        new RenderTargetEndS(depthRT),
        new RenderTargetBeginS(postRT, true),
        new BGRenderS(mi),
        new SunRenderS(RegularRenderContext, mi, true),
        new HorizonRenderS(RegularRenderContext, mi),
        new SBFlushS,
        new ModelBatchBeginS(mb),
        new BackgroundGroundRenderS(bgModels, mb, RegularRenderContext, true, false),
        new MapBorderRenderS(mb, RegularRenderContext, true, false),
        new ModelBatchEndS(mb),
        new SBFlushS,
        new ModelBatchBeginS(mb),
        new SurfaceRenderS(mb, depthRT, true),
        new GroundRenderS(mi, mb, RegularRenderContext),
        new KillLineRenderS(mb, RegularRenderContext),
        new GateKeeperRenderS(mb, RegularRenderContext),
        new ModelBatchEndS(mb),
        new TrailRenderS,
        new LOSRenderS()(RegularRenderContext, ts),
        new HookLineRenderS(RegularRenderContext),
        new DoorLineRenderS,
        new BeamRenderS(RegularRenderContext),
        new BeamCrackRenderS,
        new EdgeImpulseRenderS,
        new ImpulseGiverRenderS,
        new ForcerRenderS,
        new SlingerRenderS,
        new WeightRopeRenderS,
        new WeightRenderS,
        new RotatingBlockRenderS,
        new PressurePlateRenderS,
        new HeroPlateRenderS,
        new TriggerConnectorRenderS,
        new TriggerCombinerRenderS,
        new SpawnpointRenderS,
        new PositionRenderS,
        new SignRenderS,
        new CoinRenderS(RegularRenderContext),
        new TimeExtenderRenderS(RegularRenderContext),
        new GoalRenderS(RegularRenderContext),
        new GodRenderS,
        new BlockerRenderS,
        new BagRenderS(RegularRenderContext),
        new BlowerRenderS(RegularRenderContext),
        new BouncerRenderS(RegularRenderContext, sr),
        new ChaserRenderS(RegularRenderContext),
        new DummyRenderS(RegularRenderContext),
        new EnemyBallRenderS,
        new EnemyBulletRenderS,
        new FloatyRenderS(RegularRenderContext, sr),
        new GiantRenderS(RegularRenderContext, sr),
        new WeakPointRenderS(RegularRenderContext),
        new GroundWaveRenderS(RegularRenderContext),
        new HellerRenderS,
        new HomingMissileLauncherRenderS,
        new HomingMissileRenderS(RegularRenderContext),
        new LaserRenderS(RegularRenderContext),
        new PincerRenderS(RegularRenderContext, sr),
        new PodRenderS(RegularRenderContext),
        new RangerRenderS(RegularRenderContext),
        new SparrowRenderS,
        new SpoolerRenderS(RegularRenderContext),
        new StriderRenderS(RegularRenderContext, sr),
        new TentacleRenderS()(RegularRenderContext),
        new RopeRenderS()(RegularRenderContext),
        new HeroRenderS(RegularRenderContext, sr),
        new HeroActRadiusRenderS(clientInfo),
        new HeroSwingRadiusRenderS(clientInfo),
        new HeroCrosslineRenderS(clientInfo),
        new DashTargetIndicatorRenderS(clientInfo, mm),
        new HeroBorderIndicatorRenderS(mi),
        new HeroSurfaceIndicatorRenderS(mi),
        new DialogRenderS,
        new TalkingRenderS,
        new ClientNetworkRenderS
      ) ++ particleS.map(new ParticleRenderS(_)) ++ List(
        new SliceRenderS(clientInfo, mm),
        new SHBFlushS(shb, false)
      ))
    )
    // Glow pass: glowing models and sprites are drawn into glowRT, with the glow skeleton
    // renderer.
    engine.addVariableSystem(
      new RenderS(sb, shb, db, camera, List(
        new RenderTargetBeginS(glowRT, true),
        new SBFlushS,
        new ModelBatchBeginS(mb),
        new GroundRenderS(mi, mb, GlowRenderContext),
        new KillLineRenderS(mb, GlowRenderContext),
        new GateKeeperRenderS(mb, GlowRenderContext),
        new ModelBatchEndS(mb),
        new CoinRenderS(GlowRenderContext),
        new TimeExtenderRenderS(GlowRenderContext),
        new GroundWaveRenderS(GlowRenderContext),
        new GoalRenderS(GlowRenderContext),
        new HeroRenderS(GlowRenderContext, glowSR),
        new BouncerRenderS(GlowRenderContext, glowSR),
        new RangerRenderS(GlowRenderContext),
        new GiantRenderS(GlowRenderContext, glowSR),
        new StriderRenderS(GlowRenderContext, glowSR),
        new TentacleRenderS()(GlowRenderContext),
        new ChaserRenderS(GlowRenderContext),
        new SHBFlushS(shb, false)
      ))
    )
    // Closes and draws glowRT, then the front layers, with the flags reversed from the back pass.
    // Then come the front surface and its foam, both against depthRT.
    engine.addVariableSystem(
      new RenderS(sb, shb, db, camera, List(
        new RenderTargetEndS(glowRT),
        new RenderTargetRenderS(glowRT),
        new SBFlushS,
        new ModelBatchBeginS(mb),
        new BackgroundGroundRenderS(bgModels, mb, RegularRenderContext, false, true),
        new MapBorderRenderS(mb, RegularRenderContext, false, true),
        new ModelBatchEndS(mb),
        new SBFlushS,
        new ModelBatchBeginS(mb),
        new SurfaceRenderS(mb, depthRT, false),
        new ModelBatchEndS(mb),
        new SurfaceFoamRenderS(depthRT),
        new SHBFlushS(shb, false)
      ))
    )
    // Closes the post-process target and draws its result to the screen.
    engine.addVariableSystem(
      new RenderS(sb, shb, db, camera, List(
        new RenderTargetEndS(postRT),
        new RenderTargetRenderS(postRT),
        new SHBFlushS(shb, false)
      ))
    )
    // The ShapeDrawer is wrapped so it can sit in the same disposable list.
    val shapeDrawer = new Disposable { def dispose(): Unit = sd.dispose() }
    // Everything created here that holds GPU resources, including the three models, is released
    // through CleanupDisposablesS.
    val disposables = List[Disposable](shapeDrawer, mb, db, glowRT, depthRT, glitchRT, postRT) ++ bgModels
    engine.addFixedSystem(new CleanupDisposablesS(disposables))
    (shb, db)
  }
}
