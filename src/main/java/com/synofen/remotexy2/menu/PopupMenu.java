/*
 * Collects menu items and shows them in a PopupWindow next to an anchor view. Items are added with
 * addItem() before show(); every show() builds a fresh vertical list from the current items.
 * Clicking an enabled item closes the popup and then runs that item's action.
 */
package com.synofen.remotexy2.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * Popupmenu class
 */
public class PopupMenu {
    ArrayList<MenuItem> items = new ArrayList<MenuItem>();
    Context context;

    /**
     * Constructor
     *
     * @param context app context
     */
    public PopupMenu(Context context) {
        this.context = context;
    }


    /**
     * Show popup menu at the bottom-right corner of the given view
     *
     * @param view anchor view
     */
    public void show(View view) {
        float density = context.getResources().getDisplayMetrics().density;

        final PopupWindow popup = new PopupWindow(context);

        LinearLayout popupContentLayout = new LinearLayout(context);
        popupContentLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        popupContentLayout.setOrientation(LinearLayout.VERTICAL);
        popupContentLayout.setBackgroundColor(0xFF808080);


        for (final MenuItem item : items) {
            LinearLayout outerWrapperLayout = new LinearLayout(context);
            LinearLayout.LayoutParams outerWrapperLayoutLayout = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The 1-pixel bottom margin lets the grey list background show between the white
            // wrappers as divider lines.
            outerWrapperLayoutLayout.setMargins(0, 0, 0, 1);
            outerWrapperLayout.setLayoutParams(outerWrapperLayoutLayout);
            outerWrapperLayout.setOrientation(LinearLayout.VERTICAL);
            outerWrapperLayout.setBackgroundColor(0xFFFFFFFF);


            LinearLayout menuItem = item.createView(context, density);
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled items do nothing; for others the popup is dismissed before the
                    // action runs.
                    if (!item.disabled) {
                        popup.dismiss();
                        item.onClick(item);
                    }
                }
            });
            outerWrapperLayout.addView(menuItem);
            popupContentLayout.addView(outerWrapperLayout);
        }


        popup.setContentView(popupContentLayout);
        popup.setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
        popup.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes window focus, so it receives key input such as back.
        popup.setFocusable(true);


        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The popup's top-left corner goes at the anchor's bottom-right corner; an anchor at
        // screen (100, 200) sized 50x40 places it at (150, 240).
        popup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, location[0] + view.getWidth(), location[1] + view.getHeight());
    }


    /**
     * Add item to menu
     *
     * @param item menu item
     */
    public void addItem(MenuItem item) {
        items.add(item);
    }
}
