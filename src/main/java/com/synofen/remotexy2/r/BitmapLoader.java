package com.synofen.remotexy2.r;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import com.synofen.remotexy2.Drawable;

/**
 * The icon sheet Drawable.icons is one row of square cells, icon 0 on the left. Only the alpha of
 * a cell is used: the icon comes out in the given opaque RGB colour.
 */
public class BitmapLoader {

    public static Bitmap loadBitmap(int icon, int rgb, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap sheet = BitmapFactory.decodeResource(context.getResources(), Drawable.icons, options);
        int size = sheet.getHeight();
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(0xFF000000 | rgb, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(sheet, new Rect(icon * size, 0, icon * size + size, size), new Rect(0, 0, size, size), paint);
        return result;
    }
}
