/*
 * A one-method view contract; the grid activity implements refreshView to redraw its list.
 */
package com.talnovex.CleanSpirit.module.grid;

public interface GridView {
    void refreshView();
}
