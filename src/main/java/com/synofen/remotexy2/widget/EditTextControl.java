/*
 * Draws an editable text field for a SelectorElement and opens Android dialogs to change its
 * output value. The draw method paints the background, an optional clear button on the right, the
 * value text aligned and trimmed to fit, and a border. The onTouch method records whether the edit
 * area or the clear button was pressed, and by which pointer. When that pointer is released, it
 * opens the edit dialog or the clear confirmation, and both write into selector.output through
 * setFromString. The three press fields are shared with draw, which darkens the pressed parts
 * while they are held.
 */
package com.synofen.remotexy2.widget;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.synofen.remotexy2.Layout;
import com.synofen.remotexy2.ResourceIds;
import com.synofen.remotexy2.ViewId;
import com.synofen.remotexy2.variable.Variable.DataType;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.element.Element;
import com.synofen.remotexy2.element.SelectorElement;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.RectD;

public class EditTextControl extends ElementPainter
{
  /**
   * Set by onTouch when a press lands inside the clear-button square; draw uses it to darken that
   * button.
   */
  private boolean clearPressed = false;
  /**
   * Set by onTouch when a press lands on the text area; draw darkens the background, text and
   * border while it is true.
   */
  private boolean editPressed = false;
  /**
   * Pointer id of the press being tracked; only a release by this same id opens a dialog.
   */
  private int pressPointer = 0;

  @Override
  public void draw(Canvas canvas)
  {
    final SelectorElement selector = ((SelectorElement)element);

    RectD elementFrame = selector.getRectangle(metrics.panelSize);

    float r_l = (float)elementFrame.left;
    float r_t = (float)elementFrame.top;
    float r_w = (float)elementFrame.width();
    float r_h = (float)elementFrame.height();

    int textId = selector.colorIndex;
    // Colour indexes below 8 take a palette shade; larger indexes map directly to a colour.
    ArgbColor color = ((textId < 8) ? ArgbColor.fromPalette(textId, 4) : ArgbColor.fromIndex(textId));
    ArgbColor bgc      = ArgbColor.fromIndex(selector.secondColorIndex);
    ArgbColor bgcBack  = bgc.adjustBrightness(-0.5);  //darker color

    // Ratio of cell height to cell width. Dividing a vertical length by it gives the same number
    // of cells horizontally, so squares and rounded corners keep their shape when cells are not
    // square.
    float pixelDensity = metrics.cellHeight / metrics.cellWidth;

    // The element rectangle is in cell units; this and the next lines turn it into pixels using
    // cell size plus the panel offset.
    float x = r_l * metrics.cellWidth  + metrics.offsetX;
    float y = r_t * metrics.cellHeight + metrics.offsetY;
    float w = r_w * metrics.cellWidth;
    float h = r_h * metrics.cellHeight;

    float ec = h * 0.05f;                 //element border width
    float r = ec / 2.0f;                  //half of the border width
    float fh = h * 0.8f;                  //font height
    // Example: h = 20, cellHeight 20, cellWidth 10 gives pixelDensity 2, ec 1 and fw 20*0.1/2 + 1
    // = 2 pixels of padding.
    float fw = h * 0.1f / pixelDensity + ec;  //text padding
    float tw;                             //text maximal width

    RectF p = new RectF();
    Paint paint = new Paint();

    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);

    float brighnessFactor = (editPressed == false ? 0.0f : -0.2f);

    // An enabled field gets an opaque background. A disabled one is left transparent and only gets
    // a translucent dark overlay while pressed.
    if (selector.enabled == 1)
    {
      paint.setColor(bgc.adjustBrightness(brighnessFactor).argb);
      canvas.drawRect(x, y, x + w, y + h, paint);
    }
    else if (editPressed == true)
    {
      paint.setColor(0x30000000);
      canvas.drawRect(x, y, x + w, y + h, paint);
    }

