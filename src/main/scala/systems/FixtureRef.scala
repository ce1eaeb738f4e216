/*
 * Resolves a fixture by ID through a TransformS's fixtureMap, so setup must attach that system
 * before apply is called. With no cached fixture, apply looks up the ID and asserts if it is
 * absent. copyWithoutEngine keeps the ID and index but drops the attached system, so the copy
 * needs setup again.
 */
package systems

import com.badlogic.gdx.physics.box2d.Fixture
import components.FixtureData

class FixtureRef(private val fixtureID: Long, private val fixtureIndex: Int) {
  private var physicsS: TransformS = _
  private var fixture: Option[Fixture] = None

  def setup(physicsS: TransformS): Unit = this.physicsS = physicsS

  def isSetup: Boolean = physicsS != null

  def apply(): Fixture = {
    assert(isSetup)
    fixture match {
      case None        => physicsS.fixtureMap.getOrElse(fixtureID, {
        assert(false)
        null
      })
      case Some(fix) => fix
    }
  }

  def copyWithoutEngine(): FixtureRef =
    new FixtureRef(fixtureID, fixtureIndex)

  def getFixtureID: Long = fixtureID
  def getFixtureIndex: Int = fixtureIndex

  def this(data: FixtureData) = {
    this(data.getFixtureID, data.fixtureIndex)
  }
}
