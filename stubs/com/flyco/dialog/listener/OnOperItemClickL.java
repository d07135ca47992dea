// Stands in for OnOperItemClickL of FlycoDialog (com.flyco.dialog:FlycoDialog_Lib): a row of a
// list dialog was pressed.
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
