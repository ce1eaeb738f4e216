/*
 * Builds a modal VisUI options window with a Graphics tab (fullscreen, borderless, resolution) and
 * a Controls tab of key-binding buttons. Saved options are loaded through OptionsSerializer both
 * at construction and on each open(), and setValues pushes them into the widgets. The Apply button
 * reads the widgets back, applies the graphics settings, and saves everything only if that
 * succeeds. Binding buttons are found by the name "KeyboardControlButton_" plus the control name,
 * so _createKeyboardControl, setValues and the Apply handler must all build that name the same
 * way. Clicking a binding opens one shared KeyboardMouseInputModal, whose callback updates the
 * clicked button.
 */
package ui

import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.scenes.scene2d.ui.{Cell, Table}
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.{Actor, InputEvent, InputListener}
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.{Gdx, Graphics}
import com.kotcrab.vis.ui.widget._
import com.kotcrab.vis.ui.widget.tabbedpane.{Tab, TabbedPane, TabbedPaneAdapter}
import control.IInput.Controls
import ecs.messaging.MessageManager
import options._

/**
 * A button that holds one optional binding for a control; its label is always derived from the
 * value, showing "<unassigned>" for None.
 */
class KeyboardMouseInputSetter(val control: Controls, initial: Option[KeyboardMouseInput])
  extends VisTextButton(Options.getControlString(initial, "<unassigned>", shortenMouseButton = false)) {
  private var value = initial

  def getValue: Option[KeyboardMouseInput] = value

  def setValue(v: Option[KeyboardMouseInput]): Unit = {
    value = v
    // Calls super.setText because the overridden setText below asserts and would fail here.
    super.setText(Options.getControlString(v, "<unassigned>", shortenMouseButton = false))
  }

  // The text is derived from the value; use setValue instead
  override def setText(text: String): Unit = {
    assert(false)
  }
}

class OptionsWindow(mm: MessageManager) extends VisWindow("Options") {
  /**
   * A tab that is neither savable nor closeable by the user; its content is a padded, top-aligned
   * table that is built once and reused on every switch.
   */
  class OptionsTab(title: String) extends Tab(false, false) {

    private val root = new VisTable()
    root.pad(20)
    root.top()

    override def getContentTable(): Table = root

    override def getTabTitle(): String = title
  }

  /**
   * Compares width, height, bit depth and refresh rate, so a newly wrapped mode selects the
   * matching item in the select box even though it is a different DisplayMode instance; toString
   * supplies the item label.
   */
  class DisplayModeWrap(val m: Graphics.DisplayMode) {
    override def equals(obj: scala.Any) = obj match {
      case o: DisplayModeWrap =>
        o.m.bitsPerPixel == m.bitsPerPixel && o.m.height == m.height && o.m.refreshRate == m.refreshRate && o.m.width == m.width
      case _ => false
    }

    override def toString(): String = m.toString
  }

  private val resolutionSelect = new VisSelectBox[DisplayModeWrap]
  private val resolutionLabel = new VisLabel("Resolution:")
  private val fullscreenCheckbox = new VisCheckBox("", false)
  private val fullscreenLabel = new VisLabel("Fullscreen:")
  private val borderlessCheckbox = new VisCheckBox("", false)
  private val borderlessLabel = new VisLabel("Borderless window (restart required):")
  private val closeButton = new VisTextButton("Close")
  closeButton.addListener(new ClickListener {
    override def clicked(event: InputEvent, x: Float, y: Float): Unit = {
      OptionsWindow.this.setVisible(false)
    }
  })

  private val applyButton = new VisTextButton("Apply")
  applyButton.addListener(new ClickListener {
    override def clicked(event: InputEvent, x: Float, y: Float): Unit = {
      // flatMap drops every control whose button is not found or holds None; the Menu button is
      // never named, so it is never collected or saved.
      val keyboardMouseInputs = Controls.values().flatMap(c => {
        val b = controlsTab.getContentTable.findActor[KeyboardMouseInputSetter]("KeyboardControlButton_" + c.toString)
        if(b != null) {
          b.getValue
        } else None
      }).toList

      val io = InputOptionsData(
        keyboardMouse = KeyboardMouseInputOptionsData(controls = keyboardMouseInputs)
      )
      val wrap = resolutionSelect.getSelected

      // With no resolution selected, nothing is applied or saved, not even the key bindings.
      if(wrap != null) {
        val go = GraphicsOptionsData(
          width = wrap.m.width, height = wrap.m.height,
          bits = wrap.m.bitsPerPixel, refreshRate = wrap.m.refreshRate,
          fullscreen = fullscreenCheckbox.isChecked, borderless = borderlessCheckbox.isChecked
        )
        val o = OptionsData(
          graphics = go,
          input = io
        )
        // Options are persisted only after the graphics change succeeds; on failure only a message
        // is printed.
        val success = Options.applyGraphicOptions(go)
        if(success) OptionsSerializer.save(o)
        else println("Setting graphic options failed")
      }
    }
  })

