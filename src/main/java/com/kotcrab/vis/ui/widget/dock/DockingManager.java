/*
 * Lays out Dockable panels: the manager's master DockedTable collects dockables through addTo, and
 * nothing appears until rebuild is called, since adding only records the child. rebuild shows a
 * lone child's content directly, or wraps each child in a DockedPanel (a content area above a tab
 * bar) inside a MultiSplitPane. DockedTab adapts a Dockable to a TabbedPane tab, reading title and
 * content from it on demand.
 */
package com.kotcrab.vis.ui.widget.dock;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.MultiSplitPane;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;
import com.kotcrab.vis.ui.widget.tabbedpane.TabbedPane;
import com.kotcrab.vis.ui.widget.tabbedpane.TabbedPaneAdapter;

public class DockingManager {
    private DockedTable mainTable = new DockedTable(true);

    /**
     * adds this [dockable] into the main layout
     */
    public void addTo(Dockable dockable) {
        mainTable.addDocked(dockable);
    }

    public DockedTable getMainTable() {
        return mainTable;
    }


    public static class TestDockedTable extends DockableTable {

        public TestDockedTable(String title) {
            super(title, true);
            add(new VisLabel(title));
        }
    }

    public static class DockedTable extends VisTable {
        private boolean master;
        private boolean restrictToOriginalParent;
        private boolean vertical;

        private Array<Dockable> children = new Array<Dockable>();

        public DockedTable(boolean masterTable) {
            this.master = masterTable;
        }

        public void rebuild() {
            // Starts from an empty table each time, so repeated rebuilds replace the layout rather
            // than appending to it; panels are created anew too.
            clearChildren();

            if (children.size == 0) return;

            if (children.size == 1) {
                // A single child gets no panel or tab bar, just its content grown to fill.
                add(children.first().getContent()).grow();
            } else {
                // Orientation is read only here, so setVertical takes effect at the next rebuild.
                MultiSplitPane splitPane = new MultiSplitPane(vertical);
                Array<DockedPanel> contents = new Array<DockedPanel>(); // the dockables actors inside panels

                for (Dockable dock : children) {
                    DockedPanel panel = new DockedPanel(dock);
                    contents.add(panel);
                }

                DockedPanel[] actors = contents.toArray(DockedPanel.class);
                // A DockedPanel array is already an Actor array by Java array covariance; the cast
                // only picks the parameter type.
                splitPane.setWidgets((Actor[]) actors);

                add(splitPane).grow();
            }
        }

        public void addDocked(Dockable dockable) {
            children.add(dockable);
        }

        public void setVertical(boolean vertical) {
            this.vertical = vertical;
        }
    }

    public static class DockedPanel extends VisTable {
        private TabbedPane tabbedPane;
        private VisTable contentContainer;

        public DockedPanel(Dockable dockable) {
            // The separator bar is cleared on a new style built from the skin's, leaving the
            // skin's own style object untouched.
            TabbedPane.TabbedPaneStyle style = new TabbedPane.TabbedPaneStyle(VisUI.getSkin().get(TabbedPane.TabbedPaneStyle.class));
            style.separatorBar = null;
            tabbedPane = new TabbedPane(style);
            tabbedPane.addListener(new TabbedPaneAdapter() {
                @Override
                public void switchedTab(Tab tab) {
                    DockedTab dtab = (DockedTab) tab;
                    // Swaps the container's content for the selected tab's table, so only one
                    // dockable shows at a time.
                    contentContainer.clear();
                    contentContainer.add(dtab.getContentTable()).grow();
                }
            });

            contentContainer = new VisTable();
            // The content area grows in its own row; the tab bar below spans the width.
            add(contentContainer).grow().row();
            add(tabbedPane.getTable()).growX();

            // Runs after contentContainer is assigned because the tab-switch listener writes into
            // it.
            addDocked(dockable);
        }

        public void addDocked(Dockable dockable) {
            tabbedPane.add(new DockedTab(dockable));
            rebuild();
        }

        private void rebuild() {
        }
    }

    private static class DockedTab extends Tab {
        private Dockable dockable;

        public DockedTab(Dockable dockable) {
            super(false, false);
            this.dockable = dockable;
        }

        @Override
        public String getTabTitle() {
            return dockable.getTitle();
        }

        @Override
        public Table getContentTable() {
            return dockable.getContent();
        }
    }
}
