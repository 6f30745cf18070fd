/*
 * Builds a settings screen as a vertical list of rows inside a ScreenLayout, where each nested Row
 * type creates its own views and reports edits through a callback the row's subclass overrides. A
 * caller creates rows and passes each to addRow, which copies the dialog's density and context
 * into the row, calls build, and appends the row's root view to one shared vertical layout.
 * Row.build creates a RelativeLayout container inside a vertical root, and LabeledRow places a
 * title and optional subtitle between optional left and right views that subclasses assign before
 * calling up to it. Value-editing rows open an AlertDialog or a picker on tap, update their own
 * fields and text, then call their callback, whose base body throws, so such rows must be
 * subclassed. Side views get ids from static counters shared by every row so RelativeLayout rules
 * can refer to them.
 */
package com.synofen.remotexy2.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synofen.remotexy2.Drawable;
import com.synofen.remotexy2.ResourceIds;
import com.synofen.remotexy2.q.ColorPickerDialog;
import com.synofen.remotexy2.q.IconPickerDialog;
import com.synofen.remotexy2.r.BitmapLoader;
import com.synofen.remotexy2.r.SoundEntry;
import com.synofen.remotexy2.r.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds one content layout for all rows, created lazily on the first addRow so that the scroll and
 * background settings made before then take effect.
 */
public class SettingsDialog extends ScreenLayout {

    // Row types:
    //   LabeledRow - row with text
    //   ToggleRow - row with text and check box
    //   ActionRow - row with text and action
    //   IconRow - row with text and image which can be pressed at the right side
    //   LeftImageRow - IconRow with an image at the left side
    //   GroupRow - row with text and children rows (can be expanded or collapsed)
    //   ListRow - view with ListView
    //   ButtonRow - row with button
    //   PlayRow - row with text and a pressable play image at the right side
    //   ColorRow - row with text and color field
    //   ImageRow - row with text and image
    //   NumberRow - row with text and number
    //   NumberCheckRow - row with text and number and check box
    //   TextRow - row with text and editable text
    //   ChoiceRow - row with text and single choice list

    static int firstId = 1001;
    /**
     * Together with firstId above, these static counters are shared by every dialog and row in the
     * process; firstId numbers left-side images and nextId numbers right-side views, and each
     * build takes a fresh value so the title column's RIGHT_OF and LEFT_OF rules can find its
     * neighbour by id.
     */
    static int nextId = 2002;

    /**
     * Handed to every row in copyFrom; set from the constructor through buildLayout.
     */
    Context context;
    /**
     * Stays null until the first addRow, which creates it, installs it with setView and reuses it
     * afterwards, including after clear.
     */
    LinearLayout layout = null;

    // properties
    int backgroundColor = 0xFFFFFFFF;
    /**
     * Read, together with backgroundColor above, only when the first row is added: addRow passes
     * the color to addScrollPanel only when scroll is true, so both must be set before that first
     * call.
     */
    boolean scroll = true;

    /**
     * Only stores the context; no views are created until rows are added.
     */
    public SettingsDialog(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        this.context = context;
    }

    /**
     * Order matters: copyFrom must run before build, since build sizes every view from scale,
     * which is 0 until copied, and needs context to create views. After build, the row's root is
     * whatever the row left there, which for GroupRow is a wrapper holding its header and
     * children.
     */
    public void addRow(Row row) {
        if (layout == null) {
            // The scroll panel is added at most once, because this block only runs while layout is
            // null.
            if (scroll) addScrollPanel(backgroundColor);
            layout = new LinearLayout(context);
            layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(0, 0, 0, 0);
            setView(layout);
        }
        row.copyFrom(this);
        row.build();
        layout.addView(row.root);
    }

    /**
     * Removes the rows but keeps layout, so later addRow calls append to the same view without
     * adding another scroll panel.
     */
    public void clear() {
        if (layout != null) layout.removeAllViews();
    }