    if (selector.reverse != 0)  //clear button on the right
    {
      ArgbColor color2 = ArgbColor.fromIndex(selector.selected);
      // The clear button is as wide as the inner height expressed in horizontal pixels. With h =
      // 20, ec = 1 and pixelDensity 2, it takes (20-1)/2 = 9.5 px, and tw is the text width that
      // remains.
      tw = w - (h - ec) / pixelDensity;
      float x1 = x + tw;

      float hb = h - ec * 2.0f; //clear button size

      float bf = (clearPressed == true ? -0.2f : 0.0f); //brighessFactor

      paint.setColor(ArgbColor.fromPalette(selector.selected, 2).adjustBrightness(bf).argb);
      p.set(x1, y + ec, x1 + hb, y + ec + hb);
      float cr = (float)(Math.min(p.width(), p.height()) * 0.1);
      // The vertical corner radius is multiplied by pixelDensity so the rounding looks even on
      // non-square cells.
      canvas.drawRoundRect(p, cr, cr * pixelDensity, paint);

      paint.setColor(color2.adjustBrightness(bf).argb);
      // An inner face is inset by one border width on each side, giving the button a rim in the
      // palette shade.
      p.set(x1 + ec / pixelDensity, y + ec + ec, x1 + hb - ec / pixelDensity, y + ec + hb - ec);
      cr = (float)(Math.min(p.width(), p.height()) * 0.1);
      canvas.drawRoundRect(p, cr, cr * pixelDensity, paint);

      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeCap(Paint.Cap.SQUARE);
      paint.setStrokeWidth(ec * 2.0f);
      paint.setColor(color2.contrasting().adjustBrightness(bf).argb);
      // Two diagonals from 30% to 70% of the button size draw the cross glyph, in a colour that
      // contrasts with the button face.
      canvas.drawLine(x1 + hb * 0.30f, y + ec + hb * 0.30f ,x1 + hb * 0.70f, y + ec + hb * 0.70f, paint);
      canvas.drawLine(x1 + hb * 0.70f, y + ec + hb * 0.30f ,x1 + hb * 0.30f, y + ec + hb * 0.70f, paint);
      paint.setStyle(Paint.Style.FILL);
    }
    else
      tw = w;

    paint.setColor(color.adjustBrightness(brighnessFactor).argb);
    paint.setTextSize(fh);
    paint.setTypeface(Typeface.create("arial", Typeface.BOLD));

    // A Float with precision set shows precision - 1 decimals, e.g. precision = 3 gives two decimals;
    // precision = 0 uses the plain string.
    String text = ((selector.output.getType() != DataType.Float || selector.precision == 0) ? selector.output.asString()
        : selector.output.formatDecimals(selector.precision - 1));

    float tx;
    // With a type outside 0 to 2, no alignment is set and the text is drawn at x = 0.
    if (selector.type == 0)
    {
      paint.setTextAlign(Paint.Align.LEFT);
      tx = x + fw;
    }
    else if (selector.type == 1)
    {
      paint.setTextAlign(Paint.Align.CENTER);
      tx = x + tw / 2.0f;
    }
    else if (selector.type == 2)
    {
      paint.setTextAlign(Paint.Align.RIGHT);
      tx = (x + tw) - fw;
    }
    else
      tx = 0;

    // Characters are removed one at a time until the text plus padding on both sides fits in tw.
    // Left and center alignment drop from the end; right alignment drops from the start, so the
    // visible end stays next to the right edge. If even one character is too wide, nothing is
    // drawn.
    while ((2 * fw + paint.measureText(text)) > tw)
    {
      if (text.length() <= 1)
      {
        text = "";
        break;
      }
      else
        text = (selector.type != 2 ? text.substring(0, text.length() - 1) : text.substring(1));
    }

