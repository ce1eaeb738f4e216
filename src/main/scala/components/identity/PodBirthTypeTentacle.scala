/*
 * Singleton birth tag; as an object, every reference is the same instance.
 */
package components.identity

object PodBirthTypeTentacle extends PodBirthType
