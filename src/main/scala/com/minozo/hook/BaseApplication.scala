/*
 * libGDX application base that keeps the platform adapter for subclasses; its hooks do nothing.
 */
package com.minozo.hook

import com.badlogic.gdx.ApplicationAdapter

class BaseApplication(protected val cpa: ICrossPlatformAdapter) extends ApplicationAdapter {
  override def create(): Unit = {
  }

  override def dispose(): Unit = {

  }
}
