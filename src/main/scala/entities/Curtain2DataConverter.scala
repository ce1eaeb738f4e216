/*
 * Builds a curtain entity holding a CurtainC, made from the data's layer and start colour, and
 * marked SimulationImmutableC.
 */
package entities

import components.SimulationImmutableC
import components.identity.CurtainC
import ecs.Entity

object Curtain2DataConverter extends Entity2DataConverter {

	def convert(data: CurtainCreationData): List[Entity] = {
		val e = new Entity(data.entityID)

		e.addComponent(new CurtainC(data.layer, data.startColor))
			.addComponent(new SimulationImmutableC())

		List(e)
	}
}