    /**
     * Has an effect only if called before the first addRow, since the scroll choice is read only
     * when the layout is created.
     */
    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    // Row
    // Base class (root)
    public static class Row {
        /**
         * Multiplier for every pixel size in the row, copied from the dialog's density; a row
         * built before copyFrom would get zero-sized padding and text.
         */
        float scale = 0;
        public Context context = null;
        /**
         * Created in build; subclasses add their views to it, and clickable rows put the press
         * style and click listener on it.
         */
        RelativeLayout container = null;
        /**
         * Outer vertical view that the dialog adds; holds container and, unless lastRow is set, a
         * divider line below it.
         */
        LinearLayout root = null;
        /**
         * When true, build leaves out the divider; it must be set before build runs, as ButtonRow
         * does.
         */
        boolean lastRow = false;
        int backgroundColor = 0xFFFFFFFF;
        /**
         * Extra left padding for the container, added to 4 before multiplying by scale.
         */
        int indent = 0;

        /**
         * On Honeycomb and later the builder's context carries the Holo light theme chosen in
         * createDialogBuilder, so the field is styled like the dialog; older versions fall back to
         * the row's context.
         */
        public EditText createEditText(AlertDialog.Builder builder) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new EditText(builder.getContext()) : new EditText(context);
        }

        /**
         * Subclasses must call this before touching container or root, since both are created
         * here. The container's padding is (4 + indent) * scale on the left, 4 * scale on the
         * right and 2 * scale on top and bottom, so with scale 2 and indent 3 it is 14, 4, 2 and 2
         * pixels.
         */
        void build() {
            container = new RelativeLayout(context);
            container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            container.setPadding((int) ((4 + indent) * scale), (int) (0 * scale + 2 * scale), (int) (0 * scale + 4 * scale), (int) (0 * scale + 2 * scale));
            container.setGravity(Gravity.CENTER_VERTICAL);

            root = new LinearLayout(context);
            root.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            root.setOrientation(LinearLayout.VERTICAL);
            // Root adds 8 * scale on each side, so the horizontal inset is the root's padding plus
            // the container's.
            root.setPadding((int) (0 * scale + 8 * scale), 0, (int) (0 * scale + 8 * scale), 0);
            root.setBackgroundColor(backgroundColor);
            root.addView(container);

            if (!lastRow) {
                LinearLayout line = new LinearLayout(context);
                // The height is a raw 1 pixel, not multiplied by scale, so the divider stays one
                // pixel thick on any density.
                line.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundColor(0xFF014051);
                root.addView(line);
            }
        }

