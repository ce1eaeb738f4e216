/*
 * System whose update does nothing each frame.
 */
package mapeditor

import ecs._
import ecs.system.BaseSystem

class MapeditorExitS() extends BaseSystem[FixedTimeData] {
  def update(td: FixedTimeData, cf: ComponentFinder): Unit = {}
}
