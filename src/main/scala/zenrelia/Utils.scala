/*
 * Declares zenrelia.Utils, an object with no members.
 */
package zenrelia

object Utils
