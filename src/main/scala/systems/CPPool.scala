/*
 * libGDX pool whose newObject builds a fresh ContactPart each call.
 */
package systems

import com.badlogic.gdx.utils.Pool
import components.ContactPart

class CPPool extends Pool[ContactPart] {
  override def newObject(): ContactPart = {
    new ContactPart
  }
}