    // The 0.36 font-height offset moves the baseline down so the text sits roughly centred
    // vertically.
    canvas.drawText(text, tx, y + h / 2.0f + fh * 0.36f, paint);

    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(ec);
    paint.setColor(bgcBack.adjustBrightness(brighnessFactor).argb);
    paint.setStrokeCap(Paint.Cap.SQUARE);
    // The border is inset by half its stroke width so the stroke stays inside the element. x2
    // stops one stroke width short of the right edge, where the right side is drawn at x + w - r.
    float x1 = x + r;
    float y1 = y + h - r;
    float x2 = x + w - 2 * r;
    float y2 = y + r;
    canvas.drawLine(x1, y2, x2, y2, paint);
    canvas.drawLine(x + w - r, y2, x + w - r, y1, paint);
    canvas.drawLine(x2, y1, x1, y1, paint);
    canvas.drawLine(x1, y1, x1, y2, paint);
    paint.setStyle(Paint.Style.FILL);
  }

  @Override
  public boolean onTouch(float tx, float ty, final int pointerAction, final int pointerId)
  {
    boolean retval = false;

    final SelectorElement selector = ((SelectorElement)element);

    RectD elementFrame = selector.getRectangle(metrics.panelSize);

    float r_l = (float)elementFrame.left;
    float r_t = (float)elementFrame.top;
    float r_w = (float)elementFrame.width();
    float r_h = (float)elementFrame.height();

    // The touch test compares against the element rectangle in the units getRectangle returns,
    // without the pixel conversion used in draw. A clear-button zone of r_h is removed from the
    // right.
    float tw = (selector.reverse != 0 ? r_w - r_h : r_w);

    if ((pointerAction == MotionEvent.ACTION_POINTER_DOWN) || (pointerAction == MotionEvent.ACTION_DOWN))
    {
      // The clear button is checked first. Its zone starts where the text area ends, so a touch
      // exactly on the shared edge counts as the clear button.
      if ((selector.reverse != 0) && (r_l + tw <= tx) && (r_l + r_w >= tx) && (r_t <= ty) && (r_t + r_h >= ty))
      {
        clearPressed = true;
        pressPointer = pointerId;
        retval = true;
      }
      else if ((r_l <= tx) && (r_l + tw >= tx) && (r_t <= ty) && (r_t + r_h >= ty))
      {
        editPressed = true;
        pressPointer = pointerId;
        retval = true;
      }
    }
    else if ((pointerAction == MotionEvent.ACTION_POINTER_UP) || (pointerAction == MotionEvent.ACTION_UP))
    {
      // After a matching release, both flags are cleared even if no dialog opened. The next draw
      // then shows the unpressed state.
      if (pressPointer == pointerId)
      {
        pressPointer = 0;

        if (clearPressed == true)
          showConfirmDialog();

        if (editPressed == true)
          showEditDialog();

        clearPressed = false;
        editPressed = false;
        retval = true;
      }
    }

    return retval;
  }

  private void showEditDialog()
  {
    final SelectorElement selector = ((SelectorElement)element);

    final Dialog dialog = new Dialog(metrics.getContext());

    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(Layout.dialog_device_edittext);
    LinearLayout layot = dialog.findViewById(ViewId.dialog_device_edittext_layot);
    layot.setBackgroundColor(ArgbColor.fromIndex(selector.colorIndex).adjustBrightness(-0.5).argb);
    final EditText editText = dialog.findViewById(ViewId.dialog_device_edittext_value);
    // A numeric value of zero opens with an empty field instead of "0"; string values are always
    // shown as they are.
    editText.setText((selector.output.getType() == DataType.String || selector.output.asDouble() != 0.0 ? selector.output.asString() : ""));

    if (selector.type == 0)
      editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    else if (selector.type == 1)
      editText.setGravity(Gravity.CENTER);
    else if (selector.type == 2)
      editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

    // outputType 1 allows signed decimals and 2 only signed integers. Any other value leaves the
    // layout's own input type.
    if (selector.outputType == 0)
      editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
    else if (selector.outputType == 1)
      editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    else if (selector.outputType == 2)
      editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);


    dialog.findViewById(ViewId.dialog_device_edittext_enter).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Passing this control as the second argument tells setFromString which control made the
        // change.
        selector.output.setFromString(editText.getText().toString(), EditTextControl.this);
        dialog.dismiss();
      }
    });

    dialog.findViewById(ViewId.dialog_device_edittext_cancel).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        dialog.dismiss();
      }
    });

    editText.requestFocus();
    // Asks for the soft keyboard to be shown as soon as the dialog opens, so the focused field can
    // be typed into at once.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    dialog.show();
  }

  private void showConfirmDialog()
  {
    final SelectorElement selector = ((SelectorElement)element);

    final Dialog dialog = new Dialog(metrics.getContext());

    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(Layout.dialog_device_confirm);
    LinearLayout layot = dialog.findViewById(ViewId.dialog_device_confirm_layot);
    layot.setBackgroundColor(ArgbColor.fromIndex(selector.colorIndex).adjustBrightness(-0.5).argb);
    TextView question = dialog.findViewById(ViewId.dialog_device_confirm_question);
    question.setText(metrics.getContext().getText(ResourceIds._clear_the_edit_text));

    dialog.findViewById(ViewId.dialog_device_confirm_yes).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Confirming writes an empty string, which is how the clear button resets the output.
        selector.output.setFromString("", EditTextControl.this);
        dialog.dismiss();
      }
    });

    dialog.findViewById(ViewId.dialog_device_confirm_cancel).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        dialog.dismiss();
      }
    });

    dialog.show();
  }

  public EditTextControl(Element element, DeviceView metrics)
  {
    super(element, metrics);
  }
}
