/*
 * Turns a slinger between its creation data and live entities. Building from data makes three
 * linked entities. The first is a dynamic slider body that starts at the from point. The second is
 * a static stopper at the to point. The third is a prismatic joint entity that ties them, so the
 * slider can travel along the line between the two points. The slider entity also keeps the
 * entity-to-data converter, which rebuilds the data from the two chain vertices and the SlingerC
 * speed.
 */
package entities

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef
import com.badlogic.gdx.physics.box2d.BodyDef
import ecs.{Entity, EntityID}
import zenrelia.math.{MU, PolygonUtils, Vector2R}
import components.networking.{ClientNetworkC, ClientNetworkJointStrategy, ClientNetworkTransformStrategy, NetworkJointData, NetworkTransformData, ServerNetworkC}
import components._
import components.identity.SlingerC
import components.rendering.VisualAABBC
import ecs.utils.{ROEntityRef, Tick}
import physics.{Box2DUtils, CollisionCategory}

import scala.collection.JavaConversions
import scala.collection.mutable

object Slinger2DataConverter extends Entity2DataConverter {
  /**
   * Needs the ChainC to hold exactly two vertices, the endpoints the builder below writes. The
   * first becomes from and the second becomes to.
   */
  private def convert(entity: Entity): SlingerCreationData = {
    val vertices = entity.comp[ChainC].vertices
    assert(vertices.size == 2)
    val from = vertices(0)
    val to = vertices(1)
    val igc = entity.comp[SlingerC]
    SlingerCreationData(from, to, igc.speed, entity.ID)
  }

  def convert(data: SlingerCreationData, context: EntityCreator.Context): List[Entity] = {
    val e = new Entity(data.entityID)

    // The slider and stopper bodies are both rotated to this angle, and the joint's travel limit
    // is dist. So from (0,0) to (3,4) gives dist 5 and a translation range of 0 to 5.
    val angle = MU.angleBetween(data.from, data.to)
    val dist = data.from.dst(data.to)

    val bd = Box2DUtils.createBodyDef(data.from, BodyDef.BodyType.DynamicBody, fixedRotation = true, 0, 0)
    bd.angle = angle
    val fd = mutable.MutableList[FixtureData]()
    fd += new FixtureData(
      Box2DUtils.createFixtureDef(
        Box2DUtils.createCircleShape(0.6f), 1, 0, isSensor = true,
        Set(CollisionCategory.Elements),
        CollisionCategory.Players
      ), e.ID, 0, particleCollider = false
    )

    // The server gets a ServerNetworkC built with Tick(5). A client instead gets a non-predicting
    // ClientNetworkC that handles NetworkTransformData for the slider.
    if(context.isServer)
      e.addComponent(new ServerNetworkC(new Tick(5)))
    else {
      val cn = new ClientNetworkC(predict = false)
      cn.addStrategy(new ClientNetworkTransformStrategy, classOf[NetworkTransformData])
      e.addComponent(cn)
    }

    val transform = if(context.isServer)
      new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = true)
    else
      new TransformC(bd, fd.toList, hasAngle = false, hasVelocity = true)

    // The same two endpoints go in twice, once as the chain and once as the border extension.
    // Convertible2DataC receives the private entity-to-data convert, chosen by its expected
    // function type.
    e.addComponent(new ChainC(Array(data.from, data.to)))
      .addComponent(transform)
      .addComponent(new HookableC(Some(new Vector2R(0, 0)), new Vector2R(0, 0), minRopeLength = 3f, detachOnShort = false, autoShorten = true))
      .addComponent(new BorderExtenderC(Array(data.from, data.to)))
      .addComponent(new Convertible2DataC[SlingerCreationData](convert))
      .addComponent(new SnapshotC)
      .addComponent(new InterpolationTransformC(transform))
      .addComponent(new ParticleC)

    // The visual bounding box spans both endpoints; they are copied into a java.util list for
    // PolygonUtils.
    val aabb = PolygonUtils.getAABB(new java.util.ArrayList(JavaConversions.seqAsJavaList(List(data.from, data.to))), 4)
    e.addComponent(new VisualAABBC(aabb.first, aabb.second, None))

    // stopper
    val stopper = new Entity(EntityID(data.entityID.value + 1))
    // The stopper is a static body at the to point, rotated like the slider, with a box sensor as
    // fixture index 1.
    val sbd = Box2DUtils.createBodyDef(data.to, BodyDef.BodyType.StaticBody, fixedRotation = true, 0, 0)
    sbd.angle = angle
    val sfd = List[FixtureData](
      new FixtureData(
        Box2DUtils.createFixtureDef(
          Box2DUtils.createBoxShape(new Vector2(0.5f, 0.5f), new Vector2()),
          0f, 0f, isSensor = true,
          Set(CollisionCategory.Elements),
          Set(CollisionCategory.Elements)
        ), e.ID, 1, particleCollider = false
      )
    )
    stopper.addComponent(new TransformC(sbd, sfd, hasAngle = false, hasVelocity = false))
      .addComponent(new SnapshotC)

    // prismatic joint
    val pj = new Entity(EntityID(data.entityID.value + 2))
    // Both anchors sit at the body origins and the translation is limited to between 0 and dist.
    // There is no motor and no collision between the pair, so the slider cannot pass the stopper's
    // distance.
    val pjd = new PrismaticJointDef
    pjd.localAnchorA.set(0, 0)
    pjd.localAnchorB.set(0, 0)
    pjd.upperTranslation = dist
    pjd.lowerTranslation = 0
    pjd.collideConnected = false
    pjd.enableLimit = true
    pjd.enableMotor = false
    val pji = new PrismaticJointInfo(pjd)
    // The slider is body A and the stopper is body B. The joint refers to them by entity ID, so it
    // depends on the other two entities returned alongside it.
    pji.set(_active = true, entityAID = e.ID, entityBID = stopper.ID, new Vector2(0, 0), new Vector2(0, 0))
    pj.addComponent(new JointC(pji))

    // The joint is networked on its own, apart from the slider. Clients handle NetworkJointData
    // for it.
    if(context.isServer)
      pj.addComponent(new ServerNetworkC(new Tick(5)))
    else {
      val cn = new ClientNetworkC(predict = false)
      cn.addStrategy(new ClientNetworkJointStrategy, classOf[NetworkJointData])
      pj.addComponent(cn)
    }

    pj.addComponent(new SnapshotC)

    // SlingerC is added last, once the joint's ID exists. It stores the speed, the travel length
    // dist and a read-only reference to the joint entity.
    e.addComponent(new SlingerC(data.speed, dist, new ROEntityRef(pj.ID)))
    // The list order is slider, stopper, joint. Their IDs are data.entityID and the next two after
    // it.
    List(e, stopper, pj)
  }
}
