// Stand-in for com.custom.vg.list's adapter: getCount() is the number of items and
// getView(position, convertView, parent) makes the view of one.
package com.custom.vg.list;

import android.view.View;
import android.view.ViewGroup;

public abstract class CustomAdapter {

    public abstract int getCount();

    public abstract View getView(int position, View convertView, ViewGroup parent);
}
