package scripting

/** Short names for a script coroutine's arguments. */
object ScriptHelperTypes {
  type CF = ecs.ComponentFinder
  type MM = ecs.messaging.MessageManager
  type EC = entities.EntityCreator
}
