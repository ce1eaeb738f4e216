/*
 * A VisTable that serves as its own Dockable content, with the title given to the constructor,
 * CENTER gravity and no hiding; the second constructor passes setVisDefaults through to VisTable.
 */
package com.kotcrab.vis.ui.widget.dock;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.kotcrab.vis.ui.widget.VisTable;

public class DockableTable extends VisTable implements Dockable {
    private String title;
    private DockableTable parent;

    public DockableTable(String title) {
        this.title = title;
    }

    public DockableTable(String title, boolean setVisDefaults) {
        super(setVisDefaults);
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Table getContent() {
        return this;
    }

    @Override
    public Gravity getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public boolean isHidable() {
        return false;
    }
}
