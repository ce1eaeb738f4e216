/*
 * Tests atlas packing with the desktop adapter's TexturePacker in a temporary assets folder. 8x8
 * red PNGs are written into unpacked/pack, and processTexturePacker in the static config forwards
 * to the adapter. One test adds a PNG while the atlas is in use and expects the atlas and an
 * existing region to be reloaded. The other checks that packing runs only when an input file is
 * newer than pack.png. GL is replaced by a proxy that does nothing, so textures can be made
 * headlessly.
 */
package zenrelia.assets

import java.io.File
import java.nio.file.Files

import com.badlogic.gdx.{ApplicationAdapter, Gdx}
import com.badlogic.gdx.Application.ApplicationType
import com.badlogic.gdx.backends.headless.HeadlessApplication
import com.badlogic.gdx.graphics.{GL20, Pixmap}
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import org.junit.Assert._
import org.junit.Test
import pelralin.desktop.DesktopPlatformAdapter
import zenrelia.config.{IMGConfig, MGConfigStatic}

/** DebugAssets hot reload: a PNG added to unpacked/<atlas>/ repacks <atlas>.atlas through gdx-tools' TexturePacker. */
class MTextureAtlasTest {
  /**
   * The trailing slash lets file names be appended directly, as in assets + "pack.atlas".
   */
  private val assets = Files.createTempDirectory("assets").toFile.getPath + "/"
  private val unpacked = new File(assets + "unpacked/pack")
  unpacked.mkdirs()
  private val cpa = new DesktopPlatformAdapter(true)
  MGConfigStatic.configure(new IMGConfig {
    def getAbsoluteAssetsPath: String = assets
    def getRelativeUnpackedPath: String = "unpacked/"
    def getDebugTexturePath: String = "testTexture.png"
    def getMapPath: String = "maps"
    def isDebug: Boolean = true
    def processTexturePacker(inputDir: String, outputDir: String, atlas: String): Unit = cpa.processTexturePacker(inputDir, outputDir, atlas)
  })

  /** Textures are made without a GL context: every GL call returns 0, false or nothing. */
  private def noGL(): Unit = Gdx.gl = java.lang.reflect.Proxy.newProxyInstance(getClass.getClassLoader, Array(classOf[GL20]),
    (_: Any, m: java.lang.reflect.Method, _: Array[AnyRef]) => m.getReturnType match {
      // Primitive int and boolean returns need boxed values, since null cannot be unboxed; all
      // other calls return null.
      case java.lang.Integer.TYPE => Int.box(0); case java.lang.Boolean.TYPE => Boolean.box(false); case _ => null
    }).asInstanceOf[GL20]

  private def png(name: String): Unit = {
    val p = new Pixmap(8, 8, Pixmap.Format.RGBA8888)
    p.setColor(1, 0, 0, 1); p.fill()
    com.badlogic.gdx.graphics.PixmapIO.writePNG(Gdx.files.absolute(unpacked.getPath + "/" + name + ".png"), p)
    p.dispose()
  }

  private def pack = new TextureAtlas(Gdx.files.absolute(assets + "pack.atlas"))

  @Test def addedPngRepacksTheAtlasWhileRunning(): Unit = {
    // Reports the application as Desktop to any code that checks the type.
    val app = new HeadlessApplication(new ApplicationAdapter {}) { override def getType = ApplicationType.Desktop }
    noGL()
    try {
      png("a")
      MGConfigStatic.processTexturePacker(unpacked.getPath, assets, "pack")
      val atlas = TM.getAtlas("pack")
      val a = new MTextureRegion(atlas, "a")
      assertNull(atlas.get().findRegion("b"))
      // Waits past one second, so the next get() falls outside the once-a-second check and b.png
      // is newer than the packed output.
      Thread.sleep(1100)
      png("b")
      val aAfter = a.get() // a region's get() checks its atlas at most once a second; the new file repacks it
      assertNotNull(atlas.get().findRegion("b"))
      assertEquals(8, aAfter.getRegionWidth)
      // The old region now points to the repacked atlas's texture.
      assertSame(atlas.get().findRegion("a").getTexture, a.get().getTexture)
    } finally app.exit()
  }

  @Test def packsOnlyWhenAnInputIsNewerThanThePng(): Unit = {
    val app = new HeadlessApplication(new ApplicationAdapter {})
    noGL()
    try {
      png("a")
      cpa.processTexturePacker(unpacked.getPath, assets, "pack")
      assertNotNull(pack.findRegion("a"))
      val packed = new File(assets + "pack.png")
      // Dates pack.png a minute ahead, so b.png is older and the next call does not repack.
      packed.setLastModified(System.currentTimeMillis + 60000)
      png("b")
      cpa.processTexturePacker(unpacked.getPath, assets, "pack")
      assertNull(pack.findRegion("b"))
      // Time 0 makes every input newer than pack.png, so packing runs and adds b.
      packed.setLastModified(0)
      cpa.processTexturePacker(unpacked.getPath, assets, "pack")
      assertNotNull(pack.findRegion("b"))
    } finally app.exit()
  }
}
