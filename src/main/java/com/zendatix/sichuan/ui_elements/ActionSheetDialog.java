/*
 * Builds a bottom sheet entirely in code. The constructor only stores the context; builder() must
 * run next, because it creates the dialog and views that setTitle, setCancelable,
 * setCanceledOnTouchOutside and show use, and those fields are null until then. addSheetItem only
 * records items. show() turns them into rows, each of which reports its 1-based position to its
 * listener and then dismisses the sheet.
 */
package com.zendatix.sichuan.ui_elements;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet that rises from the bottom of the screen with an optional title, a list of items and a
 * cancel row. Items are numbered from 1 in the order they are added.
 */
public class ActionSheetDialog {

    /**
     * Each color is stored as a hex string, and makeRow parses it with Color.parseColor when a row
     * is drawn.
     */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * Holds the arguments of addSheetItem until show builds the row. A null color is drawn as
     * Blue, and a null listener only dismisses the sheet.
     */
    private static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener listener;
    }

    private Context context;
    private Dialog dialog;
    private LinearLayout content;
    private TextView titleView;
    private LinearLayout itemsLayout;
    /**
     * Items stay in the order they were added, and item i is reported to its listener as i + 1.
     */
    private List<SheetItem> sheetItems = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.parseColor("#F6F6F6"));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#8F8F8F"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setPadding(dp(15), dp(15), dp(15), dp(15));
        titleView.setBackgroundColor(Color.WHITE);
        titleView.setVisibility(View.GONE);
        content.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(itemsLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The cancel row is added after itemsLayout, so it stays below every item row. Its 8dp top
        // margin lets the grey content background show as a gap.
        TextView cancelView = makeRow("取消", SheetItemColor.Blue);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
        cancelParams.topMargin = dp(8);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog field is assigned further down in this same method, so it is already
                // set before any click can happen.
                dialog.dismiss();
            }
        });
        content.addView(cancelView, cancelParams);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with x and y at 0 and a MATCH_PARENT width, this pins the sheet across the
        // bottom edge of the screen.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        // The title row is GONE from builder() until this call makes it visible.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color,
                                          OnSheetItemClickListener listener) {
        SheetItem item = new SheetItem();
        item.name = name;
        item.color = color;
        item.listener = listener;
        sheetItems.add(item);
        return this;
    }

    public void show() {
        // Rows are rebuilt from sheetItems on every show, so clearing here keeps a second show
        // from duplicating rows.
        itemsLayout.removeAllViews();
        for (int i = 0; i < sheetItems.size(); i++) {
            // For example, the third item added has i = 2, so its listener gets which = 3.
            final int which = i + 1;
            final SheetItem item = sheetItems.get(i);
            TextView row = makeRow(item.name, item.color == null ? SheetItemColor.Blue : item.color);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.listener != null) {
                        item.listener.onClick(which);
                    }
                    dialog.dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
            // This margin is 1 raw pixel rather than dp, leaving a thin grey line between rows
            // over the grey background.
            params.topMargin = 1;
            itemsLayout.addView(row, params);
        }
        dialog.show();
    }

    private TextView makeRow(String text, SheetItemColor color) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        row.setTextColor(Color.parseColor(color.getColor()));
        row.setBackgroundColor(Color.WHITE);
        return row;
    }

    /**
     * Converts dp to pixels for the current display. For example, at density 2.0 dp(50) gives 100;
     * the cast drops any fraction.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