  /**
   * Lists every display mode the backend reports and preselects the current one; setValues later
   * replaces that choice if a saved mode matches.
   */
  private val displayModes = Gdx.graphics.getDisplayModes.map(new DisplayModeWrap(_))
  private val displayMode = new DisplayModeWrap(Gdx.graphics.getDisplayMode)
  resolutionSelect.setItems(new com.badlogic.gdx.utils.Array[DisplayModeWrap](displayModes))
  resolutionSelect.setSelected(displayMode)

  private val graphicsOptionsTable = new VisTable()
  graphicsOptionsTable.add(fullscreenLabel).right().pad(10)
  graphicsOptionsTable.add(fullscreenCheckbox).left().pad(10).row()
  graphicsOptionsTable.add(borderlessLabel).right().pad(10)
  graphicsOptionsTable.add(borderlessCheckbox).left().pad(10).row()
  graphicsOptionsTable.add(resolutionLabel).right().pad(10)
  graphicsOptionsTable.add(resolutionSelect).left().pad(10).row()

  val tabs = new TabbedPane()
  // Moves the chosen tab's content into tabContentTable; it first runs at switchTab(0) below,
  // after tabContentTable is initialised, and would hit a null table if a switch happened earlier
  // in construction.
  tabs.addListener(new TabbedPaneAdapter() {
    override def switchedTab(tab: Tab): Unit = {
      val content = tab.getContentTable
      tabContentTable.clearChildren()
      tabContentTable.add(content).expand.fill.top
    }
  })

  var tabContentHeight = 0f
  var tabContentWidth = 0f
  val tabContentTable = new Table

  val graphicsTab = new OptionsTab("Graphics")
  graphicsTab.getContentTable.add(graphicsOptionsTable).fill().expand()
  // Records the largest preferred width and height over all tabs, so the content area can be sized
  // to fit any of them.
  tabContentWidth = Math.max(tabContentWidth, graphicsTab.getContentTable.getPrefWidth)
  tabContentHeight = Math.max(tabContentHeight, graphicsTab.getContentTable.getPrefHeight)
  tabs.add(graphicsTab)

  val controlsTab = new OptionsTab("Controls")
  // Built with empty data, so every button starts unassigned; the real bindings arrive through
  // setValues.
  createKeyboardMouseControls(controlsTab.getContentTable, KeyboardMouseInputOptionsData(List()))
  tabContentWidth = Math.max(tabContentWidth, controlsTab.getContentTable.getPrefWidth)
  tabContentHeight = Math.max(tabContentHeight, controlsTab.getContentTable.getPrefHeight)
  tabs.add(controlsTab)

  tabs.switchTab(0)

  add(tabs.getTable).expandX().fillX().colspan(2).row()
  add(tabContentTable).expand().fill().colspan(2).row()
  add(closeButton).minWidth(100).minHeight(50).pad(20).left()
  add(applyButton).minWidth(100).minHeight(50).pad(20).right().row()

  /**
   * Loads saved options into the widgets; this comes after the preferred sizes were measured, so
   * longer binding labels are not counted in them.
   */
  private val o = OptionsSerializer.load()
  setValues(o)

  // Size the tab content area to fit the largest tab
  tabContentTable.getCells.first().prefHeight(tabContentHeight).minHeight(tabContentHeight)
  tabContentTable.getCells.first().prefWidth(tabContentWidth).minWidth(tabContentWidth)

  pack()

  setMovable(false)
  setModal(true)
  // Centres the window on screen, then rounds the position to whole pixels; a 1280x720 screen
  // gives a centre of (640, 360).
  setPosition(Gdx.graphics.getWidth/2, Gdx.graphics.getHeight/2, Align.center)
  setPosition(getX.toInt, getY.toInt)
  setVisible(false)

  /**
   * One modal is shared by every binding button and only used from their click handlers.
   */
  private val keyboardMouseInputModal = new KeyboardMouseInputModal

