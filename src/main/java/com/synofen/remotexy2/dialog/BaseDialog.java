/*
 * Builds and shows a modal dialog window in code: an optional coloured title, a body inflated from
 * a layout resource, and a row of buttons, all stacked in a scrolling column on a solid
 * background. Callers configure the title, colour and buttons first, then call show(), which does
 * all view building inside the activity's postToUi callback. Subclasses fill in the body in
 * setupDialog(), which runs after the views exist, and react to cancel in onCancelled(). The
 * dialog's width is set only when the window appears, as a percentage of the smaller screen side.
 */
package com.synofen.remotexy2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synofen.remotexy2.Layout;
import com.synofen.remotexy2.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Abstract dialog window with buttons and additional content
 */
public abstract class BaseDialog {
    /**
     * Button description
     */
    public static abstract class ButtonItem {
        /**
         * Button text
         */
        private String text = null;

        /**
         * The caption is shown on the button and also measured by show(): a caption of four
         * characters or fewer gets the short button layout.
         */
        public ButtonItem(String text) {
            this.text = text;
        }

        /**
         * Process button click
         *
         * @param dialog dialog the button belongs to
         */
        public abstract void onClick(Dialog dialog);
    }


    /**
     * Owner activity
     */
    protected BaseActivity activity;


    /**
     * These views are created anew by each show() and stay null until the first one;
     * setContentLayout() treats a null scrollView as "not shown yet".
     */
    FrameLayout root;
    ScrollView scrollView;
    LinearLayout container;
    LinearLayout bodyLayout;
    /**
     * Body content layout Id
     */
    private int contentLayoutId = 0;
    /**
     * Window width, as percent of the smaller screen side
     */
    private int widthPercent = 0;


    /**
     * Window background color
     */
    private int backgroundColor = 0xFF2A7075;
    /**
     * Title text
     */
    private String title = null;
    /**
     * Title color
     */
    private int titleColor = 0xFFFFFFFF;
    /**
     * Buttons list
     */
    private ArrayList<ButtonItem> buttons = new ArrayList<>();


    /**
     * Constructor
     *
     * @param activity           activity
     * @param contentLayoutId    body content layout ID
     * @param widthPercentageNum window width, as percent of the smaller screen side
     */
    public BaseDialog(BaseActivity activity, int contentLayoutId, int widthPercentageNum) {
        this.activity = activity;
        this.contentLayoutId = contentLayoutId;
        this.widthPercent = widthPercentageNum;
    }


    /**
     * Set custom content body layout
     *
     * @param layoutId body layout ID
     */
    public void setContentLayout(int layoutId) {
        // The id is always stored, so a later show() inflates it; if the views already exist, the
        // body is swapped right away.
        contentLayoutId = layoutId;
        if (scrollView == null) {
            return;
        } else {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View lay = inflater.inflate(layoutId, null);

            // Clearing first keeps exactly one inflated body in bodyLayout when the layout is
            // replaced.
            bodyLayout.removeAllViews();
            bodyLayout.addView(lay);
        }
    }

    /**
     * Custom setup inside dialog
     *
     * @param dialog created dialog
     */
    public abstract void setupDialog(Dialog dialog);

    /**
     * Add button
     *
     * @param button button description
     */
    public void addButton(ButtonItem button) {
        buttons.add(button);
    }

    /**
     * Set new color for dialog title
     *
     * @param color title color
     */
    public void setTitleColor(Integer color) {
        titleColor = color;
    }

    /**
     * Set dialog title text
     *
     * @param title title text
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Display dialog window
     */
    public void show() {
        // All view work is deferred to the activity's postToUi, so show() returns before the
        // dialog exists.
        activity.postToUi(new Runnable() {
            @Override
            public void run() {
                // A Dialog cannot be attached to a destroyed or finishing activity's window, so
                // the request is dropped silently in both cases.
                if (activity.isDestroyed()) {
                    return;
                }
                if (activity.isFinishing()) {
                    return;
                }

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // create dialog
                final Dialog dialog = new Dialog(activity);
                // The platform title bar is removed; the title, if any, is drawn by the inflated
                // title view below.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                //// add root layout
                root = new FrameLayout(activity);
                root.setBackgroundColor(backgroundColor);
                root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                scrollView = new ScrollView(activity);
                scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                root.addView(scrollView);

                container = new LinearLayout(activity);
                container.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                container.setOrientation(LinearLayout.VERTICAL);
                scrollView.addView(container);

                /// add title
                if (title != null) {
                    // The title row is added only when a title was set, so a null title leaves the
                    // body at the top.
                    TextView titleView = (TextView) inflater.inflate(Layout.part_dialog_title, null);
                    titleView.setText(title);
                    titleView.setTextColor(titleColor);
                    container.addView(titleView);
                }


                /// add body
                bodyLayout = new LinearLayout(activity);
                bodyLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                bodyLayout.setOrientation(LinearLayout.VERTICAL);
                container.addView(bodyLayout);

                // An id of 0 means no body layout; bodyLayout then stays empty.
                if (contentLayoutId != 0) {
                    setContentLayout(contentLayoutId);
                }

                /// add buttons
                if (buttons.size() > 0) {
                    // The button row exists only when at least one button was added.
                    LinearLayout buttonLineLay = (LinearLayout) inflater.inflate(Layout.part_dialog_line_button, null);
                    container.addView(buttonLineLay);


                    for (final ButtonItem button : buttons) {
                        LinearLayout lay;
                        // For example, "OK" (2 characters) uses the short layout and "Cancel" (6)
                        // the generic one; the Button is expected to be the first child of either
                        // layout.
                        if (button.text.length() <= 4) {
                            lay = (LinearLayout) inflater.inflate(Layout.part_dialog_button_ok, null);
                        } else {
                            lay = (LinearLayout) inflater.inflate(Layout.part_dialog_button, null);
                        }

                        Button b = (Button) lay.getChildAt(0);
                        b.setText(button.text);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click does not close the dialog by itself; a handler that
                                // wants the window closed must dismiss the passed dialog.
                                button.onClick(dialog);
                            }
                        });
                        buttonLineLay.addView(lay);
                    }
                }

                dialog.setContentView(root);
                // setupDialog() runs after setContentView(), so subclasses can find body views by
                // id through the dialog.
                setupDialog(dialog);


                // setup dialog
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                        // Example: a 1080x1920 screen with widthPercent 90 gives min = 1080 and a
                        // root width of 972 pixels.
                        int screenWidth = Math.min(dm.widthPixels, dm.heightPixels);

                        root.setLayoutParams(new FrameLayout.LayoutParams((int) (screenWidth * widthPercent / 100.0), FrameLayout.LayoutParams.MATCH_PARENT));
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Fires for cancels such as the back key; button clicks that call
                        // dismiss() do not reach here.
                        onCancelled();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Called when the dialog is cancelled
     */
    public abstract void onCancelled();
}
