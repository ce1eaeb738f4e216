package ecs.system

import ecs.{Engine, TimeData, ComponentFinder}

/**
 * _engine stays None until registration, so engine-dependent calls need a registered System.
 */
trait SystemTrait{
  /** Called after system registration. */
  def setup(): Unit = ()
  /** Called if the screen size changes. */
  def onResizeScreen(width : Int, height : Int) : Unit = ()
  /** The engine this System is registered to (This is filled in upon registration) */
  protected[ecs] var _engine : Option[Engine] = None
}

/** A System has an update method that is run every engine step. A system should be defined in an `Engine` context in order to allow
 *  the user to make use of the methods provided by the `Engine` to communicate between the `System`s.
 */
abstract class System[TD<:TimeData] extends SystemTrait with StepSystem[TD] {

  /** The priority used to order system updates. The default is 0.
   */
  protected[ecs] var priority : Float = 0

  /** The Engine this System is registered to */
  protected def engine = _engine.get

  private[ecs] def name = this.getClass.getSimpleName

  /** Prints a string to stdout along with the current engine tick and engine context. */
  def println(x : Any) = _engine match{
    // When registered, the line is prefixed with the engine context and tick. Otherwise it prints
    // the bare value.
    case Some(e) => Predef.println(e.context+" ("+e.tick+"): "+x)
    case None => Predef.println(x)
  }
  /** Prints a string to stdout along with the current engine tick and engine context, only if the context is as specified. */
  def println(x : Any, context: String) = _engine match {
    // Prints nothing if the System is not registered or its engine context differs.
    case Some(e) if(e.context==context) => Predef.println(e.context+" ("+e.tick+"): "+x)
    case _ =>
  }

  /** Prints to stdout. */
  def print(x : Any) = _engine match{
    case Some(e) => Predef.print(x)
    case _ => Predef.print(x)
  }

  /** Prints to stdout, only if the context is as specified. */
  def print(x : Any, context: String) = _engine match{
    // Prints nothing if the System is not registered or its engine context differs.
    case Some(e) if(e.context==context) => Predef.print(x)
    case _ =>
  }

  /** Called once at the deregistration of a System from an Engine: override it to implement teardown logic. */
  def teardown(): Unit = ()

  /** Called once after the systems have been set up; override it to implement warm-start logic. */
  def warmstart(td:TD, cf : ComponentFinder): Unit = ()
}
