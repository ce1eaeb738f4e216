/*
 * Carries the map spot whose state and type `MapSpotShader` reads.
 */
package mapselect.rendering.shaders

import mapselect.components._

case class RenderableUserDataMapSpot(
                                      msc: MapSpotC
                                    )
