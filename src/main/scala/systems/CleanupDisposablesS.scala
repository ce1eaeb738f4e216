package systems

import com.badlogic.gdx.utils.Disposable
import ecs.{ComponentFinder, FixedTimeData}
import ecs.system.BaseSystem

/**
 * Disposes the given resources when the engine tears its systems down.
 */
class CleanupDisposablesS(disposables: List[Disposable]) extends BaseSystem[FixedTimeData] {
  override def update(td: FixedTimeData, cf: ComponentFinder): Unit = ()

  override def teardown(): Unit = disposables.foreach(_.dispose())
}
