/*
 * Shows a dialog without a title holding a 5-by-6 grid of 30 icons, which a background thread
 * loads one at a time. Lifting the finger reports the pressed icon's index through the abstract
 * onIconSelected and closes the dialog. buildLayout creates the grid view and starts the
 * LoaderThread. Each loaded bitmap is stored in the shared bitmaps array under its lock, then the
 * grid is redrawn, so icons appear as they arrive. onStop asks the thread to stop after its
 * current icon.
 */
package com.synofen.remotexy2.q;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.synofen.remotexy2.r.BitmapLoader;

//---------------------------------------------------------

	abstract public class IconPickerDialog extends Dialog {

		class IconGrid extends View {

			/**
			 * Holds a cell index from 0 to 29, counted row by row as j*5+i.
			 */
			public int selected;

			public IconGrid(Context context) {
				super(context);
				this.selected = 0;
				loadIcons(context);
			}

			private void loadIcons(Context context) {
			}

			@Override
		    protected void onDraw(Canvas canvas) {
	            super.onDraw(canvas);
	            int width = this.getWidth();
	            int height = this.getHeight();
	            float size = width / 5;
	            // Icons are inset by 10% of the cell on each side; with 100-pixel cells that is 10
	            // pixels.
	            float delta = size * 0.1f;
	            Paint p = new Paint();
	            p.setColor(0xFFFFFFFF);
	            canvas.drawRect(0, 0, width, height, p);
	            int i, j, icon;
	            Rect src;
	            RectF dst;
	            Bitmap bitmap;
	            for (j = 0; j < 6; j++)
		            for (i = 0; i < 5; i++) {
		            	icon = j * 5 + i;
		            	// Reads the slot under the array lock because the loader thread writes it
		            	// concurrently. A cell with no bitmap yet stays blank and shows no
		            	// selection shade.
		            	synchronized (bitmaps) {
		            		bitmap = bitmaps[icon];
		            	}
		            	if (bitmap != null) {
		            		src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			            	dst = new RectF(
			            			i * size + delta, j * size + delta, 
			            			(i + 1) * size - delta, (j + 1) * size - delta);
					        p.setColor(0xFFFFFFFF);
			            	canvas.drawBitmap(bitmap, src, dst, p);
		            		if (selected == icon) {
		            			// Lays a translucent black shade over the whole selected cell,
		            			// drawn on top of the icon.
		            			p.setColor(0x40000000);
					            canvas.drawRect(
					            		i * size, j * size, 
					            		(i + 1) * size, (j + 1) * size, 
					            		p);
		            		}
		            	}
		            }
		    }
			
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				int width = this.getWidth();
	            float size = width / 5;
				int x = (int)event.getX();
				int y = (int)event.getY();
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// The bounds are strict, so an edge or outside touch keeps the previous index.
					// ACTION_UP reports that index even when nothing was hit.
					for (int j = 0; j < 6; j++) 
						for (int i = 0; i < 5; i++) 
							if ((x > i * size) && (x < (i + 1) * size) 	&&
									(y > j * size) && (y < (j + 1) * size)) {
			            		this.selected = (j * 5 + i);
					            this.invalidate();
							}
				} else if (action == MotionEvent.ACTION_UP) {
					onIconSelected(this.selected);
					dismiss();
				}
				return true;
			}
			
		}

//---------------------------------------------------------

		private Bitmap[] bitmaps;

//---------------------------------------------------------

		// loads the icons in the background and redraws the grid after each one
		class LoaderThread extends Thread {

			/**
			 * The UI thread writes this flag through cancel, and the loader thread reads it.
			 */
			private Boolean cancelled = false;

			public void cancel() {
				synchronized(cancelled) {
					cancelled = true;
				}
			}

			public void run() {
				int i;
				Bitmap bitmap;
				// Loads the icons in index order, so slot i always matches grid cell i.
				for (i = 0; i < 30; i++) {
					bitmap = BitmapLoader.loadBitmap(
	    					i,
	    					0,
	    					getContext());
					synchronized (bitmaps) {
						bitmaps[i] = bitmap;
					}
					// Checked only after a bitmap is stored, so after cancel the thread still
					// finishes the load in progress.
					synchronized(cancelled) {
						if (cancelled)
							break;
					}
					// Uses postInvalidate because this runs off the UI thread.
					grid.postInvalidate();
				}
			}

		}

		
//---------------------------------------------------------

		LoaderThread loader;

		IconGrid grid;

//---------------------------------------------------------

		public IconPickerDialog(Context context) {
			super(context);
			// The 30 slots match the grid cells and stay null until the loader fills them.
			bitmaps = new Bitmap[30];
			loader = new LoaderThread();
			this.grid = null;
			Window window = getWindow(); 
			window.requestFeature(Window.FEATURE_NO_TITLE);
			int i;
			for (i = 0; i < 30; i++)
				bitmaps[i] = null;
		}

//---------------------------------------------------------

		public void buildLayout(float ri) {
			grid = new IconGrid(this.getContext());
			grid.setLayoutParams(new LinearLayout.LayoutParams((int)(50 * 5 * ri), (int)(ri * 50 * 6)));
			LinearLayout mainLayout = new LinearLayout(this.getContext());
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mainLayout.addView(grid);
			this.setContentView(mainLayout);
			// A Thread can be started only once, so calling buildLayout a second time throws
			// IllegalThreadStateException.
			loader.start();
		}

//---------------------------------------------------------

		public void setSelected(int value) {
			// grid exists only after buildLayout, so call that first.
			this.grid.selected = value;
			this.grid.invalidate();
		}

//---------------------------------------------------------

		abstract public void onIconSelected(int value);

//---------------------------------------------------------

		@Override
		protected void onStop() {
			// Only sets the flag; the thread ends after storing its current bitmap.
			loader.cancel();
		}
		
//---------------------------------------------------------

	}
