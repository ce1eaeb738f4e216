/*
 * Abstract marker type whose singleton subtypes tag how a PodC was born.
 */
package components.identity

abstract class PodBirthType
