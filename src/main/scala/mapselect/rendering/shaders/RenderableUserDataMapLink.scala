/*
 * Carries a link and the two fractions used to blend its end colours.
 */
package mapselect.rendering.shaders

import mapselect.components._

case class RenderableUserDataMapLink(
  mlc: MapLinkC,
  fractionFrom: Float,
  fractionTo: Float
)
