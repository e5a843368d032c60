// Stand-in for com.custom.vg.list's item click listener (here named b). The list is no
// AdapterView, so parent is null.
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface b {

    void a(AdapterView<?> parent, View view, int position, long id);
}
