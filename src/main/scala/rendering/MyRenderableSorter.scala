/*
 * Supplies a renderable sorter whose sort leaves the given array untouched, so renderables keep
 * their submitted order.
 */
package rendering

import com.badlogic.gdx.graphics.Camera
import com.badlogic.gdx.graphics.g3d.Renderable
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter
import com.badlogic.gdx.utils.Array

class MyRenderableSorter extends RenderableSorter{

  override def sort(camera: Camera, renderables: Array[Renderable]): Unit ={
  }

}
