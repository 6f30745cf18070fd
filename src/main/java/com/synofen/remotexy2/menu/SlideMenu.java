/*
 * Runs a drawer panel that slides in from the left over a darkening overlay, inside a FrameLayout
 * added to the screen layout. open() rebuilds the overlay and panel from the current items on
 * every call and starts the animator, which steps the panel's left margin toward the target set by
 * opened. Dragging on the overlay moves the panel directly; on release, the panel's position
 * decides whether it opens or closes. The last closing step removes the views and nulls panel and
 * overlay, which stops the animator until the next open().
 */
package com.synofen.remotexy2.menu;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synofen.remotexy2.Drawable;
import com.synofen.remotexy2.ui.ScreenLayout;

import java.util.ArrayList;

/**
 * Slide-menu class.
 * <p/>
 * Displays at the left side of the screen
 */
public class SlideMenu {
    /**
     * Panel animation class
     */
    private class SlideAnimator implements Runnable {
        /**
         * Each run moves offset one step toward 0 (open) or -panelWidth (closed) and reschedules
         * itself until the target is reached.
         */
        @Override
        public void run() {
            if (panel == null) {
                return;
            }
            updatePanelLayout();

            if (opened) {
                if (offset < 0) {
                    // A step is a tenth of the panel width, so a full slide takes about 10 steps
                    // of 30 ms.
                    offset += panelWidth / 10.0;
                    if (offset > 0) {
                        offset = 0;
                    }
                } else {
                    return;
                }
            } else {
                if (offset > -panelWidth) {
                    offset -= panelWidth / 10.0;
                    if (offset < -panelWidth) {
                        offset = -panelWidth;
                    }
                } else {
                    // When fully closed, the views are removed and nulled, which ends the
                    // animation and makes the null check above stop later runs.
                    root.removeAllViews();
                    panel = null;
                    overlay = null;
                    return;
                }
            }

            // The next step is posted on the handler created with this object, 30 ms later.
            handler.postDelayed(animator, 30);
        }
    }


    private Context context;

    /**
     * Menu items
     */
    private ArrayList<MenuItem> items = new ArrayList<MenuItem>();
    /**
     * Root layout
     */
    private FrameLayout root = null;
    /**
     * Back overlay
     */
    LinearLayout overlay = null;
    /**
     * Menu panel
     */
    LinearLayout panel = null;
    /**
     * Panel offset
     */
    double offset = 0.0;
    /**
     * Panel width
     */
    double panelWidth = 0.0;

    /**
     * Initial panel offset
     */
    double startOffset;
    /**
     * Start touch X coordinate
     */
    float touchStartX;
    /**
     * Panel is opened
     */
    private boolean opened = false;

    /**
     * Handler for making delays
     */
    Handler handler = new Handler();
    /**
     * Animator
     */
    SlideAnimator animator = new SlideAnimator();


    /**
     * Constructor.
     * Creates menu layout and adds it to root layout of application main screen.
     *
     * @param context      app context
     * @param screenLayout main screen layout
     */
    public SlideMenu(Context context, ScreenLayout screenLayout) {
        this.context = context;

        root = new FrameLayout(context);
        // The root frame is given to the screen layout once; open() only swaps its children.
        screenLayout.addPanel(root);
    }


    /**
     * Close menu panel
     */
    public void close() {
        opened = false;
        // The first step runs at once; it does nothing if no panel exists.
        animator.run();
    }


    /**
     * Add item to menu list
     *
     * @param item new item
     */
    public void addItem(MenuItem item) {
        items.add(item);
    }


    /**
     * Is menu opened
     *
     * @return true - opened
     */
    public boolean isOpen() {
        return opened;
    }


    /**
     * Update panel layout
     */
    public void updatePanelLayout() {
        // The left margin equals offset, so 0 shows the whole panel and -panelWidth hides it
        // off-screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) panelWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins((int) offset, 0, 0, 0);
        panel.setLayoutParams(params);
        // Overlay alpha is (offset / panelWidth + 1) * 128 in the top byte of a black colour: 128
        // when open, 64 at half, 0 when hidden.
        overlay.setBackgroundColor((((int) ((offset / panelWidth + 1.0) * 128)) << 24));
    }


