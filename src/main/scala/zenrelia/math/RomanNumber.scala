/*
 * Converts an Int to Roman numerals by greedy subtraction. An n of 0 or less gives the empty
 * string.
 */
package zenrelia.math

object RomanNumber {
  private val numerals = List(1000 -> "M", 900 -> "CM", 500 -> "D", 400 -> "CD", 100 -> "C", 90 -> "XC",
    50 -> "L", 40 -> "XL", 10 -> "X", 9 -> "IX", 5 -> "V", 4 -> "IV", 1 -> "I")

  /**
   * E.g. 1994 becomes M, CM, XC, IV, giving MCMXCIV.
   */
  def toRoman(n: Int): String = numerals.find(_._1 <= n).fold("")(t => t._2 + toRoman(n - t._1))
}
