// Stand-in for com.custom.vg.list.OnItemClickListener, the item click listener of CustomListView.
// The list is no AdapterView, so parent is null.
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {

    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
