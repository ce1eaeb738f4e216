/*
 * Common base for screens, holding the cross-platform adapter as a public field.
 */
package screens

import com.minozo.hook.ICrossPlatformAdapter
import zenrelia.screen

abstract class BaseScreen(val cpa : ICrossPlatformAdapter) extends screen.Screen
