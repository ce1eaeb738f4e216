package entities.enemies

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType._
import components.identity.PodC
import components.networking._
import ecs.Entity
import components._

import entities.EntityCreator.Context
import entities.{Entity2DataConverter, EntityCreator, PodCreationData}
import zenrelia.math.Vector2R
import physics.Box2DUtils._
import physics.CollisionCategory
import systems.FixtureRef
import systems.dorririx.MultiHeroSensor

import scala.collection.mutable.MutableList

/**
 * Builds pod entities from creation data and turns them back into data.
 */
object Pod2DataConverter extends Entity2DataConverter {
  def convert(entity: Entity): PodCreationData = {
    val position = new Vector2(entity.comp[TransformC].position)
    val angle = entity.comp[TransformC].angle
    // The birth type is carried through so a rebuilt pod keeps it.
    val birthType = entity.comp[PodC].bt
    PodCreationData(new Vector2R(position), angle, birthType, entity.ID)
  }

  def convert(data: PodCreationData, context: Context, ec: EntityCreator): List[Entity] = {
    val e = Entity(data.entityID)

    val bd = createBodyDef(
      data.position.toMutable, DynamicBody, fixedRotation = false, 0.0f, 0.0f
    )
    bd.angle = data.angle
    // Box2D then runs continuous collision for this body against dynamic bodies too, not only
    // static ones.
    bd.bullet = true
    val fd = MutableList[FixtureData]()
    val f = FixtureData(
      createFixtureDef(
        createCircleShape(0.8f),
        0.0025f,
        0f,
        isSensor = false,
        Set(CollisionCategory.Enemy),
        Set(CollisionCategory.Ground)
      ),
      e.ID,
      0,
      isBodyPart = false
    )
    // Sensor reaching 7 units, well beyond the 0.8 body radius, and detecting players only.
    val fShockwaveSensor = FixtureData(
      createFixtureDef(
        createCircleShape(7f),
        0f, 0f,
        isSensor = true,
        Set(CollisionCategory.Enemy),
        CollisionCategory.Players
      ),
      e.ID,
      1,
      isBodyPart = false
    )
    // Append order must match the fixture indices 0 and 1.
    fd += f
    fd += fShockwaveSensor

    val transform = TransformC(bd, fd.toList, active = true, is_main = true)

    e.addComponent(transform)
      .addComponent(RadiusC(0.8f))
      .addComponent(Convertible2DataC(convert))
      .addComponent(ImpulseReceiverC())
      .addComponent(PodC(
        MultiHeroSensor(FixtureRef(fShockwaveSensor)),
        150l,
        data.bt
      ))
      .addComponent(SnapshotC())
      .addComponent(ActiveC(true))
      .addComponent(EnemyC(true, true, AggressiveEnemyIndicatorSetting))
      .addComponent(InterpolationTransformC(transform))

    if (context.isClient || context.isMapeditor)
      // Particles and the trail are only added on the client or in the map editor.
      e.addComponent(ParticleC()).addComponent(TrailC(30, 9999f, 1.0f))

    if (context.isServer) {
      e.addComponent(ServerNetworkC(interpolationDelay = 3))
    } else {
      val predict = false
      val cn = ClientNetworkC(predict)
      cn.addStrategy(ClientNetworkTransformStrategy(
        Some(LocalReconciliationTransform(1f, 0.1f))
      ), classOf[NetworkTransformData])
      cn.addStrategy(ClientNetworkEnemyStrategy(), classOf[NetworkEnemyData])
      e.addComponent(cn)
    }

    // Pods create no child entities.
    List(e)
  }
}
