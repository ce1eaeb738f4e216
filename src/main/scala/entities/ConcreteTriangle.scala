/*
 * Immutable case class that holds three Vector3 corners and a Color; equality and hashing come
 * from those four fields.
 */
package entities

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Vector3

case class ConcreteTriangle(v1: Vector3, v2: Vector3, v3: Vector3, color: Color)
