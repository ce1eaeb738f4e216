/*
 * Declares zenrelia.Implicits, an object with no members.
 */
package zenrelia

object Implicits
