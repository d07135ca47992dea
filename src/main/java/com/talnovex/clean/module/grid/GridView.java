/*
 * Single callback by which a screen is told to redraw its grid.
 */
package com.talnovex.clean.module.grid;

public interface GridView {

    void refreshView();
}