    /**
     * Open menu panel
     */
    public void open() {
        opened = true;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        int width = dm.widthPixels;

        // The panel is 80% of the screen width, capped at 300 units; width 1080 at density 3.0
        // gives min(864, 900) = 864 px.
        panelWidth = Math.min(width * 0.8, density * 300);


        /// root overlay
        overlay = new LinearLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // The result of the base handler is ignored; the overlay always claims the gesture
                // by returning true below.
                super.onTouchEvent(event);

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        // The panel follows the finger by the horizontal drag distance from its
                        // start offset, clamped to [-panelWidth, 0].
                        offset = event.getX(0) - touchStartX + startOffset;
                        if (offset > 0) {
                            offset = 0;
                        }
                        if (offset < -panelWidth) {
                            offset = -panelWidth;
                        }
                        updatePanelLayout();
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_DOWN:
                        // Only the first pointer starts a drag; cancelling the animator lets the
                        // finger take over a panel that is still moving.
                        if (event.getActionIndex() == 0) {
                            touchStartX = event.getX(0);
                            startOffset = offset;
                            handler.removeCallbacks(animator);
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        offset = event.getX(0) - touchStartX + startOffset;
                        if (offset > 0) {
                            offset = 0;
                        }
                        if (offset < -panelWidth) {
                            offset = -panelWidth;
                        }

                        // With panelWidth 800, ending at -250 (beyond -200) closes the panel,
                        // while -150 reopens it; a tap with no movement leaves offset at 0, so the
                        // menu stays open.
                        if (offset < -panelWidth / 4) {
                            opened = false;
                        } else {
                            opened = true;
                        }
                        animator.run();
                        break;
                }

                return true;
            }
        };
        overlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(0x80000000);


        /// menu panel
        offset = -panelWidth;

        panel = new LinearLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // The panel never consumes touches, so drags that start on it fall through to the
                // overlay beneath and can slide it.
                return false;
            }
        };

        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.LEFT);
        panel.setBackgroundColor(0xFFFFFFFF);
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The slide-in starts from -panelWidth; the panel is added to root later in this method,
        // before the next step is posted.
        animator.run();


        // The header consumes all touches, so drags starting on it do not reach the overlay.
        LinearLayout header = new LinearLayout(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                /// block touch handler on buttons
                return true;
            }
        };

        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        header.setOrientation(LinearLayout.VERTICAL);
        header.setBackgroundColor(0xFF014051);

        ImageView logoImage = new ImageView(context);
        logoImage.setImageResource(Drawable.img_logo_v2);
        RelativeLayout.LayoutParams logoLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (60 * density));
        logoLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        logoImage.setLayoutParams(logoLayout);
        logoImage.setPadding((int) (10 * density), (int) (15 * density), (int) (10 * density), (int) (0 * density));
        header.addView(logoImage);

        TextView versionText = new TextView(context);
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * density);
        versionText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        versionText.setTextColor(0xFFF1C40F);
        // The left padding pushes the version text to the last 80 units of the panel width.
        versionText.setPadding((int) (panelWidth - 80 * density), 0, 0, (int) (5 * density));


        String versionName = "";
        // If the package lookup fails, versionName stays empty and the label reads "Ver. ".
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            /// do nothing
        }

        versionText.setText("Ver. " + versionName);
        header.addView(versionText);

        panel.addView(header);


        ScrollView scrollLayout = new ScrollView(context);
        panel.addView(scrollLayout);

        LinearLayout menuList = new LinearLayout(context);
        menuList.setOrientation(LinearLayout.VERTICAL);
        menuList.setGravity(Gravity.LEFT);
        menuList.setBackgroundColor(0xFFFFFFFF);
        menuList.setPadding(0, (int) (6 * density), 0, (int) (6 * density));
        scrollLayout.addView(menuList);

        for (final MenuItem  item: items) {
            LinearLayout menuItem = item.createView(context, density);
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled items are ignored; otherwise the menu starts closing before the
                    // item's action runs.
                    if (item.disabled) return;
                    close();
                    item.onClick(item);
                }
            });
            menuList.addView(menuItem);
        }


        // The overlay is added first so the panel draws above it.
        root.removeAllViews();
        root.addView(overlay);
        root.addView(panel);
    }

}
