/*
 * Converts a laser between its entities and its creation data. Building from data yields two
 * entities: a small sensor base at the given position and angle, and a laser entity whose ID is
 * the base ID plus one and which refers back to the base. A parentID of -1 marks a parentless
 * laser. Its base gets no MovableChildC or Convertible2DataC, and its LaserC starts in the
 * "sleeping" state. The laser's networking component depends on the context: servers get
 * ServerNetworkC, and every other context gets a non-predicting ClientNetworkC with laser and
 * transform strategies.
 */
package entities.enemies

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components._
import components.identity.{ClientNetworkLaserStrategy, LaserBaseC, LaserC, NetworkLaserData}
import components.networking.{ClientNetworkC, ClientNetworkTransformStrategy, NetworkTransformData, ServerNetworkC}
import components.rendering.VisualAABBC
import ecs.{Entity, EntityID}
import ecs.utils.{ROEntityRef, Tick}
import entities.EntityCreator.Context
import entities.{Entity2DataConverter, LaserCreationData}
import zenrelia.math.Vector2R
import physics.{Box2DUtils, CollisionCategory}

object Laser2DataConverter extends Entity2DataConverter {

  def convert(entity: Entity): LaserCreationData = {
    val transform = entity.comp[TransformC]
    val position = new Vector2R(transform.position)
    val angle = transform.angle
    val angleSpread = entity.comp[LaserBaseC].angleSpread
    // MovableChildC is only added when parentID is not -1, so only bases with a parent can be read
    // back here.
    val parentID = entity.comp[MovableChildC].parent.entityID

    LaserCreationData(parentID, position, angle, angleSpread, entity.ID)
  }

  def convert(data: LaserCreationData, context: Context): List[Entity] = {
    val base = Entity(data.entityID)
    // The angle is set on the body definition so that the base starts at the stored rotation.
    val bd = Box2DUtils.createBodyDef(data.position.toMutable, BodyType.KinematicBody, fixedRotation = true, 1, 1)
    bd.angle = data.angle
    val radius = 0.3f
    val fdBase = List(new FixtureData(Box2DUtils.createFixtureDef(
      Box2DUtils.createCircleShape(radius, new Vector2(0, 0)), 1, 1, isSensor = true, Set(CollisionCategory.Elements), CollisionCategory.Players
    ), base.ID.value, 0, particleCollider = false)
    )
    val transform = new TransformC(bd, fdBase, hasAngle = true, hasVelocity = false)
    base
      .addComponent(transform)
      .addComponent(new LaserBaseC(data.angleSpread))
      .addComponent(new ParticleC())
      .addComponent(new VisualAABBC(data.position.toMutable, 4, None))
      .addComponent(new SnapshotC())

    // A parentID of -1 means "no parent", and in that case the base stays without a parent link or
    // a converter.
    if (data.parentID.value != -1) {
      base.addComponent(new Convertible2DataC(entity => convert(entity)))
        .addComponent(new MovableChildC(new ROEntityRef(data.parentID)))
    }

    // data.entityID is passed as the base reference, and the laser derives its own ID from it.
    val laser = createLaser(data, data.entityID, context)

    List(base, laser)
  }

  private def createLaser(data: LaserCreationData, base: EntityID, context: Context): Entity = {
    // the laser takes the ID right after its base
    val laserEntityID = new EntityID(data.entityID.value + 1)
    val laser = Entity(laserEntityID)
    val radius = 0.5f
    // The circle is offset by its radius along local x. With radius 0.5 centred at (0.5, 0), it
    // spans x from 0 to 1, starting at the body origin and pointing along the laser's angle.
    val fd = List(new FixtureData(Box2DUtils.createFixtureDef(
      Box2DUtils.createCircleShape(radius, new Vector2(radius, 0)), 1, 1, isSensor = true, Set(CollisionCategory.Elements), CollisionCategory.Players
    ), laser.ID.value, 0, particleCollider = false)
    )
    // Unlike the base, this body does not have fixed rotation.
    val bd = Box2DUtils.createBodyDef(data.position.toMutable, BodyType.KinematicBody, fixedRotation = false, 1, 1)
    bd.angle = data.angle
    // standalone is true exactly when a parent exists, matching the check on the base.
    val lc = new LaserC(new ROEntityRef(base), standalone = data.parentID.value != -1)
    if (data.parentID.value == -1) lc.sm.setActive("sleeping")
    val transform = new TransformC(bd, fd, hasAngle = true, hasVelocity = false)
    laser.addComponent(lc)
      .addComponent(new VisualAABBC(data.position.toMutable, 200, Some(transform)))
    // The laser gets particles on client and map-editor contexts only, whereas the base always
    // gets one.
    if (context.isClient || context.isMapeditor) {
      laser.addComponent(new ParticleC())
    }
    laser.addComponent(transform)
        .addComponent(new SnapshotC())
        .addComponent(new InterpolationTransformC(transform))

    // Any context that is not the server, including the map editor, takes the client branch.
    // There, NetworkLaserData and NetworkTransformData are each routed to their own strategy.
    if (context.isServer) {
      laser.addComponent(new ServerNetworkC(new Tick(5)))
    } else {
      val cn = new ClientNetworkC(predict = false)
      cn.addStrategy(new ClientNetworkLaserStrategy(), classOf[NetworkLaserData])
      cn.addStrategy(new ClientNetworkTransformStrategy(None), classOf[NetworkTransformData])
      laser.addComponent(cn)
    }

    laser
  }

}
