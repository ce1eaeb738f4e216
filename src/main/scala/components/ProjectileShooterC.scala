package components

import components.networking.{ClientNetworkStrategy, SimpleIntermediateExecutor}
import components.traits.{Networkable, Simulatable}
import ecs.{Component, Entity, EntityID}
import ecs.utils.Tick
import network.NetworkComponentData
import simulation.SnapshotManagerS
import systems.dorririx.{ProjectileShooter, ProjectileShooterData}

/**
 * Wraps a ProjectileShooter; simulation copies, correction and network state all delegate to ps.
 */
class ProjectileShooterC(val ps: ProjectileShooter)
	extends Component with Simulatable[ProjectileShooterC] with Networkable[NetworkProjectileShooterData] {

	/**
	  * Create a component that is a copy of this component in the current state for use in a simulation.
	  *
	  * @return A copy of this component for use in a simulation.
	  */
	def copyForSimulation(): ProjectileShooterC = new ProjectileShooterC(ps.copyForSimulation())

	/**
	  * Correct the state of this component towards the state of the given entity's component.
	  *
	  * @param other          The entity whose component to correct towards.
	  * @param easingFactor   The factor to ease by.
	  */
	def correctTowards(other: Entity, easingFactor: Float): Unit =
		// If the other entity has no ProjectileShooterC, nothing is corrected.
		other.compOption[ProjectileShooterC].foreach(c => ps.correctTowards(c.ps, easingFactor))

	/**
	  * Update the state of the component to the given state.
	  *
	  * @param from The state to update towards.
	  */
	def update(from: NetworkProjectileShooterData): Unit = ps.update(from.ps)

	/**
	  * Create a network data object representing the present state of the networkable component.
	  *
	  * @return A network data object representing the networkable component.
	  */
	def toNetworkData(): NetworkProjectileShooterData = NetworkProjectileShooterData(ps.toNetworkData)
}

case class NetworkProjectileShooterData(ps: ProjectileShooterData) extends NetworkComponentData {
	type ND = NetworkProjectileShooterData
	/**
	 * Ties this data type to the client strategy that handles it.
	 */
	type PS = ClientNetworkProjectileShooterStrategy

	protected def c: Class[NetworkProjectileShooterData] = classOf[NetworkProjectileShooterData]

	/**
	 * The copy shares the same ps reference as other rather than copying it.
	 */
	def this(other: NetworkProjectileShooterData) = this(other.ps)

	/**
	 * Leaves ps null, so it must be filled in before any method reads ps.
	 */
	def this() = this(null: ProjectileShooterData)
}

class ClientNetworkProjectileShooterStrategy extends ClientNetworkStrategy[NetworkProjectileShooterData, ProjectileShooterC] {

	/**
	 * None means the latest received data matches the component's shooter.
	 */
	protected def hasSameData(tc: ProjectileShooterC): Option[String] = {
		val data = getLatest.data
		val same = data.ps.hasSameData(tc.ps)
		if (same)
			None
		else
			Some("TODO")
	}

	/**
	 * Reconciles only against the most recently received data and returns the shooter's result
	 * unchanged.
	 */
	override def localReconciliation(cec: ProjectileShooterC, uec: ProjectileShooterC, entityID: EntityID, fromTick: Tick, sm: SnapshotManagerS): Boolean = {
		val data = getLatest.data
		// The shooter updates its snapshots through this, applied to each snapshot's shooter
		val same = data.ps.localReconciliation(cec.ps, uec.ps, entityID, fromTick, sm,
			uf => updateSnapshots(entityID, fromTick, sm, tc => uf(tc.ps)))
		same
	}
	/**
	  * Create a new instance of this strategy.
	  *
	  * @return A new instance of this strategy.
	  */
	def create(): ClientNetworkProjectileShooterStrategy = new ClientNetworkProjectileShooterStrategy

	val executor = new IntermediateProjectileShooterExecutor
}

class IntermediateProjectileShooterExecutor extends SimpleIntermediateExecutor[NetworkProjectileShooterData] {
	/**
	  * Create an initial version of the component based on the latest received component data.
	  *
	  * @return A new component based on the latest received component data.
	  */
	def createComponent(): Component = {
		// Built from network data alone, so the shooter has no projectiles and no reload times.
		val hc = new ProjectileShooterC(new ProjectileShooter(Nil, Nil, new Tick(0)))
		hc.ps.update(data.data.ps)
		hc
	}
}
