/*
 * Prepares libGDX for tests by installing a fixed non-debug config and replacing Gdx.files with a
 * proxy over headless file handling, whose external lookups land in a new temporary directory.
 */
package zenrelia.config

import java.lang.reflect.{InvocationHandler, Proxy}
import java.nio.file.Files.createTempDirectory

import com.badlogic.gdx.backends.headless.HeadlessFiles
import com.badlogic.gdx.{Files, Gdx}

/** What DesktopLauncher sets up, for tests: assets read from the working directory, external files in a fresh directory. */
object TestGdx {
  def setup(): Unit = {
    MGConfigStatic.configure(new IMGConfig {
      def isDebug = false
      def getAbsoluteAssetsPath = ""
      def getMapPath = "maps"
      def getRelativeUnpackedPath = ""
      def getDebugTexturePath = "testTexture.png"
      // Texture packing does nothing here.
      def processTexturePacker(input: String, outputDir: String, pack: String): Unit = ()
    })
    // Each setup call makes a new temporary directory.
    val home = createTempDirectory("home").toString
    val files = new HeadlessFiles
    Gdx.files = Proxy.newProxyInstance(getClass.getClassLoader, Array(classOf[Files]), new InvocationHandler {
      def invoke(p: AnyRef, m: java.lang.reflect.Method, a: Array[AnyRef]) =
        // Any method named external resolves only its first argument against home, as an absolute
        // path; every other call goes to the headless files unchanged.
        if (m.getName == "external") files.absolute(home + "/" + a(0)) else m.invoke(files, a: _*)
    }).asInstanceOf[Files]
  }
}
