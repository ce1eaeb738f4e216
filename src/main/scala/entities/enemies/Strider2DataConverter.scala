/*
 * Converts a strider enemy between a live entity and its creation data. The data-to-entity convert
 * builds a dynamic Box2D body with a solid circle and a large hero sensor. It has the
 * EntityCreator build hook lines, an optional missile launcher, weak points and rangers at IDs
 * offset from the strider's own ID. StriderC keeps references to these sub-entities. Network
 * components depend on whether the context is server or not, and the strider is returned ahead of
 * every sub-entity.
 */
package entities.enemies

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import ecs.{Entity, EntityID}
import ecs.utils.{ROEntityRef, Tick}
import entities.EntityCreator.Context
import entities._
import zenrelia.math.Vector2R
import physics.Box2DUtils._
import physics.CollisionCategory
import systems.FixtureRef
import systems.dorririx.{HeroSensor, PersistentHeroSensor}
import components._
import components.identity.StriderC
import components.rendering._
import components.DashTargetC.One
import components.networking._

import scala.collection.mutable

case class StriderConfiguration(hasHookPoints: Boolean,
                                hasMissileLauncher: Boolean)
object Strider2DataConverter extends Entity2DataConverter {

  /**
   * Rebuilds creation data from a live strider, keeping its ID and copying the current TransformC
   * position into a new vector.
   */
  def convert(entity: Entity): StriderCreationData = {
    val position = new Vector2(entity.comp[TransformC].position)
    new StriderCreationData(new Vector2R(position), entity.ID)
  }

  /**
   * The config decides whether hook lines and a missile launcher are created; weak points and
   * rangers are always created.
   */
  def convert(data: StriderCreationData,
              config: StriderConfiguration,
              context: Context,
              ec: EntityCreator): List[Entity] = {
    val e = new Entity(data.entityID)
    val bd = createBodyDef(position = data.position.toMutable,
      t = BodyType.DynamicBody,
      fixedRotation = false,
      linearDampening = 1f,
      gravityScale = 0f)
    // Rotation is not fixed, so this damping slows any spin the body picks up.
    bd.angularDamping = 1f
    val fd = mutable.MutableList[FixtureData]()
    // Solid body circle of radius 7, colliding only with ground and other enemies.
    fd += new FixtureData(
      createFixtureDef(
        shape = createCircleShape(7f),
        density = 0.001f,
        friction = 0f,
        isSensor = false,
        cc = Set(CollisionCategory.Enemy),
        cm = Set(CollisionCategory.Ground, CollisionCategory.Enemy)),
      fixtureIDWithoutIndex = e.ID.value,
      fixtureIndex = 0,
      particleCollider = false)
    // Radius-90 sensor that detects only players; it is kept in its own value so StriderC's hero
    // sensor can reference this exact fixture.
    val fHeroSensor = new FixtureData(
      createFixtureDef(
        shape = createCircleShape(90f),
        density = 0f,
        friction = 0f,
        isSensor = true,
        cc = Set(CollisionCategory.Elements),
        cm = CollisionCategory.Players),
      fixtureIDWithoutIndex = e.ID.value,
      fixtureIndex = 2,
      particleCollider = false)
    fd += fHeroSensor
    val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = true)

    // sub-entity IDs are fixed offsets from the strider's own ID
    val hookPoints = if(config.hasHookPoints) (0 until 2).map(i => ec.createEntities(HookLineCreationData(
      vertices = Array(data.position),
      standalone = false,
      entityID = new EntityID(data.entityID.value + 1 + i * 2)))) else Nil
    // The number of entities returned here shifts every weak point and ranger ID below.
    val missileLauncherEntities = if(config.hasMissileLauncher) ec.createEntities(HomingMissileLauncherCreationData(
      position = data.position,
      standalone = false,
      entityID = new EntityID(data.entityID.value + 10))) else Nil
    // Weak-point IDs are consecutive. For strider ID 100 with no launcher they are 112 to 115; a
    // one-entity launcher moves them to 113 to 116.
    val weakPoints = (0 until 4).map(i => ec.createEntities(WeakPointCreationData(position = data.position,
      isBlocker = false,
      addsToCombo = true,
      dtConfig = One,
      multiplicity = 1,
      visualScale = 1.0f,
      entityID = new EntityID(data.entityID.value + 12 + missileLauncherEntities.size + i))))
    // Ranger IDs are 15 apart. For strider ID 100 with no launcher they are 120, 135, 150 and 165.
    val rangers = (0 until 4).map(i => ec.createEntities(RangerCreationData(
      position = data.position,
      angle = 0f,
      standalone = false,
      entityID = new EntityID(data.entityID.value + 20 + missileLauncherEntities.size + i * 15))))

    // StriderC references the first entity of each sub-entity list, and ml is None when no
    // launcher was created.
    e.addComponent(transform)
      .addComponent(new Convertible2DataC[StriderCreationData](convert))
      .addComponent(new VisualAABBC(data.position.toMutable, 50f, Some(transform)))
      .addComponent(new ImpulseReceiverC())
      .addComponent(new StriderC(heroSensor = new PersistentHeroSensor(new HeroSensor(new FixtureRef(fHeroSensor), 30)),
        hookPoints = hookPoints.map(hp => new ROEntityRef(hp.head.ID)),
        ml = missileLauncherEntities.headOption.map(x => new ROEntityRef(x.ID)),
        kl = new ROEntityRef(new EntityID(-1L)),
        weakPoints = weakPoints.map(wp => new ROEntityRef(wp.head.ID)),
        rangers = rangers.map(r => new ROEntityRef(r.head.ID))))
      .addComponent(new SnapshotC())
      .addComponent(new EnemyC(alive = true, showIndicator = true, IdleEnemyIndicatorSetting))
      .addComponent(new InterpolationTransformC(transform))
      .addComponent(new CameraFollowingC(hard = false, innerRadius = 10f, posOffset = new Vector2,
        active = true, greedy = false, sensitiveToVelocity = false))
    // Particles are added only where something is drawn, on the client or in the map editor.
    if(context.isClient() || context.isMapeditor())
      e.addComponent(new ParticleC())
    // Only the server gets ServerNetworkC; clients and the map editor get a ClientNetworkC.
    if(context.isServer())
      e.addComponent(new ServerNetworkC(new Tick(3L)))
    else {
      val predict = false
      val cn = new ClientNetworkC(predict)
      // Each strategy is registered for one network data class, so incoming transform, enemy and
      // health updates each go to their own handler.
      cn.addStrategy(new ClientNetworkTransformStrategy(Some(new LocalReconciliationTransform(1f, 0.1f))), classOf[NetworkTransformData])
      cn.addStrategy(new ClientNetworkEnemyStrategy, classOf[NetworkEnemyData])
      cn.addStrategy(new ClientNetworkHealthStrategy, classOf[NetworkHealthData])
      e.addComponent(cn)
    }

    // The strider comes first, followed by the flattened hook, launcher, weak-point and ranger
    // entities.
    List(e) ++ hookPoints.flatten ++ missileLauncherEntities ++ weakPoints.flatten ++ rangers.flatten
  }
}
