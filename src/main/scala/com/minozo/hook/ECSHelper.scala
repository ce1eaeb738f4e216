package com.minozo.hook

import client.{ClientWrapper, LocalClientInfo}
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
import ecs.{Engine, FixedTimeData}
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

  def createClientServerSystems(cpa: ICrossPlatformAdapter, sb: SpriteBatch, client: ClientWrapper, spawnInfo: SpawnInfo,
                                server: LocalKryoServerWrapper, clientPool: ClientPool, engine: Engine, mm: MessageManager,
                                debugSwitchS: DebugSwitchS, input: MultiInput, mi: MapInfo, progress: Progress): (EntityCreator, World) = {
    val clientInfo = new LocalClientInfo
    val ec = new EntityCreator(new _ClientServerContext(clientInfo), Config.MapConfiguration)
    val world = new World(Config.GravityVector, false)
    val cs = new ComboSystem
    val challenges = createChallenges(mi, spawnInfo.advancedChallenge)
    val cameraS = new CameraS(mm)
    localInput(engine, cpa, sb, mm, input, clientInfo, cameraS, None, debugSwitchS)
    engine.addFixedSystem(new ClientReceiveEventsS(mm, client, ec, mi, clientInfo, true))
    val (ps, sib) = serverReceive(engine, mm, server, clientPool, ec, spawnInfo)
    val (ts, _, kt) = gameplay(engine, mm, world, ec, ec.context, mi, cs, new ServerHookShooterStrategy)
    implicit val p: Progress = progress
    engine.addFixedSystem(new ScriptingS(mm, mi, ec))
    engine.addFixedSystem(new ChallengeS(challenges, cs))
    engine.addFixedSystem(new BeatMapS(mm, mi, progress, challenges))
    serverSend(engine, mm, server, clientPool, ps, sib, mi, spawnInfo)
    engine.addFixedSystem(new ClientSendUpdateS(client, mm, None))
    val hud = List[RenderSubSystem](new ChallengeRenderS(challenges), new DeathScreenRenderS(mm, progress, mi),
      new FinishMapRenderS(mm, progress, mi, challenges, OptionsSerializer.load().input, input)) ++
      kt.map(new KillTimerRenderS(_, mm))
    clientRendering(engine, cpa, sb, mm, mi, world, ts, cameraS, clientInfo, debugSwitchS, hud)
    (ec, world)
  }

  def createClientSystems(cpa: ICrossPlatformAdapter, sb: SpriteBatch, client: ClientWrapper, engine: Engine, mm: MessageManager,
                          debugSwitchS: DebugSwitchS, input: MultiInput, mi: MapInfo): EntityCreator = {
    val clientInfo = new LocalClientInfo
    val ec = new EntityCreator(new _ClientContext(clientInfo), Config.MapConfiguration)
    val world = new World(Config.GravityVector, false)
    val cameraS = new CameraS(mm)
    val sm = new SnapshotManagerS(mm)
    localInput(engine, cpa, sb, mm, input, clientInfo, cameraS, Some(sm), debugSwitchS)
    engine.addFixedSystem(new ClientReceiveEventsS(mm, client, ec, mi, clientInfo, false))
    engine.addFixedSystem(new ClientReceiveUpdateS(mm, client, sm))
    engine.addFixedSystem(new ClientInputBufferS(mm))
    engine.addFixedSystem(new ReconciliationS(Some(new Reconciliation(mm, sm, clientInfo, debugSwitchS, mi))))
    List(new HeroNetworkSwitcherS(clientInfo), new SlingerNetworkSwitcherS(clientInfo), new SparrowNetworkSwitcherS(clientInfo),
      new WeightNetworkSwitcherS(clientInfo)).foreach(engine.addFixedSystem(_))
    val (ts, _, kt) = gameplay(engine, mm, world, ec, ec.context, mi, new ComboSystem, clientHookStrategy(clientInfo))
    // After gameplay, like ServerEntityAddRemoveS on the server: an entity added earlier in a tick is seen by later
    // systems' onStart (HeroS) before its onAddEntity, which comes at the next tick's warmstart.
    engine.addFixedSystem(new ClientEntityAddRemoveS(mm, engine))
    engine.addFixedSystem(sm)
    engine.addFixedSystem(new ClientSendUpdateS(client, mm, Some(sm)))
    clientRendering(engine, cpa, sb, mm, mi, world, ts, cameraS, clientInfo, debugSwitchS, kt.map(new KillTimerRenderS(_, mm)).toList)
    ec
  }

  def createServerSystems(spawnInfo: SpawnInfo, server: ServerWrapper, clientPool: ClientPool, engine: Engine,
                          mm: MessageManager, mi: MapInfo): (EntityCreator, World) = {
    val ec = new EntityCreator(new _ServerContext, Config.MapConfiguration)
    val world = new World(Config.GravityVector, false)
    val (ps, sib) = serverReceive(engine, mm, server, clientPool, ec, spawnInfo)
    gameplay(engine, mm, world, ec, ec.context, mi, new ComboSystem, new ServerHookShooterStrategy)
    serverSend(engine, mm, server, clientPool, ps, sib, mi, spawnInfo)
    (ec, world)
  }

  def createMapeditorSystems(cameraPosition: Vector3, sb: SpriteBatch, engine: Engine, mm: MessageManager, mo: MenuOverlay,
                             input: MultiInput, mi: MapInfo, debugSwitchS: DebugSwitchS, progress: Progress): EntityCreator = {
    val ec = new EntityCreator(new _MapeditorContext, Config.MapConfiguration)
    val world = new World(Config.GravityVector, false)
    engine.addFixedSystem(debugSwitchS)
    val camera = engine.addFixedSystem(new MapeditorCameraS(cameraPosition))
    engine.addFixedSystem(new MapeditorCameraControlS(camera, input))
    engine.addFixedSystem(new ClientEntityAddRemoveS(mm, engine))
    val (ts, _) = physics(engine, mm, world, stopped = true)
    engine.addFixedSystem(new VisualAABBS(camera))
    val ess = engine.addFixedSystem(new EntitySelectionS(Set(classOf[GroundC], classOf[BackgroundGroundC])))
    val me = engine.addFixedSystem(new MapeditorModeS(camera, ec, mm, ess, mo, input))
    engine.addFixedSystem(new MapSaveS(mm, mi))
    engine.addFixedSystem(new MapeditorExitS)
    val screenCamera = engine.addVariableSystem(new ScreenCameraS)
    val sd = new ShapeDrawer
    worldRendering(engine, sb, sd, mm, mi, ts, camera, screenCamera, new LocalClientInfo, None)
    engine.addVariableSystem(new MapeditorRenderS(me, sd, sb, camera))
    ec
  }

  def createSimulatedClientSystems(engine: Engine, mm: MessageManager, world: World, ec: EntityCreator,
                                   clientInfo: LocalClientInfo, mi: MapInfo): Box2DCreationQueue = {
    engine.addFixedSystem(new ClientEntityAddRemoveS(mm, engine))
    gameplay(engine, mm, world, ec, new _ClientSimulationContext(clientInfo), mi, new ComboSystem, clientHookStrategy(clientInfo))._2
  }

  /** Basic challenges of the map plus the advanced one chosen on the planet. */
  private def createChallenges(mi: MapInfo, advanced: Option[Int]): Challenges = new Challenges(
    mi.getChallenges.toList.collect { case b: BasicChallengeData => b.createActiveChallenge() },
    mi.getChallenges.collectFirst { case a: AdvancedChallengeData if advanced.contains(a.getID) => a }
      .flatMap(a => Option[ActiveAdvancedChallenge[_ <: AdvancedChallengeData]](a.createActiveChallenge())))

  private def clientHookStrategy(clientInfo: LocalClientInfo) = new ClientHookShooterStrategy(clientInfo) {
    override def setHookHint(tick: Long, playerID: Int, hookedEntityID: Long): Unit = ()
  }

  private def serverReceive(engine: Engine, mm: MessageManager, server: ServerWrapper, clientPool: ClientPool,
                            ec: EntityCreator, spawnInfo: SpawnInfo): (PlayerStateS, ServerInputBufferS) = {
    engine.addFixedSystem(new ServerReceiveNetworkS(mm, server, clientPool, ec))
    val ps = engine.addFixedSystem(new PlayerStateS(spawnInfo, mm, ec))
    val sib = engine.addFixedSystem(new ServerInputBufferS(mm, clientPool))
    engine.addFixedSystem(new ProxyInputS(mm))
    (ps, sib)
  }

  private def serverSend(engine: Engine, mm: MessageManager, server: ServerWrapper, clientPool: ClientPool, ps: PlayerStateS,
                         sib: ServerInputBufferS, mi: MapInfo, spawnInfo: SpawnInfo): Unit = {
    List(new InitialStatePackagerS(mm, ps, mi, spawnInfo.position), new ServerEntityAddRemoveS(server, mm, engine),
      new ServerSendNetworkUpdateS(mm, server, clientPool, sib)).foreach(engine.addFixedSystem(_))
  }

  /** Debug keys, the local players' input, camera control and the pause menu. */
  private def localInput(engine: Engine, cpa: ICrossPlatformAdapter, sb: SpriteBatch, mm: MessageManager, input: MultiInput,
                         clientInfo: LocalClientInfo, cameraS: CameraS, sm: Option[SnapshotManagerS], debugSwitchS: DebugSwitchS): Unit = {
    engine.addFixedSystem(debugSwitchS)
    engine.addFixedSystem(new IngameStageS(input, sb, mm))
    engine.addFixedSystem(new IngameCameraControlS(cameraS, input))
    engine.addFixedSystem(new HeroInputS(clientInfo, cameraS, cpa.getGamepadInput(), input, OptionsSerializer.load().input, mm, sm, debugSwitchS))
    engine.addFixedSystem(new DialogControlS(clientInfo, cameraS, cpa.getGamepadInput(), mm, debugSwitchS))
  }

  /** Interpolation records the last state before the Box2D step of TransformS; joints are queued before bodies are created. */
  private def physics(engine: Engine, mm: MessageManager, world: World, stopped: Boolean = false): (TransformS, Box2DCreationQueue) = {
    val q = new Box2DCreationQueue
    engine.addFixedSystem(new InterpolationTransformS)
    engine.addFixedSystem(new InterpolationRopeJointS)
    engine.addFixedSystem(new JointAddS(mm, world, q))
    val ts = engine.addFixedSystem(new TransformS(mm, world, q, stopped))
    engine.addFixedSystem(new JointS(mm, world, q))
    (ts, q)
  }

  /** Physics and every gameplay and enemy system; which entities they act on follows from the context's components. */
  private def gameplay(engine: Engine, mm: MessageManager, world: World, ec: EntityCreator, context: Context, mi: MapInfo,
                       cs: ComboSystem, strategy: HookShooterStrategy): (TransformS, Box2DCreationQueue, Option[KillTimerSystem]) = {
    implicit val m: MessageManager = mm
    implicit val c: Context = context
    val (ts0, q) = physics(engine, mm, world)
    implicit val ts: TransformS = ts0
    List[System[FixedTimeData]](new PhysicsControlS, new FeelerS(ts), new SwimmingS, new FloatingS, new MovableS(mm),
      new EdgeImpulseS(mm, ec), new MovableChildS(mm), new HookableS, new HookShooterControlS(mm, ec, ts, strategy), new DashTargetS,
      new DashControlS(mm, ec, ts, cs), new ActorS, new ActableS(mm), new TalkingS(mm), new DialogS(mm), new ForcerS,
      new ImpulseGiverS(mm), new SlingerS(mm), new WeightS(mm), new SoftSeparatorS, new BagS(mm),
      new BeamS(mm), new BeamCrackS(mm), new DoorLineS, new PressurePlateS, new HeroPlateS, new TriggerCombinerS(mm),
      new TriggerConnectorS(mm), new ScriptTriggerS(mm), new CoinS(mm), new TimeExtenderS(mm), new GateKeeperS(mm),
      new BlowerS, new BouncerS(mm, ts), new ChaserS, new DummyS, new EnemyBallS(mm, ec, ts), new EnemyBulletS(mm, ec, ts),
      new FloatyS, new GiantS, new GroundWaveS(mm, ec, ts), new HellerS, new HomingMissileLauncherS(mm),
      new HomingMissileS(mm, ec, ts), new KillLineS, new LaserS(mm, ts), new PincerS(mm, ts), new PodS(mm, ec, ts),
      new RangerS(mm, ts, context), new SparrowS(mm, context), new SpoolerS, new StomperS, new StriderS(mm, ts),
      new TentacleS(mm, ts), new PlayerKillerS, new HittableS(mm, ts, cs), new HealthS(mm, cs), new HeroS(mm, cs),
      new SpawnpointS(mm), new GoalS(mm, cs), new MapBorderS(mi, mm, ec), new SurfaceS(mm, ec, mi))
      .foreach(engine.addFixedSystem(_))
    val kt = mi.getMapType match {
      case k: MapTypeKill => Some(engine.addFixedSystem(new KillTimerSystem(k.ttl.value, mm)))
      case _ => None
    }
    (ts, q, kt)
  }

  /** Client-only systems: visibility, particles, curtains, cameras, music and render passes; hud adds the side's own HUD. */
  private def clientRendering(engine: Engine, cpa: ICrossPlatformAdapter, sb: SpriteBatch, mm: MessageManager, mi: MapInfo,
                              world: World, ts: TransformS, cameraS: CameraS, clientInfo: LocalClientInfo,
                              debugSwitchS: DebugSwitchS, hud: List[RenderSubSystem]): Unit = {
    engine.addFixedSystem(new VisualAABBS(cameraS))
    List(new CoinParticleS, new ForcerParticleS, new HeroParticleS, new HookLineParticleS, new ImpulseGiverParticleS,
      new LaserParticleS, new SpawnpointParticleS).foreach(engine.addFixedSystem(_))
    engine.addFixedSystem(new CurtainS(mm, List(new CurtainCall(new Tick(0), Color.BLACK), new CurtainCall(new Tick(30), new Color(0, 0, 0, 0)))))
    engine.addVariableSystem(cameraS)
    val box2DCameraS = engine.addVariableSystem(new Box2DCameraS(cameraS))
    val screenCamera = engine.addVariableSystem(new ScreenCameraS)
    val particleS = engine.addVariableSystem(new ParticleS(world))
    engine.addVariableSystem(new MusicS(cpa)(mm, mi, cameraS))
    val sd = new ShapeDrawer
    val (shb, db) = worldRendering(engine, sb, sd, mm, mi, ts, cameraS, screenCamera, clientInfo, Some(particleS))
    val debugRenderer = new Box2DDebugRenderer
    engine.addVariableSystem(new RenderS(sb, shb, db, box2DCameraS,
      List(new Box2DDebugRenderS(debugRenderer, debugSwitchS, world, box2DCameraS)), wrapSBBeginEnd = false))
    engine.addVariableSystem(new RenderS(sb, shb, db, screenCamera, List[RenderSubSystem](new CurtainRenderS,
      new SHBFlushS(shb, true), new HealthRenderS, new EnemyIndicatorRenderS(cameraS), new GoRenderS(mm), new WaveRenderS(mm)) ++ hud))
    val stage = engine.getSystem[IngameStageS].get
    engine.addVariableSystem(new RenderS(sb, shb, db, screenCamera, List(new stage.StageRenderS), wrapSBBeginEnd = false))
    engine.addFixedSystem(new CleanupDisposablesS(List(debugRenderer)))
  }

  /**
   * The map and its entities as seen by camera: glitch and depth targets first, then into the post-process target the
   * background, the back layers, the entities, the glow pass and the front layers, and last the post-processed image.
   * Decals and shapes reach the bound target only when a RenderS ends, so each target switch starts a new RenderS.
   */
  private def worldRendering(engine: Engine, sb: SpriteBatch, sd: ShapeDrawer, mm: MessageManager, mi: MapInfo, ts: TransformS,
                             camera: WorldCamera, screenCamera: ScreenCameraS, clientInfo: LocalClientInfo,
                             particleS: Option[ParticleS]): (ShapeBatch, DecalBatch) = {
    val shb = new ShapeBatch(sb, sd)
    val db = new DecalBatch(new MyDecalGroupStrategy(sb.getShader, camera.getInternalCamera))
    val mb = new ModelBatch(new MyRenderableSorter)
    val fbStack = new FrameBufferStack
    val glowRT = new GlowRenderTarget(fbStack, hasDepth = true, 122f)
    val depthRT = new DepthRenderTarget(fbStack)
    val glitchRT = new GlitchRenderTarget(fbStack)
    val postRT = new PostprocessRenderTarget(fbStack, glitchRT, mm, screenCamera)
    val loader = new G3dModelLoader(new JsonReader)
    val bgModels = (0 to 2).map(i => loader.loadModel(FileUtils.internal("models/backgroundGround" + i + ".g3dj"))).toArray
    def models(l: RenderSubSystem*): List[RenderSubSystem] = List(new SBFlushS, new ModelBatchBeginS(mb)) ++ l ++ List(new ModelBatchEndS(mb))
    def layers(rc: RenderContext, back: Boolean) = models(new BackgroundGroundRenderS(bgModels, mb, rc, back, !back),
      new MapBorderRenderS(mb, rc, back, !back))
    def glitch = { implicit val rc: RenderContext = GlitchRenderContext; val sr = new SkeletonDecalRenderer
      List[RenderSubSystem](new SunRenderS(rc, mi, true), new HeroRenderS(rc, sr), new RopeRenderS, new GoalRenderS(rc),
        new WeakPointRenderS(rc), new PodRenderS(rc), new HomingMissileRenderS(rc), new PincerRenderS(rc, sr), new FloatyRenderS(rc, sr),
        new HookLineRenderS(rc), new BlowerRenderS(rc), new GiantRenderS(rc, sr), new StriderRenderS(rc, sr),
        new BouncerRenderS(rc, sr), new TentacleRenderS, new ChaserRenderS(rc)) ++ models(new GroundRenderS(mi, mb, rc))
    }
    def glow = { val rc = GlowRenderContext; val sr = new SkeletonDecalRenderer
      models(new GroundRenderS(mi, mb, rc), new KillLineRenderS(mb, rc), new GateKeeperRenderS(mb, rc)) ++
        List[RenderSubSystem](new CoinRenderS(rc), new TimeExtenderRenderS(rc), new GroundWaveRenderS(rc), new GoalRenderS(rc),
          new HeroRenderS(rc, sr), new BouncerRenderS(rc, sr), new RangerRenderS(rc), new GiantRenderS(rc, sr),
          new StriderRenderS(rc, sr), new TentacleRenderS()(rc), new ChaserRenderS(rc))
    }
    def regular = { implicit val rc: RenderContext = RegularRenderContext; implicit val t: TransformS = ts
      val sr = new SkeletonDecalRenderer
      models(new SurfaceRenderS(mb, depthRT, true), new GroundRenderS(mi, mb, rc), new KillLineRenderS(mb, rc),
        new GateKeeperRenderS(mb, rc)) ++ List[RenderSubSystem](new TrailRenderS, new LOSRenderS, new HookLineRenderS(rc),
        new DoorLineRenderS, new BeamRenderS(rc), new BeamCrackRenderS, new EdgeImpulseRenderS, new ImpulseGiverRenderS,
        new ForcerRenderS, new SlingerRenderS, new WeightRopeRenderS, new WeightRenderS, new RotatingBlockRenderS,
        new PressurePlateRenderS, new HeroPlateRenderS, new TriggerConnectorRenderS, new TriggerCombinerRenderS,
        new SpawnpointRenderS, new PositionRenderS, new SignRenderS, new CoinRenderS(rc), new TimeExtenderRenderS(rc),
        new GoalRenderS(rc), new GodRenderS, new BlockerRenderS, new BagRenderS(rc), new BlowerRenderS(rc),
        new BouncerRenderS(rc, sr), new ChaserRenderS(rc), new DummyRenderS(rc), new EnemyBallRenderS, new EnemyBulletRenderS,
        new FloatyRenderS(rc, sr), new GiantRenderS(rc, sr), new WeakPointRenderS(rc), new GroundWaveRenderS(rc),
        new HellerRenderS, new HomingMissileLauncherRenderS, new HomingMissileRenderS(rc), new LaserRenderS(rc),
        new PincerRenderS(rc, sr), new PodRenderS(rc), new RangerRenderS(rc), new SparrowRenderS, new SpoolerRenderS(rc),
        new StriderRenderS(rc, sr), new TentacleRenderS, new RopeRenderS, new HeroRenderS(rc, sr),
        new HeroActRadiusRenderS(clientInfo), new HeroSwingRadiusRenderS(clientInfo), new HeroCrosslineRenderS(clientInfo),
        new DashTargetIndicatorRenderS(clientInfo, mm), new HeroBorderIndicatorRenderS(mi),
        new HeroSurfaceIndicatorRenderS(mi), new DialogRenderS, new TalkingRenderS, new ClientNetworkRenderS) ++
        particleS.map(new ParticleRenderS(_)) :+ new SliceRenderS(clientInfo, mm)
    }
    def pass(l: List[RenderSubSystem]) = engine.addVariableSystem(new RenderS(sb, shb, db, camera, l :+ new SHBFlushS(shb, false)))
    pass(List(new HeroPreRenderS, new RenderTargetBeginS(glitchRT, true)) ++ glitch)
    pass(List(new RenderTargetEndS(glitchRT), new RenderTargetBeginS(depthRT, true)) ++
      models(new BackgroundGroundRenderS(bgModels, mb, DepthRenderContext, true, false), new GroundRenderS(mi, mb, DepthRenderContext),
        new MapBorderRenderS(mb, DepthRenderContext, true, false)) ++ List(new RenderTargetEndS(depthRT),
      new RenderTargetBeginS(postRT, true), new BGRenderS(mi), new SunRenderS(RegularRenderContext, mi, true),
      new HorizonRenderS(RegularRenderContext, mi)) ++ layers(RegularRenderContext, back = true) ++ regular)
    pass(new RenderTargetBeginS(glowRT, true) :: glow)
    pass(List(new RenderTargetEndS(glowRT), new RenderTargetRenderS(glowRT)) ++ layers(RegularRenderContext, back = false) ++
      models(new SurfaceRenderS(mb, depthRT, false)) :+ new SurfaceFoamRenderS(depthRT))
    pass(List(new RenderTargetEndS(postRT), new RenderTargetRenderS(postRT)))
    engine.addFixedSystem(new CleanupDisposablesS(List[Disposable](new Disposable { def dispose(): Unit = sd.dispose() },
      mb, db, glowRT, depthRT, glitchRT, postRT) ++ bgModels))
    (shb, db)
  }
}
