/*
 * Turns a pod enemy entity into creation data and back. A pod is a single dynamic body with a
 * small solid circle and a wider player-only sensor. That sensor feeds a MultiHeroSensor inside
 * PodC, which also stores the birth type. Particles and a trail are added only in client or
 * map-editor contexts. The entity gets server or client networking depending on the context.
 */
package entities.enemies

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType._
import components.identity.PodC
import components.networking._
import ecs.Entity
import ecs.utils.Tick
import components._

import entities.EntityCreator.Context
import entities.{Entity2DataConverter, EntityCreator, PodCreationData}
import zenrelia.math.Vector2R
import physics.Box2DUtils._
import physics.CollisionCategory
import systems.FixtureRef
import systems.dorririx.MultiHeroSensor

import scala.collection.mutable.MutableList

object Pod2DataConverter extends Entity2DataConverter {
  /**
   * The birth type is read back from PodC, so a conversion round trip keeps it along with
   * position, angle and ID.
   */
  def convert(entity: Entity): PodCreationData = {
    val position = new Vector2(entity.comp[TransformC].position)
    val angle = entity.comp[TransformC].angle
    val birthType = entity.comp[PodC].bt
    PodCreationData(new Vector2R(position), angle, birthType, entity.ID)
  }

  def convert(data: PodCreationData, context: Context, ec: EntityCreator): List[Entity] = {
    val e = new Entity(data.entityID)

    val bd = createBodyDef(
      data.position.toMutable, DynamicBody, fixedRotation = false, 0.0f, 0.0f
    )
    bd.angle = data.angle
    // Marking the body as a Box2D bullet turns on continuous collision detection for it.
    bd.bullet = true
    val fd = MutableList[FixtureData]()
    val f = new FixtureData(
      createFixtureDef(
        createCircleShape(0.8f),
        0.0025f,
        0f,
        isSensor = false,
        Set(CollisionCategory.Enemy),
        Set(CollisionCategory.Ground)
      ),
      e.ID.value,
      0,
      false
    )
    // This radius-7 sensor matches only players, and MultiHeroSensor reads it through a
    // FixtureRef.
    val fShockwaveSensor = new FixtureData(
      createFixtureDef(
        createCircleShape(7f),
        0f, 0f,
        isSensor = true,
        Set(CollisionCategory.Enemy),
        CollisionCategory.Players
      ),
      e.ID.value,
      1,
      false
    )
    fd += f
    fd += fShockwaveSensor

    val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = true)

    // RadiusC repeats the 0.8 radius of the solid fixture, so the two values must change together.
    e.addComponent(transform)
      .addComponent(new RadiusC(0.8f))
      .addComponent(new Convertible2DataC[PodCreationData](convert))
      .addComponent(new ImpulseReceiverC())
      .addComponent(new PodC(
        new MultiHeroSensor(new FixtureRef(fShockwaveSensor)),
        150l,
        data.bt
      ))
      .addComponent(new SnapshotC())
      .addComponent(new ActiveC(true))
      .addComponent(new EnemyC(true, true, AggressiveEnemyIndicatorSetting))
      .addComponent(new InterpolationTransformC(transform))

    if (context.isClient || context.isMapeditor)
      // Particles and a trail are added only when isClient or isMapeditor is true.
      e.addComponent(new ParticleC()).addComponent(new TrailC(30, 9999f, 1.0f))

    // Server contexts get ServerNetworkC. All others get a non-predicting client component with
    // transform and enemy strategies.
    if (context.isServer) {
      e.addComponent(new ServerNetworkC(new Tick(3)))
    } else {
      val predict = false
      val cn = new ClientNetworkC(predict)
      cn.addStrategy(new ClientNetworkTransformStrategy(
        Some(LocalReconciliationTransform(1f, 0.1f))
      ), classOf[NetworkTransformData])
      cn.addStrategy(new ClientNetworkEnemyStrategy(), classOf[NetworkEnemyData])
      e.addComponent(cn)
    }

    // A pod has no child entities, so the list holds only the pod.
    List(e)
  }
}
