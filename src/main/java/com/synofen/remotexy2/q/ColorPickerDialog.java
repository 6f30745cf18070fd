/*
 * Shows a dialog without a title holding a 5-by-6 grid of 30 palette colors. Pressing a cell marks
 * its color, and lifting the finger reports the marked color through the abstract onColorSelected
 * and closes the dialog. The outer class builds the layout and presets the selection, while the
 * inner ColorGrid view draws the cells and tracks the choice. buildLayout must run before
 * setColor, because it creates the grid.
 */
package com.synofen.remotexy2.q;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.synofen.remotexy2.device.ConnectionSettings;

//---------------------------------------------------------

	abstract public class ColorPickerDialog extends Dialog {

		ColorGrid grid;

//---------------------------------------------------------

		class ColorGrid extends View {

			int[] colors;
			
			/**
			 * Holds a color value, not a cell index, and every cell whose color equals it gets an
			 * outline.
			 */
			public int selected;

			public ColorGrid(Context context) {
				super(context);
				this.colors = null;
				this.selected = 0;
				loadColors(context);
			}

			private void loadColors(Context context) {
				// The palette is indexed as j*5+i up to 29, so it needs at least 30 entries.
				this.colors = ConnectionSettings.buildPalette();
			}

			@Override
		    protected void onDraw(Canvas canvas) {
	            super.onDraw(canvas);
	            int width = this.getWidth();
	            int height = this.getHeight();
	            // The cell side is width/5 in whole pixels and is reused for rows, so cells are
	            // square and the grid is 6 cells tall.
	            float size = width / 5;
	            Paint p = new Paint();
	            p.setColor(0xFF014051);
	            canvas.drawRect(0, 0, width, height, p);
	            if (this.colors != null) {
		            for (int i = 0; i < 5; i++)
			            for (int j = 0; j < 6; j++) {
				            int color = this.colors[j * 5 + i];
				            // Forces full alpha so every palette entry draws opaque.
				            p.setColor(0xFF000000 | color);
				            p.setStyle(Paint.Style.FILL);
				            // The 2-pixel inset leaves gaps where the dark background shows
				            // between cells.
				            canvas.drawRect(
				            		i * size + 2,
				            		j * size + 2,
				            		(i + 1) * size - 2,
				            		(j + 1) * size - 2,
				            		p);
				            if (color == this.selected) {
					            p.setStyle(Paint.Style.STROKE);
					            p.setStrokeWidth(4);
					            p.setColor(0xFFFFFFFF);
					            canvas.drawRect(
					            		i * size + 2,
					            		j * size + 2,
					            		(i + 1) * size - 2,
					            		(j + 1) * size - 2,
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
					// The bounds are strict, so a touch exactly on a cell edge or outside the grid
					// keeps the previous selection. On ACTION_UP that selection is reported even
					// if the press missed every cell.
					for (int i = 0; i < 5; i++)
						for (int j = 0; j < 6; j++) 
							if ((x > i * size) && (x < (i + 1) * size) 	&&
									(y > j * size) && (y < (j + 1) * size)) {
					            this.selected = colors[j * 5 + i];
					            this.invalidate();
							}
				} else if (action == MotionEvent.ACTION_UP) {
					onColorSelected(this.selected);
					dismiss();
				}
				return true;
			}
			
		}

//---------------------------------------------------------

		public ColorPickerDialog(Context context) {
			super(context);
			this.grid = null;
			Window window = getWindow(); 
			// Android requires requestFeature before any content is set, and buildLayout sets the
			// content.
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}

//---------------------------------------------------------

		public void buildLayout(float ri) {
			grid = new ColorGrid(this.getContext());
			// Each cell is 50*ri pixels; ri 2 gives a 500×600 grid of 100-pixel cells.
			grid.setLayoutParams(new LinearLayout.LayoutParams((int)(5 * (50 * ri)), (int)(50 * ri * 6)));
			LinearLayout mainLayout = new LinearLayout(this.getContext());
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mainLayout.addView(grid);
			this.setContentView(mainLayout);
		}

//---------------------------------------------------------

		public void setColor(int value) {
			this.grid.selected = value;
			this.grid.invalidate();
		}

//---------------------------------------------------------

		abstract public void onColorSelected(int value);

//---------------------------------------------------------

	}
