/*
 * What a docking layout needs from a panel: title, content table, gravity, hidability.
 */
package com.kotcrab.vis.ui.widget.dock;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public interface Dockable {
    String getTitle ();

    Table getContent ();

    Gravity getGravity();

    boolean isHidable();
}