  /**
   * Reloads from disk, so edits that were never applied are discarded on reopen.
   */
  def open() = {
    val o = OptionsSerializer.load()
    setValues(o)
    setVisible(true)
  }

  override def act(delta: Float): Unit = {
    super.act(delta)
  }

  private def setValues(options: OptionsData): Unit = {
    fullscreenCheckbox.setChecked(options.graphics.fullscreen)
    borderlessCheckbox.setChecked(options.graphics.borderless)
    val dm = Options.findDisplayMode(options.graphics)
    dm.foreach(d => resolutionSelect.setSelected(new DisplayModeWrap(d)))

    // A control with no saved entry gets None and shows "<unassigned>"; an unnamed button is not
    // found and is left as it is.
    Controls.values().foreach(c => {
      val b = controlsTab.getContentTable.findActor[KeyboardMouseInputSetter]("KeyboardControlButton_" + c.toString)

      val input = options.input.keyboardMouse.controls.find(p => p.control == c.toString)
      if(b != null) b.setValue(input)
    })
  }

  /**
   * Lays out two columns of label/button pairs, with row() after every second pair; Menu is shown
   * disabled and fixed to Escape.
   */
  private def createKeyboardMouseControls(parent: Table, data: KeyboardMouseInputOptionsData): Cell[_ <: Actor] = {
    createKeyboardControl(Controls.Up, data.controls, parent)
    createKeyboardControl(Controls.Rope, data.controls, parent).row()

    createKeyboardControl(Controls.Left, data.controls, parent)
    createKeyboardControl(Controls.Dash, data.controls, parent).row()

    createKeyboardControl(Controls.Down, data.controls, parent)
    createKeyboardControl(Controls.Restart, data.controls, parent).row()

    createKeyboardControl(Controls.Right, data.controls, parent)
    _createKeyboardControl(
      Controls.Menu,
      Some(KeyboardMouseInput(control=Controls.Menu.toString, keyboard=true, code=Keys.ESCAPE)),
      parent,
      active=false
    ).asInstanceOf[Cell[_ <: Actor]]
  }

  /**
   * Returns the button's cell so callers can chain row() after it.
   */
  private def _createKeyboardControl(control: Controls, value: Option[KeyboardMouseInput], parent: Table, active: Boolean): Cell[_] = {
    val label = new VisLabel(control.toString)
    label.setAlignment(Align.right)

    val primaryButton = new KeyboardMouseInputSetter(control, value)

    // Only active buttons are named and clickable; an inactive one is disabled and unnamed, so
    // setValues and Apply never see it.
    if(active) {
      primaryButton.setName("KeyboardControlButton_" + control.toString)
      primaryButton.addListener(new ClickListener {
        override def clicked(event: InputEvent, x: Float, y: Float): Unit = {
          OptionsWindow.this.getStage.addActor(keyboardMouseInputModal)
          OptionsWindow.this.getStage.setKeyboardFocus(keyboardMouseInputModal)
          // Only a non-empty result replaces the binding; None leaves the button unchanged.
          keyboardMouseInputModal.activate(control, result => {
            result.foreach(r => primaryButton.setValue(Some(r)))
          })
          keyboardMouseInputModal.setPosition(Gdx.graphics.getWidth/2, Gdx.graphics.getHeight/2, Align.center)
          keyboardMouseInputModal.setPosition(keyboardMouseInputModal.getX.toInt, keyboardMouseInputModal.getY.toInt)
        }
      })
    } else primaryButton.setDisabled(true)

    parent.add(label).minWidth(100).padRight(20)
    parent.add(primaryButton).minWidth(200).minHeight(40).pad(5, 0, 5, 0)
  }

  private def createKeyboardControl(control: Controls, data: List[KeyboardMouseInput], parent: Table): Cell[_] = {
    val initial = data.find(p => p.control == control.toString)

    _createKeyboardControl(control, initial, parent, active = true)
  }

  // Reports every touch on the window as handled, so it is not passed on as unhandled.
  addListener(new InputListener() {
    override def touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean = {
      super.touchDown(event, x, y, pointer, button)
      // Always report the touch as handled
      true
    }
  })

  /**
   * Recentres on a screen resize, using the same whole-pixel rounding as the constructor.
   */
  def onResize(width: Int, height: Int) = {
    setPosition(Gdx.graphics.getWidth/2, Gdx.graphics.getHeight/2, Align.center)
    setPosition(getX.toInt, getY.toInt)
  }
}
