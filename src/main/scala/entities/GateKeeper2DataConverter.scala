/*
 * Converts a gate keeper entity to and from GateKeeperCreationData. The one-argument convert reads
 * position and angle from the entity's TransformC. The data-taking convert builds a static
 * circular body, creates three weak point entities through the EntityCreator, and attaches
 * components. One of these is a Convertible2DataC that calls back into the first convert, so the
 * entity can be turned back into data. The returned list has the gate keeper first, then its weak
 * points.
 */
package entities

import com.badlogic.gdx.math.{MathUtils, Vector2}
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import entities.EntityCreator.Context
import ecs.{Entity, EntityID}
import components._
import physics.Box2DUtils._
import physics.CollisionCategory
import zenrelia.math.Vector2R

import scala.collection.mutable.{MutableList ⇒ mList}

import components.DashTargetC._
import components.identity.GateKeeperC
import components.rendering.VisualAABBC
import ecs.utils.ROEntityRef

object GateKeeper2DataConverter extends Entity2DataConverter
{
  def convert(entity: Entity): GateKeeperCreationData =
  {
    // A new Vector2 is built from the transform's position, so the creation data holds its own
    // vector rather than the transform's.
    val position = new Vector2(entity.comp[TransformC].position)
    val angle    = entity.comp[TransformC].angle

    GateKeeperCreationData(new Vector2R(position), angle, entityID = entity.ID)
  }

  def convert(data: GateKeeperCreationData, context: Context, ec: EntityCreator): List[Entity] =
  {
    val e = Entity(data.entityID)

    val bd = createBodyDef(data.position.toMutable, BodyType.StaticBody, fixedRotation = true,
                           linearDampening = 1f, gravityScale = 0f)

    bd.angle = data.angle
    // This is set after createBodyDef, so the body def ends up holding 4 here, not the 1f passed
    // above.
    bd.linearDamping = 4f

    val fd = new mList[FixtureData]()
    val f = new FixtureData(fixtureDef = createFixtureDef(shape = createCircleShape(1f), density = 1f,
                                                          friction = 1f, isSensor = false, cc = Set(CollisionCategory.Enemy),
                                                          cm = CollisionCategory.Players),
                            fixtureIDWithoutIndex = e.ID.value, fixtureIndex = 0, particleCollider = false)
    fd += f

    val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = true)

    // three weak points placed evenly on a circle around the gate keeper
    val weakPoints: IndexedSeq[Entity] =
    {
      for(i <- 0 until 3) yield
      {
        // Adding i times a third of a full turn spreads the points 120 degrees apart. With
        // data.angle 0 and radius 5, the first point sits at (x+5, y) and the next two sit at 2π/3
        // and 4π/3.
        val angle = data.angle + i*MathUtils.PI2/3
        val ox    = MathUtils.cos(angle)*5
        val oy    = MathUtils.sin(angle)*5
        // createEntities returns a list, and (0) takes its first entity. The IDs follow the gate
        // keeper's own, so gate keeper 10 gets weak points 11, 12 and 13.
        val e = ec.createEntities(WeakPointCreationData(new Vector2R(data.position.x + ox, data.position.y + oy),
                                                        isBlocker = false, addsToCombo = true,
                                                        dtConfig = Two, multiplicity = 1, visualScale = 1f,
                                                        entityID = new EntityID(data.entityID.value + i + 1)))(0)
        // Each weak point is rotated to face outward along the direction it was placed from the
        // centre.
        e.comp[TransformC].setAngle(angle)
        e
    }}

    e.addComponent(transform)
     .addComponent(new BorderExtenderC(data.position))
     .addComponent(new Convertible2DataC(e ⇒ convert(e)))
     .addComponent(new VisualAABBC(data.position.toMutable, 50f, Some(transform)))
     .addComponent(new ImpulseReceiverC())
     .addComponent(new GateKeeperC(weakPoints.map(wp ⇒ new ROEntityRef(wp.ID))))
     .addComponent(new SnapshotC())
     .addComponent(new InterpolationTransformC(transform))

    // Particles are added only when running as the client or in the map editor.
    if (context.isClient() || context.isMapeditor())
      e.addComponent(new ParticleC())

    List(e) ++ weakPoints
  }
}
