package systems.dorririx

import com.badlogic.gdx.math.Vector2
import components.{ActiveC, TransformC}
import ecs.utils.{ROEntityRef, Tick}
import ecs.{Component, Engine, Entity, EntityID}
import zenrelia.math.MU
import simulation.SnapshotManagerS

/**
  * this class takes care of handling projectiles.
  * In update you must call the step method and when the projectile should be fired call tryToShoot
  * @param projectiles the list of projectile entities (must have ActiveC)
  */
class ProjectileShooter(val projectiles:Seq[ROEntityRef], reloadTimes:Seq[Tick],
                        aimFixTime:Tick, val num:Int=1) {
  private[dorririx] var nextBullet = 0
  private[dorririx] var ttNextBullet = new Tick(0)
  private[dorririx] var aimDir = 0f
  private[dorririx] var aimFixed = false
  private[dorririx] var reloadIndex = 0

  def isAimFixed = aimFixed
  def getAimDir = aimDir

  /* This method must be called in the setup method of the system using this */
  def setup(engine: Engine): Unit = {
    projectiles.foreach(p => {
      p.setup(engine)
      // setup must run before any p() access here or in step.
      assert(p().has[ActiveC])
    })
  }

  def copyForSimulation() = {
    val copy = new ProjectileShooter(
      projectiles.map(_.copyWithoutEngine),
      reloadTimes,
      aimFixTime,
      num
    )
    copy.nextBullet = nextBullet
    copy.ttNextBullet = ttNextBullet
    copy.aimDir = aimDir
    copy.aimFixed = aimFixed
    copy.reloadIndex = reloadIndex
    copy
  }

  def correctTowards(other:ProjectileShooter, easingFactor:Float): Unit = {
    nextBullet = other.nextBullet
    ttNextBullet = other.ttNextBullet
    aimDir = other.aimDir
    aimFixed = other.aimFixed
    reloadIndex = other.reloadIndex
  }

  def update(from:ProjectileShooterData): Unit = {
    nextBullet = from.nextBullet
    ttNextBullet = from.ttNextBullet
    aimDir = from.aimDir
    aimFixed = from.aimFixed
  }

  def toNetworkData = ProjectileShooterData(aimDir, aimFixed, nextBullet, ttNextBullet)

  /**
    * This method must be called to handle the aiming and the reloading
    * @param pos the position of the object that aims and shoots
    * @param target the target to shoot at (only needed for the aiming)
    */
  def step(pos:Vector2, target:Option[Entity]): Unit = {
    if (ttNextBullet > new Tick(0)) {
      ttNextBullet -= new Tick(1)
    }

    // Aim locks once the remaining reload is at most aimFixTime. With a reload of 30 and an
    // aimFixTime of 10, it locks after 20 steps if a target exists.
    if (!aimFixed && ttNextBullet <= aimFixTime) {
      target match {
        case Some(t) =>
          val targetPos = t.comp[TransformC].position
          aimDir = MU.angleBetween(pos, targetPos)
          aimFixed = true
        case None =>
      }
    }

    // If projectile are inactive it is assumed that they are attached to the shooter -> update their position
    projectiles.foreach(p => {
      if (!p().comp[ActiveC].active) {
        p().comp[TransformC].setPosition(pos)
      }
    })
  }

  /**
    * Call this method to shoot the bullet. It will only actually shoot if the reloading is done and
    * the aim is locked on a target
    * The onShoot method takes as parameter [[ROEntityRef]] which is the projectile entity that should
    * be fired/activated. Second parameter is the direction in which it should be fired
    * @param onShoot method that is called when the projectile can be fired
    * @return always false
    */
  def tryToShoot(onShoot:(ROEntityRef,Float,Int)=>Unit):Boolean = {
    // This guard is checked once per call, so all num shots in the loop fire together with the
    // same aimDir, even after aimFixed is cleared.
    if (aimFixed && ttNextBullet <= new Tick(0) && projectiles.nonEmpty) {
      for (i <- 0 until num) {
        val projectile =
          // The search starts at nextBullet and wraps around, taking the first inactive
          // projectile. If every projectile is active, nothing fires.
          projectiles.indices.find(offset => {
            val index = (nextBullet + offset) % projectiles.size
            val p = projectiles(index)
            !p().comp[ActiveC].active
          }).collect { case offset =>
            val index = (nextBullet + offset) % projectiles.size
            projectiles(index)
          }

        if (projectile.isDefined) {
          nextBullet = (nextBullet + 1) % projectiles.size
          // Reload times are used in turn and add up. Firing two shots with times 30 and 20 adds
          // 50 ticks.
          ttNextBullet += reloadTimes(reloadIndex)
          reloadIndex = (reloadIndex + 1) % reloadTimes.size

          onShoot(projectile.get, aimDir, i)
          aimFixed = false
        }
      }
    }
    false
  }
}

case class ProjectileShooterData(aimDir:Float, aimFixed:Boolean, nextBullet:Int, ttNextBullet:Tick) {
  def this() = this(0f,false, -1, new Tick(-1L))

  def hasSameData(ps:ProjectileShooter): Boolean = {
    ps.aimDir == aimDir && ps.aimFixed == aimFixed && ps.nextBullet == nextBullet && ps.ttNextBullet == ttNextBullet
  }

  def localReconciliation[C <: Component](cec:ProjectileShooter, uec:ProjectileShooter, entityID: EntityID,
                                          fromTick:Tick, sm:SnapshotManagerS,uf:(ProjectileShooter=>Unit)=>Unit):Boolean = {
    if (cec.aimFixed != aimFixed) {
      uec.aimFixed = aimFixed
      uf(x => x.aimFixed = aimFixed)
    }
    if (cec.aimDir != aimDir) {
      uec.aimDir = aimDir
      uf(x => x.aimDir = aimDir)
    }
    if (cec.nextBullet != nextBullet) {
      val diff = nextBullet - cec.nextBullet
      // The server change is applied as a delta to the local index rather than copied. Adding the
      // projectile count keeps the sum non-negative before the modulo: with 4 projectiles, local 0
      // and diff -1, (0 - 1 + 4) % 4 = 3. This only holds while the diff is no more than the
      // count.
      uec.nextBullet = (uec.nextBullet + diff + uec.projectiles.size) % uec.projectiles.size
      uf(tc => tc.nextBullet = (tc.nextBullet + diff + tc.projectiles.size) % tc.projectiles.size)
    }
    if (cec.ttNextBullet != ttNextBullet) {
      // The reload timer is shifted by the same delta, so the local countdown done since the
      // snapshot is kept rather than overwritten.
      val diff = ttNextBullet - cec.ttNextBullet
      uec.ttNextBullet = uec.ttNextBullet + diff
      uf(x => x.ttNextBullet = x.ttNextBullet + diff)
    }
    true
  }
}
