/*
 * Defines a map script as a coroutine that receives a component finder, message manager and entity
 * creator. It looks up ground entities by fixed IDs, queues a steady rotation on two of them and a
 * vertical back-and-forth motion on three others. It then checks that wave spawn indexes are
 * unique and maps each index to its spawn position before sleeping via the helper.
 */
package scripting

import components.{MovableC, MoveBackAndForthInstruction, RotateInstruction, TransformC}
import components.identity.WaveSpawnC
import ecs._
import ecs.messaging.MessageManager
import ecs.utils.Tick
import entities.EntityCreator
import zenrelia.math.Vector2R
import org.coroutines._
import progress.Progress

object Testmap02 extends Script {
  override def define(hs: HelperScripts, progress: Progress) = coroutine {
    (cf: ComponentFinder, mm: MessageManager, ec: EntityCreator) =>

    val ground1 = cf.getEntity(EntityID(5722444776567654400L))
    val ground2 = cf.getEntity(EntityID(251424378420808704L))
    val ground3 = cf.getEntity(EntityID(3708346171658854400L))

    val rotGround = cf.getEntity(EntityID(3592312693996904448L))
    val rotGround2 = cf.getEntity(EntityID(9115714008364280832L))
    // Instructions are appended to the existing queue with :+=, and when a lookup yields nothing,
    // foreach queues nothing.
    rotGround.foreach(_.comp[MovableC].moveQueue :+= new RotateInstruction(0.2f))
    rotGround2.foreach(_.comp[MovableC].moveQueue :+= new RotateInstruction(-0.2f))

    // each ground piece moves 14 units up and back, pausing 30 ticks at each end
    ground1.foreach(g => g.comp[MovableC].moveQueue :+= new MoveBackAndForthInstruction(new Vector2R(g.comp[TransformC].position), new Vector2R(g.comp[TransformC].position.x, g.comp[TransformC].position.y + 14), new Tick(30)))
    ground2.foreach(g => g.comp[MovableC].moveQueue :+= new MoveBackAndForthInstruction(new Vector2R(g.comp[TransformC].position), new Vector2R(g.comp[TransformC].position.x, g.comp[TransformC].position.y + 14), new Tick(30)))
    ground3.foreach(g => g.comp[MovableC].moveQueue :+= new MoveBackAndForthInstruction(new Vector2R(g.comp[TransformC].position), new Vector2R(g.comp[TransformC].position.x, g.comp[TransformC].position.y + 14), new Tick(30)))

    val waveSpawns = cf.getAllEntities[WaveSpawnC]

    val indexes = waveSpawns.map(_.comp[WaveSpawnC].index).toList
    val distinctIndexes = indexes.distinct
    val distinctCount = distinctIndexes.size
    val spawnCount = waveSpawns.size
    val allDistinct = distinctCount == spawnCount
    // The check runs before the toMap below, which would keep a single entry per repeated index.
    // For example, two spawns sharing index 3 give a count of 2 but only 1 distinct index.
    assert(allDistinct)

    val waveSpawnMap = cf.getAllEntities[WaveSpawnC].map(t => (t.comp[WaveSpawnC].index, new Vector2R(t.comp[TransformC].position))).toMap

    hs.sleep(30)

    ""
  }
}
