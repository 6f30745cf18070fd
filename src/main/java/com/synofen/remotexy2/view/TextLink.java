/*
 * Text view that shows its text underlined and switches to a pressed color while touched, then
 * restores the last color set through setTextColor on release or cancel.
 */
package com.synofen.remotexy2.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextLink extends TextView
{
      /**
       * Remembers the color to restore after a press; every setTextColor call updates it.
       */
      int normalColor = 0xFFF1C520;

      public TextLink(Context context)
      {
            super(context);
            setTextColor(0xFFF1C520);
      }

      public TextLink(Context context, AttributeSet attrs)
      {
            super(context, attrs);
            setTextColor(0xFFF1C520);
      }

      public TextLink(Context context, AttributeSet attrs, int defStyle)
      {
            super(context, attrs, defStyle);
            setTextColor(0xFFF1C520);
      }

      @Override
      public boolean onTouchEvent(MotionEvent event)
      {
            int action = event.getAction();

            switch (action)
            {
                  case MotionEvent.ACTION_DOWN:
                        // setTextColor overwrites normalColor, so the value is saved and put back
                        // to keep the pressed color from being remembered.
                        int tmp = normalColor;
                        setTextColor(0xFF808080);
                          normalColor = tmp;
                  		  break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        setTextColor(normalColor);
                        break;
            }
            // The event is still passed to TextView's own touch handling.
            return super.onTouchEvent(event);
      }

      @Override
      public void setText(CharSequence text,
            android.widget.TextView.BufferType type)
      {
          // The underline spans the whole text, from 0 to its length, and is rebuilt on every
          // setText.
          SpannableString spannableText = new SpannableString(text);
          spannableText.setSpan(new UnderlineSpan(), 0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

          super.setText(spannableText, type);
      }
      
       @Override
       public void setTextColor(int color)
       {
    	   normalColor = color;
    	   super.setTextColor(color);
    	   
       }
}