        /**
         * On Jelly Bean and later a selector drawable gives the pressed look; before that the
         * touch listener repaints the view by hand on down, up and cancel. The listener returns
         * false so the event still reaches the view's own click handling.
         */
        public void setPressStyle(final View v) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                v.setBackground(context.getResources().getDrawable(Drawable.selector_row));
            } else {
                v.setBackgroundColor(0xFFFFFFFF);
                v.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent me) {
                        switch (me.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                v.setBackgroundColor(0xFF93C9D8);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                v.setBackgroundColor(0xFFFFFFFF);
                                break;
                        }
                        return false;
                    }
                });
            }
        }

        /**
         * Only scale and context are taken; GroupRow overrides this to pass them on to its
         * children as well.
         */
        void copyFrom(SettingsDialog dialog) {
            scale = dialog.density;
            context = dialog.context;
        }

        /**
         * Returns an unbuilt builder; callers set the title, view and buttons, then create and
         * show it.
         */
        public AlertDialog.Builder createDialogBuilder() {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
            else
                builder = new AlertDialog.Builder(context);
            return builder;
        }

        /**
         * Puts the press style on the container, the whole row area, which is also where clickable
         * rows attach their listeners.
         */
        public void applyPressStyle() {
            setPressStyle(container);
        }
    }

    // LabeledRow
    public static class LabeledRow extends Row {
        /**
         * Vertical column with the title and subtitle, placed in the container between the side
         * views.
         */
        LinearLayout row = null;
        /**
         * Optional side views that subclasses assign before calling build here; each needs an id,
         * since the column is positioned against it with RIGHT_OF or LEFT_OF.
         */
        View leftView = null, rightView = null;
        String title = null;
        /**
         * A null subtitle means no subtitle view is created and subtitleView stays null.
         */
        String subtitle = null;
        TextView subtitleView = null;

        public LabeledRow(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        @Override
        void build() {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding((int) (0 * scale + 8 * scale), 0, (int) (0 * scale + 8 * scale), 0);

            TextView titleText = new TextView(context);
            titleText.setText(title);
            // Title text is 20 * scale pixels, on one line, with marquee truncation when it is too
            // long.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleText.setSingleLine(true);
            titleText.setTextColor(0xFF101010);
            row.addView(titleText);

            if (subtitle != null) {
                subtitleView = new TextView(context);
                subtitleView.setText(subtitle);
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * scale);
                subtitleView.setTextColor(0xFF606060);
                row.addView(subtitleView);
            }
            // Row.build creates container and root; the side views and the column can only be
            // added after it returns.
            super.build();

            // One params object holds every rule for the column: centered vertically, and bounded
            // on each side either by the side view or by the parent edge. For example, a row with
            // only a right view gets ALIGN_PARENT_LEFT and LEFT_OF that view, so the column ends
            // where the view begins.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            if (leftView != null) {
                params.addRule(RelativeLayout.RIGHT_OF, leftView.getId());
                container.addView(leftView);
            } else
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            container.addView(row);

            if (rightView != null) {
                params.addRule(RelativeLayout.LEFT_OF, rightView.getId());
                container.addView(rightView);
            } else
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            row.setLayoutParams(params);
        }

        /**
         * Needs a subtitle passed at construction, since otherwise subtitleView was never created.
         */
        public void setSubtitle(String value) {
            subtitleView.setText(value);
        }
    }

    // IconRow
    public static class IconRow extends LabeledRow {
        /**
         * Resource for the right-side icon, decoded in build, so a change must come before build.
         */
        int iconRes = Drawable.go3x;

        public IconRow(String title, String subtitle) {
            super(title, subtitle);
        }

        @Override
        void build() {
            // The icon is assigned as rightView before LabeledRow.build runs, which is what lets
            // the title column stop at its left edge.
            ImageView imageView = new ImageView(context);
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), iconRes);
            imageView.setImageBitmap(bmp);
            // Fixed at 30 by 30 scaled pixels; CENTER_CROP fills that square without distortion.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (30 * scale), (int) (30 * scale));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setId(nextId++);
            rightView = imageView;

            super.build();
            // The click handler sits on the whole container, so a tap anywhere in the row, not
            // only on the icon, calls onIconClick.
            applyPressStyle();
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIconClick();
                }
            });
        }

        /**
         * The base body throws a NullPointerException, so any IconRow that can be tapped must
         * override this.
         */
        public void onIconClick() {
            throw null;
        }
    }

    // LeftImageRow
    public static class LeftImageRow extends IconRow {
        /**
         * Image resource for the left side, loaded through BitmapLoader when the row is built.
         */
        int resId = 0;

        public LeftImageRow(String title, String subtitle, int resId) {
            super(title, subtitle);
            this.resId = resId;
        }

        @Override
        void build() {
            Bitmap bitmap = BitmapLoader.loadBitmap(resId, 0, context);
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(bitmap);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) (38 * scale), (int) (38 * scale));
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Left views take ids from firstId rather than nextId; the column's RIGHT_OF rule
            // looks up this id.
            imageView.setId(firstId++);
            leftView = imageView;
            // IconRow.build then adds the right icon and LabeledRow.build places both side views,
            // so this row shows images on both sides.
            super.build();
        }
    }

    // ToggleRow
    public static class ToggleRow extends LabeledRow {
        CheckBox checkBox = null;
        /**
         * Current state; starts from the constructor and follows the box after each change.
         */
        boolean checked;

        public ToggleRow(String title, String subtitle, boolean checked) {
            super(title, subtitle);
            this.checked = checked;
        }

        @Override
        void build() {
            checkBox = new CheckBox(context);
            // The box is set before the listener is attached below, so building does not call
            // onToggled.
            checkBox.setChecked(checked);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            checkBox.setLayoutParams(params);
            checkBox.setId(nextId++);
            rightView = checkBox;

            super.build();
            // Attached after LabeledRow.build; checked is updated first so an override of
            // onToggled also sees the new state in the field.
            checkBox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            checked = isChecked;
                            onToggled(checked);
                        }
                    });
        }

        /**
         * Called on every change of the box; the base body throws, so a ToggleRow must override
         * it.
         */
        public void onToggled(boolean checked) {
            throw null;
        }
    }

    // NumberCheckRow
    public static class NumberCheckRow extends LabeledRow {
        CheckBox checkBox = null;
        /**
         * Last positive number entered; a value of 0 or less at construction makes the box start
         * unchecked.
         */
        int value;

        public NumberCheckRow(String title, int value) {
            // An empty subtitle rather than null makes LabeledRow create subtitleView, which
            // updateLabel writes into.
            super(title, "");
            this.value = value;
        }

        /**
         * Shows the number when the box is checked and the disable string otherwise; subtitleView
         * exists only after build, so this is never called earlier.
         */
        private void updateLabel() {
            if (checkBox.isChecked()) {
                subtitleView.setText(String.valueOf(value));
            } else {
                subtitleView.setText(context.getString(ResourceIds.disable));
            }
        }

        @Override
        void build() {
            checkBox = new CheckBox(context);
            // No listener is attached yet, so setting the initial state does not report a change.
            checkBox.setChecked(value > 0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            checkBox.setLayoutParams(params);
            checkBox.setId(nextId++);
            rightView = checkBox;

            // Checking reports value, first raising it to 1 if it was 0 or below; unchecking
            // reports 0 but keeps value, so checking again restores it. For example, with value 5,
            // unchecking reports 0 and checking again reports 5.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    int newValue = 0;
                    if (isChecked) {
                        if (value < 1) value = 1;
                        newValue = value;
                    }
                    onValueChanged(newValue);
                    updateLabel();
                }
            });

            super.build();

            // Runs after LabeledRow.build, which creates subtitleView, to show the initial number
            // or the disable text.
            updateLabel();

            applyPressStyle();

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert = createDialogBuilder();

                    alert.setTitle(title);

                    final EditText input = createEditText(alert);
                    // Makes the edit field start at 1 or more, even when the row is disabled.
                    if (value < 1) value = 1;
                    input.setText(String.valueOf(value));
                    input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                    alert.setView(input);

                    alert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // This local shadows the field; an unparsable entry leaves it
                                    // at 0, and only positive numbers are accepted, so entering 0
                                    // or text closes the dialog with nothing changed.
                                    int value = 0;

                                    try {
                                        value = Integer.parseInt(input.getText()
                                                .toString());
                                    } catch (NumberFormatException e) {
                                        // Nothing
                                    }
                                    // A positive entry is stored and shown, and the box is
                                    // checked, so editing the number also enables the row.
                                    if (value > 0) {
                                        NumberCheckRow.this.value = value;
                                        updateLabel();
                                        checkBox.setChecked(true);
                                        onValueChanged(NumberCheckRow.this.value);
                                    }
                                }
                            });

                    alert.setNegativeButton(context.getString(ResourceIds.cancel),
                            null);

                    alert.create();
                    alert.show();
                    // Focus and cursor are set after show, once the dialog's views exist; the
                    // cursor goes to the start of the text.
                    input.requestFocus();
                    input.setSelection(0);
                }
            });
        }

        /**
         * Receives the new number, or 0 when disabled; the base body throws, so it must be
         * overridden.
         */
        public void onValueChanged(int value) {
            throw null;
        }
    }

    // NumberRow
    public static class NumberRow extends LabeledRow {

        /**
         * The number is kept only as the subtitle text, which the edit dialog reads back as its
         * starting value.
         */
        public NumberRow(String title, int value) {
            super(title, String.valueOf(value));
        }

        @Override
        void build() {
            super.build();
            applyPressStyle();
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert = createDialogBuilder();
                    alert.setTitle(title);

                    final EditText input = createEditText(alert);
                    input.setText(subtitle);
                    // The signed flag allows negative entries as well as positive ones.
                    input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                            | android.text.InputType.TYPE_NUMBER_FLAG_SIGNED);
                    alert.setView(input);
                    alert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Text that cannot be parsed, such as an empty field or a
                                    // number beyond int range, becomes 0 and is then checked by
                                    // isValid like any other entry.
                                    int value;
                                    try {
                                        value = Integer.parseInt(input.getText()
                                                .toString());
                                    } catch (NumberFormatException e) {
                                        value = 0;
                                    }
                                    // Valid values replace the subtitle and are reported; invalid
                                    // ones leave the row unchanged and open a separate error
                                    // dialog with the out-of-range message.
                                    if (isValid(value)) {
                                        subtitle = String.valueOf(value);
                                        subtitleView.setText(subtitle);
                                        onValueChanged(value);
                                    } else { // incorrect value
                                        AlertDialog.Builder builderError = createDialogBuilder();
                                        builderError.setTitle(context.getString(ResourceIds.error));
                                        builderError.setMessage(context.getString(ResourceIds.out_range));
                                        builderError.setPositiveButton("OK", null);
                                        builderError.create();
                                        builderError.show();
                                    }
                                }
                            });
                    alert.setNegativeButton(context.getString(ResourceIds.cancel),
                            null);
                    alert.create();
                    alert.show();

                    input.requestFocus();
                    input.setSelection(0);
                }
            });
        }

        /**
         * Accepts every value unless overridden; a subclass can narrow it, for example returning
         * value >= 0 so that -3 shows the error dialog.
         */
        public boolean isValid(int value) {
            return true;
        }

        /**
         * Called only with values isValid accepted; the base body throws, so it must be
         * overridden.
         */
        public void onValueChanged(int value) {
            throw null;
        }
    }

    /**
     * Header row whose tap shows or hides its child rows; it reuses ActionRow's container click
     * and overrides onAction to toggle.
     */
    public static class GroupRow extends ActionRow {
        /**
         * Children must be added with addChild before the group is passed to addRow, since they
         * are copied and built only once, at that point.
         */
        ArrayList<Row> children = new ArrayList<Row>();
        ImageView arrow;
        boolean expanded; // show children rows
        LinearLayout childContainer; // container for children rows

        public GroupRow(String title, String subtitle, boolean expanded) {
            super(title, subtitle);
            this.expanded = expanded;
        }

        @Override
        void build() {
            // Set before Row.build, which applies backgroundColor to the header's root.
            backgroundColor = 0xFFBAD8E0;

            arrow = new ImageView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (30 * scale), (int) (30 * scale));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            arrow.setLayoutParams(params);
            arrow.setScaleType(ImageView.ScaleType.CENTER_CROP);
            arrow.setId(nextId++);
            // The arrow is the right view so the title column stops at it; refreshArrow chooses
            // its image.
            rightView = arrow;
            super.build();

            childContainer = new LinearLayout(context);
            childContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            childContainer.setOrientation(LinearLayout.VERTICAL);
            // Children are inset 8 * scale further right than the header.
            childContainer.setPadding((int) (0 * scale + 8 * scale), 0, 0, 0);
            // Each child already has scale and context from copyFrom, which addRow runs on the
            // group before this build.
            for (int i = 0; i < children.size(); ++i) {
                children.get(i).build();
                childContainer.addView(children.get(i).root);
            }

            // Wraps the header root and the child container in one vertical view and makes it the
            // new root, so the dialog adds the header and its children together.
            LinearLayout layout = new LinearLayout(context);
            layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(0xFFE0E0E0);
            layout.addView(root);
            layout.addView(childContainer);
            root = layout;
            // Uses childContainer and arrow, so refreshArrow can only run after build.
            refreshArrow();
        }

        public void addChild(Row row) {
            children.add(row);
        }

        /**
         * Passes scale and context to every child, and through nested groups to their children,
         * before build needs them.
         */
        @Override
        void copyFrom(SettingsDialog dialog) {
            super.copyFrom(dialog);

            for (int i = 0; i < children.size(); ++i) {
                children.get(i).copyFrom(dialog);
            }
        }

        /**
         * Told the new expanded state before the view is refreshed; the base body throws, so it
         * must be overridden.
         */
        public void onExpandedChanged(boolean expanded) {
            throw null;
        }

        @Override
        public void onAction() {
            // The flag flips, the callback hears it, then refreshArrow shows or hides the children
            // to match. For example, a collapsed group tapped once becomes expanded, reports true
            // and shows its children with the down arrow.
            expanded = !expanded;
            onExpandedChanged(expanded);
            refreshArrow();
        }

        /**
         * GONE rather than INVISIBLE, so collapsed children take no space; the arrow uses the down
         * image when expanded and the plain right image when collapsed.
         */
        void refreshArrow() {
            if (expanded) {
                childContainer.setVisibility(View.VISIBLE);
                arrow.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), Drawable.godown3x));
            } else {
                childContainer.setVisibility(View.GONE);
                arrow.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), Drawable.go3x));
            }
        }
    }

    // ActionRow
    public static class ActionRow extends LabeledRow {

        public ActionRow(String title, String subtitle) {
            super(title, subtitle);
        }

        @Override
        void build() {
            // The whole row is the click target; every tap calls onAction.
            super.build();
            applyPressStyle();
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAction();
                }
            });
        }

        /**
         * The base body throws, so a tappable ActionRow must override this; GroupRow does so.
         */
        public void onAction() {
            throw null;
        }
    }

    // ChoiceRow
    public static class ChoiceRow extends LabeledRow {
        /**
         * Maps each choice key to the text shown; selected holds a key, not a list position.
         */
        HashMap<Integer, String> choices;
        int selected;

        public ChoiceRow(String title, HashMap<Integer, String> choices, int selected) {
            // The subtitle starts as the text stored under the selected key.
            super(title, choices.get(selected));
            this.choices = choices;
            this.selected = selected;
        }

        @Override
        void build() {
            super.build();

            applyPressStyle();
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder alert = createDialogBuilder();
                    alert.setTitle(title);
                    // fill the choice list
                    String items[] = new String[choices.size()];
                    // The entry set is captured once so the item list and the click handler walk
                    // the same HashMap in the same order, which is what lets a list position be
                    // turned back into a key.
                    final Set<Map.Entry<Integer, String>> entries = choices.entrySet();
                    int index = 0;
                    // Stays -1 when selected matches no key, and the list then opens with nothing
                    // checked.
                    int checked = -1; // current index for selected
                    for (Map.Entry<Integer, String> entry : entries) {
                        items[index] = entry.getValue();
                        // The Integer key is unboxed for the comparison with the int.
                        if (entry.getKey() == selected)
                            checked = index;
                        ++index;
                    }

                    alert.setSingleChoiceItems(items, checked,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int selItem) {
                                    // Walks the entries again up to the tapped position: with
                                    // items shown in the order A, B, C, tapping position 1 takes
                                    // B's key and text.
                                    int index = 0;
                                    for (Map.Entry<Integer, String> entry : entries) {
                                        if (index == selItem) {
                                            selected = entry.getKey();
                                            subtitle = entry.getValue();
                                            subtitleView.setText(subtitle);
                                            onSelected(selected);
                                            // Dismisses right away, so one tap both selects and
                                            // closes.
                                            dialog.dismiss();
                                            break;
                                        }
                                        ++index;
                                    }
                                }
                            });

                    alert.setNegativeButton(context.getString(ResourceIds.cancel),
                            null);

                    alert.create();
                    alert.show();
                }
            });
        }

        public void onSelected(int value) {
            throw null;
        }
    }

    // TextRow
    public static class TextRow extends LabeledRow {
        /**
         * When true, the edit dialog hides a non-empty current value behind asterisks instead of
         * showing it.
         */
        boolean masked = false;

        public TextRow(String title, String subtitle) {
            super(title, subtitle);
        }

        @Override
        void build() {
            super.build();
            applyPressStyle();
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog.Builder alert = createDialogBuilder();
                    alert.setTitle(title);

                    final EditText input = createEditText(alert);
                    // With masked set, an empty subtitle gives an empty field and anything else
                    // shows eight asterisks; otherwise the field shows the current text.
                    if (masked) {
                        if (!subtitle.equals(""))
                            input.setText("********");
                    } else
                        input.setText(subtitle);
                    alert.setView(input);
                    alert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Whatever is in the field is stored and reported, except
                                    // the asterisk placeholder if it was left unedited.
                                    if (masked && !subtitle.equals("") && input.getText().toString().equals("********"))
                                        return;
                                    subtitle = input.getText().toString();
                                    subtitleView.setText(subtitle);
                                    onTextChanged(subtitle);
                                }
                            });

                    alert.setNegativeButton(context.getString(ResourceIds.cancel),
                            null);

                    alert.create();
                    alert.show();
                    input.requestFocus();
                    input.setSelection(0);
                }
            });
        }

        /**
         * Receives the saved text; the base body throws, so it must be overridden.
         */
        public void onTextChanged(String value) {
            throw null;
        }
    }

    // PlayRow
    public static class PlayRow extends LabeledRow {
        /**
         * May be null, in which case tapping the play image does nothing.
         */
        SoundPlayer listener;
        ImageView playView;
        /**
         * Passed to playEntry, with the constant 1, when the play image is tapped.
         */
        SoundEntry item;
        int index;

        public PlayRow(String title, String subtitle, SoundPlayer listener, SoundEntry item, int index) {
            super(title, subtitle);
            this.item = item;
            this.listener = listener;
            this.index = index;
        }

        @Override
        void build() {

            playView = new ImageView(context);
            playView.setImageResource(Drawable.play3x);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (38 * scale),
                    (int) (38 * scale));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            playView.setLayoutParams(params);
            playView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            playView.setPadding((int) (4 * scale), (int) (4 * scale), (int) (4 * scale), (int) (4 * scale));
            playView.setId(nextId++);
            // The play image is clickable with its own press style, so a tap on it plays the item
            // through listener and does not reach the container's onPlay handler.
            playView.setClickable(true);
            setPressStyle(playView);
            // rightView must be assigned before LabeledRow.build, which reads it to place the
            // image and bound the title column.
            rightView = playView;

            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.playEntry(item, 1);
                }
            });

            super.build(); // this position is important!

            applyPressStyle();
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPlay();
                }
            });
        }

        /**
         * Called for taps on the row outside the play image; the base body throws, so it must be
         * overridden.
         */
        public void onPlay() {
            throw null;
        }
    }

    // ColorRow
    public static class ColorRow extends LabeledRow {
        View swatch = null;
        /**
         * Kept as given, alpha bits included; only the swatch display forces full opacity.
         */
        int color;

        public ColorRow(String title, String subtitle, int color) {
            super(title, subtitle);
            this.color = color;
        }

        @Override
        void build() {
            swatch = new View(context);
            // OR with 0xFF000000 sets alpha to full, so 0x00336699 is drawn as 0xFF336699.
            swatch.setBackgroundColor(0xFF000000 | color);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (38 * scale), (int) (38 * scale));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            swatch.setLayoutParams(params);
            swatch.setId(nextId++);
            rightView = swatch;
            super.build();

            applyPressStyle();
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new picker is made per tap; its callback updates the swatch, then the
                    // field, then calls onColorChanged.
                    ColorPickerDialog dlg = new ColorPickerDialog(context) {
                        @Override
                        public void onColorSelected(int color) {
                            swatch.setBackgroundColor(0xFF000000 | color);
                            ColorRow.this.color = color;
                            onColorChanged(color);
                        }
                    };
                    dlg.buildLayout(scale);
                    // Opens preset to the row's current color.
                    dlg.setColor(color);
                    dlg.show();
                }
            });
        }

        /**
         * Receives the picked color; the base body throws, so it must be overridden.
         */
        public void onColorChanged(int color) {
            throw null;
        }
    }

    // ImageRow
    public static class ImageRow extends LabeledRow {
        ImageView imageView = null;
        /**
         * Current icon resource; the picker opens with it selected and replaces it on a pick.
         */
        int resId;

        public ImageRow(String title, String subtitle, int resId) {
            super(title, subtitle);
            this.resId = resId;
        }

        @Override
        void build() {
            imageView = new ImageView(context);

            Bitmap bmp = BitmapLoader.loadBitmap(resId, 0, context);
            imageView.setImageBitmap(bmp);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (38 * scale), (int) (38 * scale));
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setId(nextId++);
            rightView = imageView;
            super.build();

            applyPressStyle();
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new picker is made per tap; a pick reloads the bitmap into the existing
                    // imageView rather than rebuilding the row.
                    IconPickerDialog dlg = new IconPickerDialog(context) {
                        @Override
                        public void onIconSelected(int resId) {
                            // Here resId is the picked icon; it becomes the row's field.
                            ImageRow.this.resId = resId;
                            Bitmap bmp = BitmapLoader.loadBitmap(resId, 0, ImageRow.this.context);
                            imageView.setImageBitmap(bmp);
                            onImageChanged(resId);
                        }
                    };
                    dlg.buildLayout(scale);
                    dlg.setSelected(resId);
                    dlg.show();
                }
            });
        }

        /**
         * Receives the picked resource; the base body throws, so it must be overridden.
         */
        public void onImageChanged(int resId) {
            throw null;
        }
    }

    // ListRow
    public static class ListRow extends Row {

        private ListView list = null;
        /**
         * Supplies the list items; set once at construction and attached in build.
         */
        private BaseAdapter adapter;

        public ListRow(BaseAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        void build() {
            // Overrides build without calling Row.build, so the container has no padding, the root
            // has no divider line, and both fill the parent.
            container = new RelativeLayout(context);
            container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            root = new LinearLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            root.setLayoutParams(params);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding((int) (0 * scale + 8 * scale), 0, (int) (0 * scale + 8 * scale), 0);
            root.setBackgroundColor(backgroundColor);
            root.addView(container);

            list = new ListView(context);
            list.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            list.setBackgroundColor(0xFFFFFFFF);
            // The divider between items uses the same color and 1-pixel height as the row
            // dividers.
            list.setDivider(new ColorDrawable(0xFF014051));
            list.setDividerHeight(1);
            list.setAdapter(adapter);
            // Reports the tapped item's adapter position.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    onItemSelected(position);
                }
            });
            container.addView(list);
        }

        /**
         * The base body throws, so a ListRow whose items can be tapped must override it.
         */
        public void onItemSelected(int pos) {
            throw null;
        }
    }

    // ButtonRow
    public static class ButtonRow extends Row {
        String label = null;

        public ButtonRow(String label) {
            this.label = label;
        }

        @Override
        void build() {
            // Set before Row.build so no divider is added under the button.
            lastRow = true;

            super.build();
            final Button button = new Button(context);
            button.setText(label);
            // Replaces Row.build's container padding with 20 * scale on every side, for example 40
            // pixels at scale 2.
            container.setPadding((int) (0 * scale + 20 * scale),
                    (int) (0 * scale + 20 * scale), (int) (0 * scale + 20 * scale),
                    (int) (0 * scale + 20 * scale));
            // The button spans the container's width inside that padding.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            button.setLayoutParams(params);

            button.setTextColor(0xFFFFFFFF);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
            // On Jelly Bean and later a drawable gives the normal and pressed look; before that
            // the touch listener swaps between two fixed colors and returns false so the click
            // still fires.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                button.setBackground(context.getResources().getDrawable(Drawable.actionsettingsbutton));
            } else {
                button.setBackgroundColor(0xFFEF7F1A);
                button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent me) {
                        switch (me.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                view.setBackgroundColor(0xFFFF9F3A);
                                break;
                            case MotionEvent.ACTION_UP:
                                button.setBackgroundColor(0xFFEF7F1A);
                                break;
                        }
                        return false;
                    }
                });
            }
            container.addView(button);

            // Clicks go only to onPressed.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPressed();
                }
            });
        }

        /**
         * The base body throws, so a ButtonRow must override this.
         */
        public void onPressed() {
            throw null;
        }
    }
}
