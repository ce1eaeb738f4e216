/*
 * Shared base type for objects that convert between entities and creation data.
 */
package entities

abstract class Entity2DataConverter
