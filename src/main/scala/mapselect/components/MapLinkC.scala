/*
 * Connects two map spots and carries a list of integers as its path.
 */
package mapselect.components

import ecs.Component

class MapLinkC(
                val a: MapSpotC,
                val b: MapSpotC,
                val path: List[Int]
              ) extends Component
