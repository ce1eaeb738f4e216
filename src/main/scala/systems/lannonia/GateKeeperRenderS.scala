/*
 * Draws each gate keeper by cycling through ten randomly shaped kill-line models, which are built
 * when the entity is added and disposed when it is removed. Each update poses the current model
 * from the transform and the state machine, which sets spin speed and scale. It then queues a bar
 * decal beside each weak point still in its base state. In the regular context, the dying and dead
 * states also drive expanding pulse decals. preFilter drops entities once they have been dead for
 * more than 30 units of state time, the point where the death scale reaches zero.
 */
package systems.lannonia

import com.badlogic.gdx.graphics.g3d._
import com.badlogic.gdx.graphics.g3d.utils.{MeshBuilder, MeshPartBuilder, ModelBuilder}
import com.badlogic.gdx.graphics.{Color, GL20, Mesh}
import com.badlogic.gdx.math.{MathUtils, Vector3}
import components._
import ecs.{ComponentFinder, Entity, VariableTimeData}
import config.Config
import zenrelia.math.{EasingUtils, MU, Vector2R}
import _root_.rendering.{GlowRenderContext, RegularRenderContext, RenderContext}
import _root_.utils.PolygonUtils2

import scala.util.Random

//** Renders Gate Keeper along with its Kill-Lines */
class GateKeeperRenderS(modelBatch: ModelBatch,
                        rc: RenderContext) extends EntityRenderSubSystem[GateKeeperRenderCM] {

   /**
    * Wraps a single mesh part named "base" into a Model. The temporary mesh is disposed once its
    * data has been added, and the returned Model must be disposed by the caller.
    */
   private def createModel(triangles: List[Vector2R], color: Color, cm: GateKeeperRenderCM): Model = {

      val modelBuilder = new ModelBuilder()
      modelBuilder.begin()
      val mat = new Material()
      //position and color attributes
      val meshBuilder = modelBuilder.part("base", GL20.GL_TRIANGLES, 3L, mat)

      val mesh = createMesh(triangles, color)
      meshBuilder.addMesh(mesh)
      mesh.dispose()

      val model = modelBuilder.end()
      model
   }

   private def createMesh(triangles: List[Vector2R], color: Color): Mesh = {

      val meshBuilder = new MeshBuilder()
      meshBuilder.begin(3, GL20.GL_TRIANGLES)

      val addTriangle = (p1: Vector3, p2: Vector3, p3: Vector3, c: Color) => {

         val vi1 = new MeshPartBuilder.VertexInfo().setPos(new Vector3(p1)).setCol(c)
         val vi2 = new MeshPartBuilder.VertexInfo().setPos(new Vector3(p2)).setCol(c)
         val vi3 = new MeshPartBuilder.VertexInfo().setPos(new Vector3(p3)).setCol(c)

         meshBuilder.triangle(vi1, vi2, vi3)
      }

      // sliding(3) yields overlapping windows, so points a,b,c,d give triangles abc and bcd; every
      // point is scaled from meters to pixels on the z = 0 plane.
      triangles.sliding(3).foreach(triangle => {
         val scale = (v: Vector2R) => new Vector3(v.x * Config.PixelPerMeter, v.y * Config.PixelPerMeter, 0)
         addTriangle(
            scale(triangle.head), scale(triangle(1)), scale(triangle(2)),
            color)

      })

      //end and return mesh
      meshBuilder.end()
   }

   /**
    * Frees the models created in onAddEntity; the instances only reference them.
    */
   override protected def onRemoveEntity(e: Entity, cm: GateKeeperRenderCM): Unit = {
      cm.models.foreach(_.dispose())
   }

   val random = new Random()
   override protected def onAddEntity(e: Entity, cm: GateKeeperRenderCM, td: VariableTimeData): Unit = {

      //create killLine models
      for (i <- 0 until 10) {
         // Seeding with entity ID plus i makes each of the ten shapes reproducible per entity,
         // though the colour below uses MathUtils.random and is not seeded.
         random.setSeed(e.ID.value + i)
         // Angles step by 120 degrees over five points, so i = 3 and i = 4 repeat i = 0 and i = 1:
         // the chain runs round a unit triangle and overlaps its first edge.
         val rv = KillLineRenderS.createRenderVertices(random, (0 until 5).map(i =>
            new Vector2R(MathUtils.cos(i * MathUtils.PI2/3) * 1, MathUtils.sin(i * MathUtils.PI2/3) * 1)).toArray)

         // The width callback draws from the seeded random and maps it into 0.01 to 0.4.
         val polygonTriangles = PolygonUtils2.chain2Triangles(rv, () => {
            MU.mapRange(random.nextFloat(), 0.01f, 0.4f)
         }, expandFromCenter = true, sharpEnds = true)

         val model = rc match {
            case GlowRenderContext =>
               createModel(polygonTriangles, new Color(1,1,1,1), cm)

            // Lerps pale blue toward white by a random amount; the glow context always uses pure
            // white.
            case _ =>
               createModel(polygonTriangles,
                  new Color(0.6f, 0.6f, 1f, 1f).lerp(1,1,1,1, MathUtils.random()), cm)
         }

         val modelInstance = new ModelInstance(model)
         modelInstance.userData = "killLine"

         cm.models :+= model
         cm.modelInstances :+= modelInstance
      }

   }

   override def onStartPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {

   }

   override def preFilter(entity: Entity, dt: VariableTimeData, cm: GateKeeperRenderCM): Boolean = {
      cm.aabb.isVisible && ( !cm.gk.sm.isActive("dead") || cm.gk.sm.getStateTime <= 30)
   }

   def updateEntity(entity: Entity, dt: VariableTimeData, cm: GateKeeperRenderCM, pass: Int): Boolean = {

      val pos = cm.tc.position
      val angle = cm.tc.angle

      // While neither dead nor alive, the speed ramps as 1 + 10t capped at 10, for example t =
      // 0.45 gives 5.5 and the cap is reached at t = 0.9.
      val rotationSpeed =
         if (cm.gk.sm.isActive("dead")) 10f
         else if (cm.gk.sm.isActive("alive")) 1f
         else Math.min(10f, 1f + (cm.gk.sm.getStateTime.toDouble * 10).toFloat)

      // The index is the floor of a fraction kept in [0, size), so it always names an existing
      // instance.
      val instance = cm.modelInstances(MathUtils.floor(cm.renderIndexFraction))
      instance.transform.idt()
      instance.transform.setTranslation(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0.2f)
      // Dead: inQuad shrinks from 1 to 0 over 30 units of state time. Otherwise (cos + 1) / 2 lies
      // in [0, 1], so the scale pulses between 0.5 and 0.7, and the transform scales by 1.0 to
      // 1.4.
      val scale = {
         if (cm.gk.sm.isActive("dead"))
            EasingUtils.inQuad(1 - (cm.gk.sm.getStateTime.toDouble / 30).toFloat)
         else
            0.5f + (MathUtils.cos(dt.overall * 7) + 1) / 2f * 0.2f
      }

      instance.transform.scl(2*scale)
      instance.transform.rotateRad(0, 0, 1, angle + dt.overall * rotationSpeed)
      modelBatch.render(instance)

      // Advances 45 models per unit of dt and wraps by the model count, e.g. dt = 1/60 moves 0.75
      // per call.
      cm.renderIndexFraction = (cm.renderIndexFraction + dt.dt * 45) % cm.modelInstances.size

      //render bars
      cm.bars.zipWithIndex.foreach({case (b, i) =>

         val a0 = angle
         // Bar i belongs to weak point i and is drawn only while that weak point's dash-target
         // state is "base".
         if (cm.gk.weakPoints(i)().comp[DashTargetC].sm.isActive("base")) {
            // Bars sit 2.7 meters out, 120 degrees apart, following the body angle.
            val a = a0 + i * MathUtils.PI2 / 3
            val ox = MathUtils.cos(a) * 2.7f
            val oy = MathUtils.sin(a) * 2.7f
            b.get.setPosition((cm.tc.position.x + ox) * Config.PixelPerMeter, (cm.tc.position.y + oy) * Config.PixelPerMeter, 0f)
            b.get.setRotationZ(a * MathUtils.radiansToDegrees) //radians to degrees
            b.get.setScale(0.4f)
            db.add(b.get)
         }

      })

      //visual effect emitted upon dying
      if (rc == RegularRenderContext && cm.gk.sm.isActive("dying", "dead")) {
         cm.pulses.foreach(p => {
            p.ttl -= dt.dt
            // During dying, an expired pulse restarts at the current position. Once dead, it is
            // pinned at 0, giving fraction 1 and alpha 0, so it fades out and is not relaunched.
            if (p.ttl <= 0) {
               if (cm.gk.sm.isActive("dying")) {
                  p.ttl = cm.Pulse.TTL
                  p.md.get.setPosition(new Vector3(pos.x * Config.PixelPerMeter, pos.y * Config.PixelPerMeter, 0))
                  p.md.get.setRotationY(90)
               }
               else
                 p.ttl = 0
            }
            val fraction = 1 - p.ttl/cm.Pulse.TTL
            // Alpha fades as the pulse ages and is also scaled by squared speed over 2000,
            // reaching full strength at a speed of about 44.7.
            val alpha = EasingUtils.outQuad(1 - fraction) * MathUtils.clamp(cm.tc.linearVelocity.len2() / 2000, 0, 1)
            // Size grows from 0 to 1 with an ease-out over the pulse's life.
            val scale = EasingUtils.outQuad(fraction)*1f

            p.md.get.setColor(1,1,1, alpha)
            p.md.get.setScale(scale)
            db.add(p.md.get)
         })
      }

      false
   }

   override def onEndPass(dt: VariableTimeData, cf: ComponentFinder, pass: Int): Unit = {
   }
}
