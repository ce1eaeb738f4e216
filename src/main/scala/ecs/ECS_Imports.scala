/*
 * An empty singleton object with no members.
 */
package ecs

object ECS_Imports
