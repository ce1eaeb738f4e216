/*
 * Declares zenrelia.Vector2MGExtension, an object with no members.
 */
package zenrelia

object Vector2MGExtension
