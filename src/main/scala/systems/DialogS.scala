package systems

import components.Dialog
import ecs.messaging.MessageManager
import ecs.{Entity, FixedTimeData}
import ecs.system.EntitySystem

/**
 * Runs the dialog lifecycle appear, base, vanish and gone from the one-tick signals set by
 * DialogControlS.
 */
class DialogS(mm: MessageManager) extends EntitySystem[DialogCM, FixedTimeData] {
  override def updateEntity(entity: Entity, dt: FixedTimeData, cm: DialogCM): Unit = {

    cm.dc.dialog foreach { (d: Dialog) =>

      d.sm.update(1)

      if (d.sm.isActive("base")) {
        if (cm.dcc.enabled && d.chosen.isEmpty) {
          if (cm.dcc.down)
            // The selection wraps around, so with 3 options, down from 2 gives 0 and up from 0
            // gives (0-1+3)%3 = 2.
            d.selected = (d.selected + 1) % d.options.size
          else if (cm.dcc.up)
            d.selected = (d.selected - 1 + d.options.size) % d.options.size
          else if (cm.dcc.continue) {
            d.chosen = Some(d.options(d.selected))
            d.sm.setActive("vanish")
          }
        }
      } else if (d.sm.isActive("appear") && cm.dcc.continue)
        d.sm.setActive("base")

      if (d.sm.isActive("gone")) {
        cm.dc.dialog = None
      }

    }
  }
}
