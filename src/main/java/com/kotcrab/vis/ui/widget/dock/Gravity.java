/*
 * Placement values a Dockable reports through getGravity.
 */
package com.kotcrab.vis.ui.widget.dock;

public enum Gravity {
    TOP, BOTTOM, LEFT, RIGHT, CENTER,
}
