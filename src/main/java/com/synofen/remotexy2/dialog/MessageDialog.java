package com.synofen.remotexy2.dialog;

import android.app.Dialog;
import android.widget.TextView;

import com.synofen.remotexy2.Layout;
import com.synofen.remotexy2.ResourceIds;
import com.synofen.remotexy2.ViewId;
import com.synofen.remotexy2.ui.BaseActivity;

/**
 * Dialog window displaying a message
 */
public abstract class MessageDialog extends BaseDialog {
    /**
     * Title colors for error, message and notification dialogs
     */
    public static int errorColor = 0xFFFEC3C3;
    /**
     * Public and mutable. A change only affects dialogs created afterwards by the showX() helpers.
     */
    public static int messageColor = 0xFFB3BAFF;
    public static int notificationColor = 0xFFB3BAFF;


    /**
     * Message inner text
     */
    private String message;


    /**
     * Constructor
     *
     * @param activity activity
     * @param title    dialog title
     * @param message  dialog message
     */
    public MessageDialog(BaseActivity activity, String title, String message) {
        // 90 sets the window width to 90% of the smaller screen side.
        super(activity, Layout.dialog_message, 90);
        setTitle(title);
        this.message = message;
    }


    /**
     * Show error message dialog
     *
     * @param activity owner activity
     * @param message  message text
     */
    public static void showError(BaseActivity activity, String message) {
        // Anonymous subclass with an empty onConfirm(), so "Ok" only closes the dialog.
        MessageDialog dlg = new MessageDialog(activity, activity.getString(ResourceIds.error), message) {
            @Override
            public void onConfirm() {
                // do nothing
            }
        };
        dlg.setTitleColor(errorColor);
        dlg.addDefaultOkButton();
        dlg.show();
    }


    /**
     * Show generic message dialog
     *
     * @param activity owner activity
     * @param title    dialog title
     * @param message  message text
     */
    public static void showMessage(BaseActivity activity, String title, String message) {
        MessageDialog dlg = new MessageDialog(activity, title, message) {
            @Override
            public void onConfirm() {
                // do nothing
            }
        };
        dlg.setTitleColor(messageColor);
        dlg.addDefaultOkButton();
        dlg.show();
    }

    /**
     * Show notification dialog
     *
     * @param activity owner activity
     * @param message  message text
     */
    public static void showNotification(BaseActivity activity, String message) {
        MessageDialog dlg = new MessageDialog(activity, activity.getString(ResourceIds.notification), message) {
            @Override
            public void onConfirm() {
                // do nothing
            }
        };
        dlg.setTitleColor(notificationColor);
        dlg.addDefaultOkButton();
        dlg.show();
    }


    /**
     * Call onDismissed() when the dialog is cancelled
     */
    @Override
    public void onCancelled() {
        // Cancelling the window (back key or outside touch) ends in the same onDismissed() as the
        // Cancel button, so subclasses handle both in one place.
        onDismissed();
    }

    /**
     * Set dialog message
     *
     * @param dialog created dialog
     */
    @Override
    public void setupDialog(Dialog dialog) {
        // The view comes from Layout.dialog_message, which BaseDialog inflates before
        // setupDialog(). That layout must contain this id.
        TextView m = dialog.findViewById(ViewId.dialog_message_message);
        m.setText(message);
    }


    /**
     * Add "Cancel" button
     *
     * @param text caption
     */
    public void addCancelButton(String text) {
        addButton(new ButtonItem(text) {
            @Override
            public void onClick(Dialog dialog) {
                // Dismiss first, then call back. dismiss() does not trigger the cancel listener,
                // so onDismissed() runs once per click.
                dialog.dismiss();
                onDismissed();
            }
        });
    }

    /**
     * Default does nothing. Called both by the Cancel button and by cancelling the window.
     */
    public void onDismissed() {
    }

    /**
     * Add "Ok" button
     *
     * @param text caption
     */
    public void addOkButton(String text) {
        addButton(new ButtonItem(text) {
            @Override
            public void onClick(Dialog dialog) {
                // The dialog is closed before onConfirm() runs.
                dialog.dismiss();
                onConfirm();
            }
        });
    }


    /**
     * Confirmation generated on press "Ok"
     */
    public abstract void onConfirm();


    /**
     * Add "Cancel" button with default caption
     */
    public void addDefaultCancelButton() {
        addCancelButton(activity.getString(ResourceIds.cancel));
    }

    /**
     * Add "Ok" button with default caption
     */
    public void addDefaultOkButton() {
        addOkButton(activity.getString(ResourceIds.ok));
    }
}
