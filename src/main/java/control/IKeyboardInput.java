/*
 * Declares nothing beyond IInput, so implementers supply only the inherited per-player control
 * methods.
 */
package control;

public interface IKeyboardInput extends IInput {

}
