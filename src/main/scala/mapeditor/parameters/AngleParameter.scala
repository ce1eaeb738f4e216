/*
 * Float slider for angles in radians, from -π to π, default step π/18.
 */
package mapeditor.parameters

import com.badlogic.gdx.math.MathUtils

class AngleParameter(name: String, initial: Float = 0, step: Float = MathUtils.PI / 18) extends FloatParameter(name, initial, -MathUtils.PI, MathUtils.PI, step)
