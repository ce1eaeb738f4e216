/*
 * Window style plus a ColorPickerWidgetStyle; the copy constructor shares the source's pickerStyle
 * object rather than building a new one.
 */
package com.kotcrab.vis.ui.widget.color;

import com.badlogic.gdx.scenes.scene2d.ui.Window;

public class ColorPickerStyle extends Window.WindowStyle {
    public ColorPickerWidgetStyle pickerStyle;

    public ColorPickerStyle () {
    }

    public ColorPickerStyle(ColorPickerStyle style) {
        super(style);
        this.pickerStyle = style.pickerStyle;
    }
}
