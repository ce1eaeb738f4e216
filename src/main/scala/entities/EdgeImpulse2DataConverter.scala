/*
 * Builds an edge-impulse entity from EdgeImpulseCreationData: a kinematic body at the given
 * position, carrying a thin sensor box that is rotated by dir. The entity also gets an impulse
 * giver, a hook point restricted to data.hookableBy, and a MovableChildC tying it to the parent
 * entity. The conversion runs only from data to entity.
 */
package entities

import java.util

import com.badlogic.gdx.math.{MathUtils, Vector2}
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType
import components.identity.EdgeImpulseC
import components.rendering.VisualAABBC
import components.{BorderExtenderC, FixtureData, HookableC, ImpulseGiverC, InterpolationTransformC, MovableChildC, SnapshotC, TransformC}
import ecs.Entity
import ecs.utils.ROEntityRef
import zenrelia.math.{PolygonUtils, Vector2R}
import physics.{Box2DUtils, CollisionCategory}

import scala.collection.{JavaConversions, mutable}

object EdgeImpulse2DataConverter extends Entity2DataConverter {
  def convert(data: EdgeImpulseCreationData): List[Entity] = {
    val e = new Entity(data.entityID)

    val bd = Box2DUtils.createBodyDef(data.position, BodyType.KinematicBody, fixedRotation = false, 0.0f, 0.0f)

    val fd = mutable.MutableList[FixtureData]()
    // p1 and p2 are the two ends of a segment of length width, centred on the position along dir.
    // For example, dir 0 and width 4 give (2,0) and (-2,0). Their world copies are used only for
    // the visual AABB.
    val p1 = new Vector2(
      MathUtils.cos(data.dir) * data.width / 2,
      MathUtils.sin(data.dir) * data.width / 2)
    val p2 = new Vector2(
      -MathUtils.cos(data.dir) * data.width / 2,
      -MathUtils.sin(data.dir) * data.width / 2)
    val p1World = new Vector2R(p1.x + data.position.x, p1.y + data.position.y)
    val p2World = new Vector2R(p2.x + data.position.x, p2.y + data.position.y)
    // The box is given a size of width by 0.2, an offset of half the width against dir, and the
    // angle dir. As a sensor in Elements, masked only against Players, it detects players without
    // pushing them.
    fd += new FixtureData(Box2DUtils.createFixtureDef(
      Box2DUtils.createBoxShape(
        new Vector2(data.width, 0.2f),
        new Vector2(MathUtils.cos(data.dir) * -data.width/2f, MathUtils.sin(data.dir) * -data.width/2f), data.dir),
      density = 0f,
      friction = 0f,
      isSensor = true,
      Set(CollisionCategory.Elements),
      CollisionCategory.Players), e.ID.value, 0, particleCollider = false)

    val aabb = PolygonUtils.getAABB(new util.ArrayList[Vector2R](JavaConversions.seqAsJavaList(List[Vector2R](p1World, p2World))), 3)

    val force = 0
    // The hook direction is dir scaled to length 18; for example, dir 0 gives (18,0).
    val hookable = new HookableC(Some(new Vector2R(0f, 0f)), new Vector2R(MathUtils.cos(data.dir) * 18, MathUtils.sin(data.dir) * 18), 0f, detachOnShort = true)
    // Clearing first means only the IDs in data.hookableBy may hook, not whatever the component
    // started with.
    hookable.hookingAllowedBy.clear()
    hookable.hookingAllowedBy ++= data.hookableBy

    // The same TransformC instance is passed to InterpolationTransformC below.
    val transform = new TransformC(bd, fd.toList, hasAngle = true, hasVelocity = true)
    e.addComponent(transform)
      .addComponent(new ImpulseGiverC(force, data.dir, data.width, isVisible = false))
      .addComponent(hookable)
      .addComponent(new BorderExtenderC(Array(data.position)))
      .addComponent(new VisualAABBC(aabb.first, aabb.second))
      .addComponent(new MovableChildC(new ROEntityRef(data.parentID)))
      .addComponent(new InterpolationTransformC(transform))
      .addComponent(new SnapshotC())
      .addComponent(new EdgeImpulseC(data.right))

    List[Entity](e)
  }
}
