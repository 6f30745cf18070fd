/*
 * Describes one menu entry, a label, an icon and a disabled flag, and builds its row view on
 * demand; subclasses supply the click action. The same createView() is used by both the popup and
 * the slide menu, which attach the click listener themselves and skip disabled items. Sizes are
 * given in density-independent units multiplied by the density passed in. Enabled rows get touch
 * feedback and dark text; disabled rows are not clickable and use grey text.
 */
package com.synofen.remotexy2.menu;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synofen.remotexy2.Drawable;

/**
 * Slide-menu item class (single item).
 */
public abstract class MenuItem {
    /**
     * Item text
     */
    private String label;
    /**
     * Item icon resource
     */
    private int iconRes;
    /**
     * Disable status
     */
    boolean disabled = false;


    /**
     * Constructor
     *
     * @param label   item text
     * @param iconRes icon resource
     */
    public MenuItem(String label, int iconRes) {
        this.label = label;
        this.iconRes = iconRes;
    }

    /**
     * Constructor
     *
     * @param label      item text
     * @param iconRes    icon resource
     * @param isDisabled disable status
     */
    public MenuItem(String label, int iconRes, boolean isDisabled) {
        // The disabled flag is read directly by PopupMenu and SlideMenu, which ignore clicks on
        // disabled items.
        this.label = label;
        this.iconRes = iconRes;
        this.disabled = isDisabled;
    }

    /**
     * Create item view for adding it to a list
     *
     * @param context app context
     * @param density screen density
     * @return linear layout with item
     */
    public LinearLayout createView(Context context, final double density) {
        LinearLayout menuItem = new LinearLayout(context);
        menuItem.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        menuItem.setOrientation(LinearLayout.HORIZONTAL);
        // Padding is 16 units left and right and 10 top and bottom; at density 2.0 that is 32 and
        // 20 pixels.
        menuItem.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));

        if (!disabled) {
            menuItem.setClickable(true);
            // Before API 16 the row highlights by hand: a press colour on ACTION_DOWN and
            // transparent again on ACTION_UP.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                menuItem.setBackgroundColor(0x00FFFFFF);

                menuItem.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                menuItem.setBackgroundColor(0xFF93C9D8);
                                break;

                            case MotionEvent.ACTION_UP:
                                menuItem.setBackgroundColor(0x00FFFFFF);
                                break;
                        }
                        // Returning false leaves the event unconsumed, so the row's own click
                        // handling still runs.
                        return false;
                    }
                });

            } else {
                // From API 16 the selector drawable supplies pressed-state feedback through
                // setBackground(), which needs that API level.
                menuItem.setBackground(context.getResources().getDrawable(Drawable.selector_row));
            }
        } else {
            // Disabled rows get no feedback background and are not clickable.
            menuItem.setClickable(false);
        }


        ImageView menuIcon = new ImageView(context);
        menuIcon.setImageResource(iconRes);
        // The icon is a square of 28 units, e.g. 56x56 pixels at density 2.0.
        RelativeLayout.LayoutParams menuIconLayout = new RelativeLayout.LayoutParams((int) (28 * density), (int) (28 * density));
        menuIconLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        menuIcon.setLayoutParams(menuIconLayout);
        menuIcon.setPadding(0, (int) (0 * density), (int) (0 * density), (int) (0 * density));
        menuItem.addView(menuIcon);


        LinearLayout menuLabel = new LinearLayout(context);
        menuLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The left padding puts a 16-unit gap between icon and label.
        menuLabel.setPadding((int) (16 * density), 0, 0, 0);
        menuItem.addView(menuLabel);


        TextView txt = new TextView(context);
        txt.setText(label);
        // The size is given in raw pixels scaled by density, so 20 units becomes 40 px at density
        // 2.0, independent of the user's font scale.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (20 * density));
        txt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txt.setSingleLine(true);
        // Enabled labels are near-black and disabled ones grey, matching the clickable state set
        // above.
        if (!disabled) {
            txt.setTextColor(0xFF101010);

        } else {
            txt.setTextColor(0xFFA0A0A0);
        }
        RelativeLayout.LayoutParams menuTextLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        menuTextLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        txt.setLayoutParams(menuTextLayout);
        txt.setGravity(Gravity.CENTER);
        menuLabel.addView(txt);

        return menuItem;
    }


    /**
     * Item click action
     */
    public abstract void onClick(MenuItem menuItem);

    /**
     * Get text of item
     *
     * @return item text
     */
    public String getLabel() {
        return label;
    }
}
