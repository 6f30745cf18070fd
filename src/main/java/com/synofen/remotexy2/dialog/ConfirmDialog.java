package com.synofen.remotexy2.dialog;

import com.synofen.remotexy2.ResourceIds;
import com.synofen.remotexy2.ui.BaseActivity;

/**
 * Dialog box with button "Ok" and "Cancel".
 */
public abstract class ConfirmDialog extends MessageDialog {

    private static int confirmColor = 0xFFFFFEAB;

    /**
     * Constructor
     *
     * @param activity    activity
     * @param title       dialog title
     * @param message     dialog message text
     * @param confirmText text "Ok" button
     */
    public ConfirmDialog(BaseActivity activity, String title, String message, String confirmText) {
        super(activity, title, message);
        // Buttons are added here, so "Ok" always comes before "Cancel". Any addButton() call on
        // the instance appends after them.
        addOkButton(confirmText);
        addCancelButton(activity.getString(ResourceIds.cancel));

        // Set after super() so that the confirm colour is the title colour used.
        setTitleColor(confirmColor);
    }

    /**
     * Constructor
     *
     * @param activity    activity
     * @param title       dialog title
     * @param message     dialog message text
     * @param confirmText text "Ok" button
     * @param cancelText  text "cancel" button
     */
    public ConfirmDialog(BaseActivity activity, String title, String message, String confirmText, String cancelText) {
        super(activity, title, message);
        addOkButton(confirmText);
        addCancelButton(cancelText);

        setTitleColor(confirmColor);
    }


    /**
     * Cancel action
     */
    @Override
    public void onDismissed() {
        // Reached from both the Cancel button and cancelling the window (back key or outside
        // touch).
        onCancelAction();
    }

    /**
     * Cancelled action
     */

    public void onCancelAction() {

    }

    /**
     * Confirm action
     */

    @Override
    public void onConfirm() {
        onConfirmAction();
    }


    /**
     * Called after the dialog has been dismissed by the confirm button.
     */
    public abstract void onConfirmAction();

}
