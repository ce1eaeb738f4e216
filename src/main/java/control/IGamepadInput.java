/*
 * Adds no members of its own; it only inherits the per-player IInput control contract.
 */
package control;

public interface IGamepadInput extends IInput {

}
