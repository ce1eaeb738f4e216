/*
 * Singleton birth tag; copied PodC instances keep this same object in bt.
 */
package components.identity

object PodBirthTypeNone extends PodBirthType
