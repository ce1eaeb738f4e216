/*
 * Four singleton markers naming render contexts, all sharing the abstract RenderContext type.
 */
package rendering

abstract class RenderContext
object RegularRenderContext extends RenderContext
object GlowRenderContext extends RenderContext
object GlitchRenderContext extends RenderContext
object DepthRenderContext extends RenderContext
