// Stand-in for com.custom.vg.list.OnItemClickListener: the same listener as b under its plain
// method name.
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener extends b {

    void onItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    default void a(AdapterView<?> parent, View view, int position, long id) {
        onItemClick(parent, view, position, id);
    }
}
