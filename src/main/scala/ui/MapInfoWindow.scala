/*
 * Shows the selected map's stats and challenges in a fixed window that starts hidden. Each frame,
 * act checks the map selection: with a spot selected it shows the window and calls update,
 * otherwise it hides it. update fills the labels from Progress and rebuilds the challenge list
 * only when the selected spot changes. The Go button pushes a PlayMapM message with the map name
 * and the ID of the checked advanced challenge, if any.
 */
package ui

import com.badlogic.gdx.scenes.scene2d.ui.{ButtonGroup, Widget}
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.{InputEvent, InputListener}
import com.kotcrab.vis.ui.widget._
import config.Config
import ecs.messaging.MessageManager
import ecs.utils.Tick
import mapselect.components.MapSpotC
import mapselect.rendering.MapSelectS.PlayMapM
import mapselect.MapSelection
import zenrelia.assets.TM
import player.{AdvancedChallengeData, ChallengeData}
import progress.Progress

/**
  * Map info screen containing map data including the duration
  * to beat the map, as well as the death count.
  * There is also a button to start the level.
  * @param mm  Message manager
  * @param ms  Map selection
  * @param progress  Game progress
  */
class MapInfoWindow(mm: MessageManager, ms: MapSelection, progress: Progress) extends VisWindow("") {

  columnDefaults(0).left()

  val timeLabel = new VisLabel("Time: ")
  val time = new VisLabel("--:--:--")
  val labelTable = new VisTable(true)
  labelTable.add(timeLabel)
  labelTable.add(time)

  val comboLabel = new VisLabel("Combo meter: ")
  val combo = new VisLabel("0")
  val comboTable = new VisTable(true)
  comboTable.add(comboLabel)
  comboTable.add(combo)

  val deathCountLabel = new VisLabel("Death count: ")
  val deathCount = new VisLabel("0")
  val deathCountTable = new VisTable(true)
  deathCountTable.add(deathCountLabel)
  deathCountTable.add(deathCount)

  val advancedChallengesGroup = new ButtonGroup[VisCheckBox]()
  // With a maximum of one and a minimum of zero, the radio buttons act as an optional single
  // choice, and none checked is valid.
  advancedChallengesGroup.setMaxCheckCount(1)
  advancedChallengesGroup.setMinCheckCount(0)
  val challengeTable = new VisTable(true)

  val normalButton = new VisTextButton("Go!")
  normalButton.addListener(new ClickListener {
    override def clicked(event: InputEvent, x: Float, y: Float): Unit = {
      // getChecked yields null when no box is checked, so Option turns that into None; otherwise
      // the ChallengeData stored as the button's user object in update gives the ID.
      ms.selected.foreach(s => mm.push(PlayMapM(
        s.mapName,
        Option(advancedChallengesGroup.getChecked).map(_.getUserObject.asInstanceOf[ChallengeData].getID))
      ))
    }
  })

  add(labelTable).row()
  add(deathCountTable).row()
  add(comboTable).row()
  add(challengeTable).expand().fill().row()
  add(normalButton).expand().fill().minWidth(300f).minHeight(50f).pad(20f).row()

  pack()
  setMovable(false)
  setVisible(false)
  addListener(new InputListener() {
    override def touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean = {
      // Returning true marks the touch as handled, so the stage reports it as consumed by this
      // window.
      super.touchDown(event, x, y, pointer, button)
      true
    }
  })

  private def formatTicks(t: Tick): String = {
    // Ticks become seconds; with, say, 60 ticks per second and 4530 ticks, s is 75.5, giving min
    // 1, sec 15 and hundredths 50, formatted as "1:15:50".
    val s = t.value.toFloat / Config.NumLogicalTicksPerSecond
    val mil = (s % 1f * 100f).toInt
    val min = (s / 60f).toInt
    val sec = Math.floor(s % 60f).toInt
    "%01d:%02d:%02d".format(min, sec,  mil)
  }

  private def addVisWidgets(): Unit = ()

  private var selectedMSC: MapSpotC = _

  private def update(msc: MapSpotC): Unit = {
    // Rebuilding only on a change keeps act, which runs each frame, from recreating the challenge
    // widgets every frame.
    if (selectedMSC != msc) {

      getTitleLabel.setText(msc.mapName)

      if (progress.isMapBeat(msc.mapName)) {
        time.setText(formatTicks(progress.getBeatTime(msc.mapName)))
      } else time.setText("--:--")

      deathCount.setText(progress.getDeathCounter(msc.mapName).toString)

      combo.setText(progress.getComboMeter(msc.mapName).toString)

      challengeTable.clearChildren()
      // Clearing the group drops the previous spot's radio buttons, so a stale check cannot be
      // sent with the new map.
      advancedChallengesGroup.clear()
      if (msc.challenges.nonEmpty) {
        challengeTable.add(new VisLabel("Challenges:")).center().expand().row()
        msc.challenges.foreach(cd => {
          val isCompleted = progress.isChallengeComplete(msc.mapName, cd.getID)
          val table = new VisTable(true)
          // The empty label fills the 16x16 icon cell for incomplete challenges, so their
          // descriptions stay aligned with completed ones.
          val icon: Widget = if (isCompleted) {
            new VisImage(TM.load("challengeCompletedCheckmark").get)
          } else {
            new VisLabel("")
          }
          val l = new VisLabel(cd.getDescription)

          if (isCompleted) {
            l.setColor(0.0f, 1.0f, 0.0f, 1f)
          }

          table.add(icon).size(16f, 16f)
          cd match {
            case _: AdvancedChallengeData =>
              val cb = new VisRadioButton("")
              cb.setUserObject(cd)
              advancedChallengesGroup.add(cb)
              table.add(cb)
            case _ =>
          }
          table.add(l).expandX.fillX()

          challengeTable.add(table).expandX.fillX.left().row()
        })
      }

      selectedMSC = msc
    }
  }

  override def act(delta: Float): Unit = {
    super.act(delta)
    ms.selected match {
      case Some(s) =>
        setVisible(true)
        update(s)
      case _ => setVisible(false)
    }
  }

}
