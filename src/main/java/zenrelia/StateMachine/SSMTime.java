/*
 * Declares an empty interface with no members.
 */
package zenrelia.StateMachine;

public interface SSMTime
{

}
