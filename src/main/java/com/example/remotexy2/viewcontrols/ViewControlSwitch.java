/*
 * Draws a two-position switch scaled into view coordinates and turns touch gestures into its
 * boolean value. The float curposition runs from 0 (off) to 1 (on) and sets where the sliding knob
 * is drawn. The constructor seeds it from the control's value, drag moves update it, and release
 * writes the new value and snaps it back to 0 or 1. A press inside the bounds records the pointer
 * index and start x, and later move and up events act only for that same index. touchEvent returns
 * true when the switch must be redrawn.
 */
package com.example.remotexy2.viewcontrols;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.example.remotexy2.DeviceView;
import com.example.remotexy2.controls.Control;
import com.example.remotexy2.controls.ControlSwitch;

//-------------------------------------------------------------------------
public class ViewControlSwitch extends ViewControl
{
       /**
        * The knob's left edge is drawn at curposition*w/2, so 0 puts it over the left half and 1
        * over the right half.
        */
       private float curposition=0;    //текущая позиция смещения кнопки
       private int touchindex=0;
       private float down_touch_x;    //касание в начале смещения
       /**
        * 0 is idle, 1 is pressed without dragging and 2 is dragging; on release this chooses
        * between tap and drag handling.
        */
       private int moveaction=0;     //сдвиг в движении

       public ViewControlSwitch(Control cnt, DeviceView vw)
       {
          super(cnt,vw);
          curposition=((ControlSwitch)cnt).getValue()?1:0;
       }

       public void draw(Canvas canvas)
       {
        ControlSwitch cntrl=(ControlSwitch)control;
        int x=cntrl.left;
        int y=cntrl.top;
        int width=cntrl.width;
        int height=cntrl.height;
        String text_on=cntrl.text_on;
        String text_off=cntrl.text_off;
        int[] colors=TableColors[cntrl.color];
        float xx=view.x0+x*view.scalex;
        float yy=view.y0+y*view.scaley;
        float w=width*view.scalex;
        float h=height*view.scaley;
        float r=Math.min(height,width);
        float rx=r*view.scalex*0.05f;
        float ry=r*view.scaley*0.05f;
        float tsize;
        // The font size is the smaller of height*1.3 and width/2, scaled by the matching axis; for
        // height 10 and width 20, t=13 and tw=10, so tsize=10*scalex.
        float t=height*1.3f;
        float tw=width/2.0f;
        if(t<tw) tsize=t*view.scaley;
        else tsize=tw*view.scalex;
        float posx=curposition*w/2;

        int tl=Math.max(text_on.length(),text_off.length());
        // Longer labels shrink the size: with tsize 20 and labels of 2 and 3 characters, tl=3 and
        // the size becomes round(20/3*1.4)=9.
        if(tl==1) tsize=Math.round(tsize*0.8);
        else tsize=Math.round(tsize/tl*1.4);

        RectF rectf = new RectF();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(tsize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create("Arial",Typeface.BOLD));
        //пустой прямоугольник фона
        paint.setColor(0xff535353);
        canvas.drawRect(xx,yy,xx+w,yy+h,paint);
        //текст неактивной части
        paint.setColor(0xff737373);
        // Dim labels sit at one quarter and three quarters of the width, and the 0.36*tsize offset
        // lowers the baseline toward the vertical middle.
        canvas.drawText(text_off,xx+w*1/4,yy+h/2+tsize*0.36f,paint);
        canvas.drawText(text_on,xx+w*3/4,yy+h/2+tsize*0.36f,paint);
        //движущаяся кнопка, верхняя часть
        paint.setColor(colors[1]);
        rectf.set(xx+posx+rx,yy+ry,    xx+posx+w/2-rx,yy+6.0f*ry);
        canvas.drawRoundRect(rectf,1.5f*rx,1.5f*ry,paint);
        //движущаяся кнопка, нижняя часть
        paint.setColor(colors[3]);
        rectf.set(xx+posx+rx,yy+h-6.0f*ry,    xx+posx+w/2-rx,yy+h-ry);
        canvas.drawRoundRect(rectf,1.5f*rx,1.5f*ry,paint);
        //тело подвижной части
        canvas.drawRect(xx+posx+rx,yy+3.0f*ry,    xx+posx+w/2-rx,yy+h-3.0f*ry  ,paint);
        // The white label rides on the knob at its quarter point and shows the off text until
        // curposition passes 0.5.
        paint.setColor(0xffffffff);
        //текущий текст в белом цвете
        if(curposition<=0.5) canvas.drawText(text_off,xx+posx+w*1/4,yy+h/2+tsize*0.36f,paint);
        else canvas.drawText(text_on,xx+posx+w*1/4,yy+h/2+tsize*0.36f,paint);

      }
//------------------
        //нажатие на кнопку
        //return true- надо перересовать
     public boolean touchEvent(float touch_x,float touch_y,int eventtype,int index)
      {
       ControlSwitch cntrl=(ControlSwitch)control;
       int x=cntrl.left;
       int y=cntrl.top;
       int width=cntrl.width;
       int height=cntrl.height;
       boolean _value=cntrl.getValue();
       boolean newval;
       float delta=0;
       // The threshold forms a dead zone: delta shrinks toward zero by maxdelta, so with width 20
       // (maxdelta 1) a 3-unit move gives delta 2 and a 0.6-unit move gives 0.
       float maxdelta=Math.min(width*0.1f,1.0f);//порог сдвига: меньшее из единицы и десятой части ширины кнопки
       delta=touch_x-down_touch_x;
       if(delta>0)
        {
          delta-=maxdelta;
          if(delta<0) delta=0;
        }
       if(delta<0)
        {
          delta+=maxdelta;
          if(delta>0) delta=0;
        }
      if(eventtype==MotionEvent.ACTION_DOWN || eventtype==MotionEvent.ACTION_POINTER_DOWN)
        {
          // The right edge is exclusive and the bottom edge inclusive.
          if(x<=touch_x)
            if(x+width>touch_x)
              if(y<=touch_y)
                if(y+height>=touch_y)
                 {
                  //позиция курсора попадает в обасть кнопки
                     touchindex=index;
                     down_touch_x=touch_x;
                     moveaction=1;
                     return false;
                 }
        }
        else if(eventtype==MotionEvent.ACTION_MOVE)
               {
                  if(touchindex==index)
                  {
                     if(delta!=0) moveaction=2;  //перемещение началось
                     if(moveaction==2)
                     {
                        // Half the width of drag moves a full step from the current value; with
                        // width 20, value false and delta 5, curposition becomes 0.5.
                        curposition=delta/width*2+(_value?1:0);
                        //граничные значения
                        if(curposition<0) curposition=0;
                        if(curposition>1) curposition=1;
                        return true;
                    }
                  }
                }
        else if(eventtype==MotionEvent.ACTION_UP||eventtype==MotionEvent.ACTION_POINTER_UP)
               {
                if(touchindex==index)
                 {
                  if(moveaction==2)//если происходит перемещение
                   {
                    curposition=delta/width*2+(_value?1:0);
                    // The position is not clamped here and is only compared, so a tie at exactly
                    // 0.5 counts as off.
                    newval=curposition<=0.5f?false:true;
                   }
                  else
                   {
                   // A tap without a drag sets the value by which half of the switch was touched.
                   if(touch_x<x+width/2.0f) newval=false;
                   else newval=true;
                   }
                  cntrl.setValue(newval);
                  curposition=newval?1.0f:0.0f;
                  touchindex=0;
                  moveaction=0;
                  return true;   //надо перерисовать
                 }
              }
         return false;//не надо перерисовывать
      }

}
//-------------------
