/*
 * An empty singleton object with no members.
 */
package ecs

object Aspect
