/*
 * Draws a text control: an optional grey background when background equals 1, then the control's
 * value string in color slot 3, 90% of the scaled height tall and placed left, centred or right
 * according to the center field. Touches are ignored.
 */
package com.example.remotexy2.viewcontrols;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.example.remotexy2.DeviceView;
import com.example.remotexy2.controls.Control;
import com.example.remotexy2.controls.ControlText;

//-------------------------------------------------------------------------
public class ViewControlText extends ViewControl
{

       public ViewControlText(Control cnt, DeviceView vw)
       {
          super(cnt,vw);
       }

       public void draw(Canvas canvas)
       {
        ControlText cntrl=(ControlText)control;// конкретный класс
        int x=cntrl.left;
        int y=cntrl.top;
        int width=cntrl.width;
        int height=cntrl.height;
        int align=cntrl.center;//0-Left,1-Center,2-Right
        int[] colors=TableColors[cntrl.color];
        float xx=view.x0+x*view.scalex;
        float yy=view.y0+y*view.scaley;
        float w=width*view.scalex;
        float h=height*view.scaley;
        // The inset from the left or right edge is 5% of the height, scaled by scalex.
        float border=height*view.scalex*0.05f;
        // If center holds a value other than 0, 1 or 2, txt_x stays 0 and the paint keeps its
        // default alignment.
        float txt_x=0;
        float size=h*0.9f;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if(cntrl.background==1)
          {
             paint.setColor(0xff535353);
             canvas.drawRect(xx,yy,xx+w,yy+h,paint);
          }
        //данные
        paint.setColor(colors[3]);
        paint.setTextSize(size);
        paint.setTypeface(Typeface.create("arial",Typeface.BOLD));
        if(align==0)
          {
            paint.setTextAlign(Paint.Align.LEFT);//0-Left,1-Center,2-Right
            txt_x=xx+border;
          }
        else if(align==1)
          {
            paint.setTextAlign(Paint.Align.CENTER);//0-Left,1-Center,2-Right
            txt_x=xx+w/2;
          }
        else if(align==2)
          {
            paint.setTextAlign(Paint.Align.RIGHT);//0-Left,1-Center,2-Right
            txt_x=xx+w-border;
          }
        // The 0.36*size offset lowers the baseline toward the vertical middle of the box.
        canvas.drawText(cntrl.getValue(),txt_x,yy+h/2+size*0.36f,paint);
      }

     //касание не обрабатывается
     public boolean touchEvent(float touch_x,float touch_y,int eventtype,int index)
      {
       // Returning false tells the caller that no redraw is needed.
       return false;
      }

}
//-------------------
