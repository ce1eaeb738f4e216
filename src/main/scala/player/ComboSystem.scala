package player

/**
  * Manages a player's combo and combo meter
  */
class ComboSystem {

  private var combo: Int = 0
  private var meter: Int = 0

  def addToCombo(): Unit = combo = combo + 1

  /**
    * Adds the combo counter to the combo meter when it is above one, then resets the combo.
    */
  def resetCombo(): Unit = {
    // A combo of 1 adds nothing; a combo of 4 adds 4.
    meter = meter + (if (combo <= 1) 0 else combo)
    combo = 0
  }

  def getCombo: Int = combo

  def getMeter: Int = meter
}
