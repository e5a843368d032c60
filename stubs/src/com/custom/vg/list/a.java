// Stand-in for com.custom.vg.list's adapter (here named a): a() is the number of items and
// a(position, convertView, parent) makes the view of one.
package com.custom.vg.list;

import android.view.View;
import android.view.ViewGroup;

public abstract class a {

    public abstract int a();

    public abstract View a(int position, View convertView, ViewGroup parent);
}
