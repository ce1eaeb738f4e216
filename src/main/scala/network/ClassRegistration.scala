/*
 * Kryo setup for network data. register sets an instantiator that falls back to objenesis, gives
 * non-empty lists their own serializer, and then walks the root classes. The walk registers each
 * concrete class and recurses into array component types and the types of non-static,
 * non-transient fields, superclasses included. Scala objects get a serializer that returns the
 * singleton. Registration IDs follow call order, so every list is given a fixed order, sorting
 * where reflection or the generated lists leave it open.
 */
package network

import java.lang.reflect.Modifier

import com.esotericsoftware.kryo.io.{Input, Output}
import com.esotericsoftware.kryo.{Kryo, Serializer}
import components._
import components.identity._
import components.networking._
import entities.{EntityCreationData, GroundCut}
import map.{MapTypeBasic, MapTypeKill}
import org.objenesis.strategy.StdInstantiatorStrategy
import player.ChallengeData
import utils.TickTimedStateData
import zenrelia.StateMachine.SSM

/**
 * Registers every class sent between client and server, and the classes their fields hold, in the same order on
 * both sides. Abstract field types are covered by listing their subclasses.
 */
object ClassRegistration {
  /**
   * Writes the size as a variable-length int, then each element with its class. For example,
   * List(a, b) becomes 2, a, b.
   */
  private object ListSerializer extends Serializer[List[AnyRef]] {
    def write(kryo: Kryo, out: Output, l: List[AnyRef]): Unit = {
      out.writeInt(l.size, true)
      l.foreach(kryo.writeClassAndObject(out, _))
    }
    /**
     * List.fill runs the read once per element, in order. The empty list is Nil, registered in
     * roots, so only :: cells reach this serializer.
     */
    def read(kryo: Kryo, in: Input, c: Class[List[AnyRef]]): List[AnyRef] = List.fill(in.readInt(true))(kryo.readClassAndObject(in))
  }

  /** Scala objects are read back as the one existing instance. */
  private class ModuleSerializer(module: AnyRef) extends Serializer[AnyRef] {
    def write(kryo: Kryo, out: Output, o: AnyRef): Unit = {}
    def read(kryo: Kryo, in: Input, c: Class[AnyRef]): AnyRef = module
  }

  /**
   * The hand-written part keeps its order, and the creation-data and challenge class lists are
   * sorted by class name.
   */
  private def roots: List[Class[_]] = List(classOf[PlayerReadyData], classOf[InitialStateRequestData],
    classOf[CompressedClientInputArrayData], classOf[NetworkUpdateData], classOf[NetworkEntityData],
    classOf[InitialStateData], classOf[AddEntityData], classOf[RemoveEntityData], classOf[PlayerData],
    classOf[NetworkTransformData], classOf[NetworkRopeJointData], classOf[NetworkDistanceJointData],
    classOf[NetworkWeldJointData], classOf[NetworkPrismaticJointData], classOf[NetworkGiantData],
    classOf[NetworkHomingMissileData], classOf[NetworkCoinData], classOf[NetworkHeroData], classOf[NetworkLaserData],
    classOf[NetworkEnemyBulletData], classOf[NetworkEnemyData], classOf[NetworkActiveData], classOf[NetworkActableData],
    classOf[NetworkHealthData], classOf[NetworkProjectileShooterData], classOf[NetworkActorData],
    classOf[SSM.BaseStateData], classOf[SSM.TimedStateData], classOf[TickTimedStateData], classOf[GroundCut],
    PodBirthTypeNone.getClass, PodBirthTypeTentacle.getClass, DashTargetC.One.getClass, DashTargetC.Two.getClass,
    classOf[MapTypeBasic], classOf[MapTypeKill], Nil.getClass) ++
    (EntityCreationData.getClassList ++ ChallengeData.getClassList).sortBy(_.getName)

  def register(kryo: Kryo): Unit = {
    // classes without a no-arg constructor are created through objenesis
    val instantiator = new Kryo.DefaultInstantiatorStrategy
    instantiator.setFallbackInstantiatorStrategy(new StdInstantiatorStrategy)
    kryo.setInstantiatorStrategy(instantiator)
    // Registered before the walk, because add skips anything already registered and so leaves this
    // serializer in place.
    kryo.register(classOf[::[_]], ListSerializer)
    roots.foreach(add(kryo, _))
  }

  private def add(kryo: Kryo, c: Class[_]): Unit =
    // Primitives are skipped. The already-registered check also ends recursion on field types that
    // refer back to classes already seen.
    if (!c.isPrimitive && kryo.getClassResolver.getRegistration(c) == null) {
      if (c.isArray) {
        kryo.register(c)
        add(kryo, c.getComponentType)
      } else if (c.getName.endsWith("$") && c.getDeclaredFields.exists(_.getName == "MODULE$"))
        kryo.register(c, new ModuleSerializer(c.getField("MODULE$").get(null)))
      else if (!c.isInterface && !Modifier.isAbstract(c.getModifiers)) {
        kryo.register(c)
        // Walks c and its superclasses up to the root, drops static and transient fields, sorts
        // them by declaring class and name, and recurses into each field's type.
        Iterator.iterate[Class[_]](c)(_.getSuperclass).takeWhile(_ != null).flatMap(_.getDeclaredFields)
          .filter(f => (f.getModifiers & (Modifier.STATIC | Modifier.TRANSIENT)) == 0)
          .toList.sortBy(f => f.getDeclaringClass.getName + f.getName).foreach(f => add(kryo, f.getType))
      }
    }
}
