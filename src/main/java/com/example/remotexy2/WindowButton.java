/*
 * Draws one tile of a WindowView grid and runs its touch state machine: press, long press, drag to
 * another grid slot with a scaling animation, or drop on the delete area. onEvent moves touchmode
 * between the TOUCHMODE values and queues steprunnable on stephandler. That runnable advances the
 * long press and the grow, settle and shrink animations in 30 ms ticks, calling onSetting or
 * onDelete. onDraw reads touchmode, move_scale and the touch_ fields to place and style the tile.
 * The view field must be assigned before onDraw or onEvent runs, since both dereference it; with a
 * deviceSettings record, slot changes and deletions are written through dataBase.
 */
package com.example.remotexy2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Random;

public class WindowButton {
	//dimen
	static float MOVE_SCALE = 1.2f;
	/**
	 * Works as a sentinel: while textcolor equals it, onDraw picks white or black from the
	 * background brightness, so an explicit white is treated the same way.
	 */
	static final int DEFAULT_TEXT_COLOR = Color.WHITE;
	//window elements
	WindowView view;
	/**
	 * Grid slot index, turned into a rectangle by view.getButtonRect.
	 */
	int position = 0;
	//style
	boolean moving = false;
	boolean visible = true;
	int color = 0;
	String text = null;
	Bitmap bitmap = null;
	int textcolor = DEFAULT_TEXT_COLOR;
	//propiretes
	DeviceSettings deviceSettings = null;
    MainDataBase dataBase = null;
	//touch status
    
    static final int TOUCHMODE_NO = 0;
    static final int TOUCHMODE_PRESS = 1;
    static final int TOUCHMODE_LOCK = 2;
    static final int TOUCHMODE_MOVE = 4;
    static final int TOUCHMODE_SET = 5;
    static final int TOUCHMODE_DELETE = 6;
    
	int touchmode = TOUCHMODE_NO;
	/**
	 * Last touch point; drag deltas are measured from it and it is updated after each move.
	 */
	float touch_x;
	float touch_y;
	/**
	 * Top-left corner of the tile while it is dragged or animated, in canvas coordinates, used by
	 * onDraw instead of the slot rectangle.
	 */
	float touch_left;
	float touch_top;
	/**
	 * Current size factor: 1 at rest, up to MOVE_SCALE while dragged, falling toward 0.2 while
	 * being deleted.
	 */
	float move_scale = 1.0f;
	/**
	 * Point where the tile was dropped; the settle animation interpolates from here back to the
	 * slot rectangle.
	 */
	float set_left;
	float set_top;
    
	Handler stephandler = new Handler();
	Runnable steprunnable = new Runnable() {
      @Override
      public void run() {
      	// Drops any other queued copy so at most one tick is pending.
      	stephandler.removeCallbacks(steprunnable);
      	// Reached 700 ms after a press on a device tile with no release or drag in between, which
      	// makes it a long press.
      	if (touchmode == TOUCHMODE_PRESS) {
      		touchmode = TOUCHMODE_LOCK;
      		onSetting();
      	}
      	if (touchmode == TOUCHMODE_MOVE) {
      		move_scale += (MOVE_SCALE-1)/4;
      		view.invalidate();
      		if (move_scale < MOVE_SCALE) {
      			stephandler.postDelayed(steprunnable, 30);
      		} else {
      			move_scale = MOVE_SCALE; 
            	}
      	} else if (touchmode == TOUCHMODE_SET) {
      		move_scale -= (MOVE_SCALE-1)/4;
      		RectF rect = view.getButtonRect(position);
      		// The factor (move_scale-1)/(MOVE_SCALE-1) runs from 1 down to 0, moving the corner
      		// from the drop point to the slot: with rect.left 100, set_left 60 and move_scale 1.1,
      		// touch_left = 100 - 40*0.5 = 80.
      		touch_left = rect.left - (rect.left - set_left)*(move_scale-1)/(MOVE_SCALE-1);
      		touch_top = rect.top - (rect.top - set_top)*(move_scale-1)/(MOVE_SCALE-1);
      		view.invalidate();
      		if (move_scale > 1) {
      			stephandler.postDelayed(steprunnable, 30);
      		} else {
      			touchmode = TOUCHMODE_NO;
      			move_scale = 1;
      		}
      	} else if (touchmode == TOUCHMODE_DELETE) {
      		// Shrinks by 0.1 per tick, so from 1.2 the tile disappears and is removed after about
      		// ten ticks.
      		move_scale -= 0.1f;
      		if (move_scale < 0.2f) {
      			onDelete();
      		} else {
      			stephandler.postDelayed(steprunnable, 30); 
            	}
      		view.invalidate();
      	}
      }
	};
	
	/**
	 * Tile without a device record: onDraw uses color as given and draws text and/or bitmap.
	 */
	WindowButton(int position, int color) {
        this.position = position;
        this.color = color;
	}
	
    /**
     * Tile backed by a device record: movable from the start, with slot and color taken from the
     * record.
     */
    WindowButton(DeviceSettings deviceSettings, MainDataBase dataBase) {
        this.deviceSettings = deviceSettings;
        this.dataBase = dataBase;
        setMoving(true);
		position = deviceSettings.WindowPosition;
        color = deviceSettings.Color;
    }
    
    void setPosition(int position) {
    	this.position = position;
    }
    
    void setColor(int color) {
    	this.color = color;
    }
    
    void setText(String text) {
    	this.text = text;
    }
    
    void setTextColor(int textcolor) {
    	this.textcolor = textcolor;
    }
    
    void setBitmap(Bitmap bitmap) {
    	this.bitmap = bitmap;
    }
    
    void setMoving(boolean moving) {
    	this.moving = moving;
    }
    
    void setVisible(boolean visible) {
    	this.visible = visible;
    }
 
    /**
     * Breaks text into lines whose measured width with paint stays below width. Text that fits
     * whole comes back as one line. Otherwise each line starts after any spaces and is extended
     * word by word while it fits. A first word that is too wide on its own is cut at the longest
     * prefix that fits, at least one character, so every pass advances.
     */
    ArrayList<String> SplitText(String text, Paint paint, float width) {
    	
    	ArrayList<String> gettext = new ArrayList<String>();

    	float len = paint.measureText(text);
    	if (len < width) { 
    		gettext.add(text);
    	} else {
    		//split text lines
    		for (int ntext = 0; ntext < text.length(); ) {
    			// Skips spaces between lines so no line starts with one.
    			if (" ".equals(text.substring(ntext, ntext+1))) {
    				ntext++;
    				continue;
    			}
    			int spl = ntext; 
    			int xml = text.indexOf(" ", ntext); 
    			if (xml >= 0) { 
    				// spl keeps the last word end that still fit; xml becomes text.length() once
    				// no space is left, so the final word is tried too.
    				while (paint.measureText(text, ntext, xml) < width) {
    					spl = xml;
    					if (xml == text.length()) break;
    					xml = text.indexOf(" ", xml + 1);
    					if (xml < 0) xml = text.length();
    				}
    				// Not even the first word fit, so the whole word is taken and cut to size just
    				// below.
    				if (ntext == spl) spl = xml; 
    			} else {
    				spl = text.length(); 
    			} 
    			if (paint.measureText(text, ntext, spl)>width) {
    				spl = ntext;
    				int i = spl + 1;
    				do {
    					if (paint.measureText(text, ntext, i)< width) {
    						spl = i;
    					} else break;
    					i++;
    				} while (i != text.length());
    				// Forces at least one character per line, so a single glyph wider than width
    				// cannot stall the loop.
    				if (spl == ntext) spl = ntext + 1;
    			} 
    			gettext.add(text.substring(ntext, spl));
    			ntext = spl;
    		}
    	}
    	
    	return gettext;
    }
	
    void onDraw(Canvas canvas) {
        if (!visible) return;
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        //draw background rect
        int color, color_r, color_g, color_b; 
        // A device color is forced opaque by setting its alpha byte.
        if (deviceSettings == null) {  
        	color = this.color;
        } else {
        	color = deviceSettings.Color | 0xFF000000;
        }
    	color_r = (color & 0xFF0000) >> 16;
    	color_g = (color & 0x00FF00) >> 8;
    	color_b = (color & 0x0000FF);
        
        int textcolor;
        // Channel sum below 512 picks white text, otherwise black: (200,200,100) sums to 500 and
        // gets white, (200,200,200) sums to 600 and gets black.
        if (this.textcolor == DEFAULT_TEXT_COLOR) {
       		textcolor = (color_r + color_g + color_b) < 2*256 ? Color.WHITE : Color.BLACK; 
        } else {
        	textcolor = this.textcolor;
        }
        
        RectF rect;
        boolean touchdelete = false;
        // At rest the tile sits in its slot and is skipped when it lies horizontally outside
        // view.canvas_rect.
        if (touchmode != TOUCHMODE_MOVE && touchmode != TOUCHMODE_SET && touchmode != TOUCHMODE_DELETE) {
        	move_scale = 1;
        	rect = view.getButtonRect(position);
        	if (rect.right >= view.canvas_rect.left && rect.left <= view.canvas_rect.right) {
        	} else {
        		return;
        	}
        } else {
        	// While dragged or animating, touchdelete says whether the finger is over the delete
        	// area, which fades the tile below.
        	touchdelete = view.getDeleteAreaRect(view.bitmap_delete).contains(touch_x, touch_y);

			WindowButton b;
        	// Only while view.touchmode is 0 are the drop-target outline and delete icon drawn.
        	if (view.touchmode == 0) {
        		if (!touchdelete) {
					int pos = view.getButtonPos(touch_x, touch_y);
					// The target slot gets a white 1 px outline only if it is empty or held by
					// this tile, the same test onEvent uses before taking the slot.
					boolean flag = true;
					for (int i=0; i<view.Buttons.size(); i++) {
						b = view.Buttons.get(i);
						if (b.position == pos) {
							if (b != this) flag = false;
						}
					}
					if (flag) {
						RectF r = view.getButtonRect(pos);
						paint.setStyle(Paint.Style.STROKE);
						paint.setColor(0xFFFFFFFF);
						paint.setStrokeWidth(1);
						canvas.drawRect(r, paint);
					}
				}
            	Bitmap bm = view.bitmap_delete;
				Rect rectbitmap = new Rect(0, 0, bm.getWidth(), bm.getHeight());
				RectF rectcanvas = view.getDeleteAreaRect(view.bitmap_delete);
				canvas.drawBitmap(view.bitmap_delete, rectbitmap, rectcanvas, paint);
            }
            
            paint.setStyle(Paint.Style.FILL);
            // Half the growth is added on each side: move_scale 1.2 gives scale 0.1, widening the
            // tile by 10% of button_width left and right, 1.2 times in all.
            float scale = (move_scale-1)/2;
            rect = new RectF(touch_left-view.button_width*scale, 
            				 touch_top-view.button_height*scale, 
            				 touch_left+view.button_width+view.button_width*scale, 
            				 touch_top+view.button_height+view.button_height*scale);
            // Shadow of ten rounded rings, from an outset of 1.1*scale*width down to
            // 0.2*scale*width, with alpha 5 up to 50, so they stack darker toward the tile;
            // skipped once a deleted tile has shrunk below 0.8.
            if (move_scale >= 0.8f) { 
            	for (int i=0; i< 10; i++) {
            		float k = (1.1f*scale-i*scale*0.1f)*view.button_width; 
            		RectF r = new RectF(rect.left-k, rect.top-k, 
            				            rect.right+k, rect.bottom+k);
            		paint.setColor((i+1)*5 << 24);
            		canvas.drawRoundRect(r, k, k, paint);
            	}
            	
            }
            
        } 
        //draw button rect
        if (touchmode == TOUCHMODE_PRESS || touchmode == TOUCHMODE_LOCK) {
        	// Pressed tiles darken each channel to 80%, so 200 becomes 160.
        	int r = (int)(0.8*color_r);
        	int g = (int)(0.8*color_g);
        	int b = (int)(0.8*color_b);
        	paint.setColor(0xFF000000 + (r << 16) + (g << 8) + b);
        } else {
        	if (touchdelete) {
        		// Over the delete area the tile keeps its color but drops to alpha 0x40.
        		paint.setColor(0x40000000+(0x00FFFFFF & color));
        	} else {
        		paint.setColor(color);
        	}
        }
        canvas.drawRect(rect, paint);

        //button text
        paint.setShadowLayer(0, 0, 0, 0);
        paint.setTypeface(Typeface.create("arial", Typeface.BOLD));
        if (deviceSettings != null) {
        	int    maxtextline = 4;
        	float  top = rect.top;
        	// Icon is 40% of the tile height, 5% from the top, width from the bitmap aspect ratio;
        	// text is then centered in the space below and limited to two lines.
        	if (bitmap != null) {
        		float is = (rect.bottom - rect.top)*0.4f;
        		float padding = (rect.bottom - rect.top)*0.05f;
        		Rect rectbitmap = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        		float k = (float)bitmap.getWidth()/bitmap.getHeight();
        		RectF rectcanvas = new RectF((rect.left+rect.right-is*k)/2, rect.top + padding, 
        				                     (rect.left+rect.right+is*k)/2, rect.top + padding + is);
        		canvas.drawBitmap(bitmap, rectbitmap, rectcanvas, paint);
        		top = rect.top + padding + is;
        		maxtextline = 2;
        	}
        		
        	paint.setColor(textcolor);
        	if (deviceSettings.Name.length() != 0) {
        		float ts = (rect.bottom - rect.top)*0.23f;
        		paint.setTextSize(ts);
        		paint.setTextAlign(Align.CENTER);
        		ArrayList<String> strings = SplitText(deviceSettings.Name, paint, rect.width()*0.95f);
        		int drawtettline = Math.min(strings.size(), maxtextline);
        		// Centers the block of lines: 0.36*ts shifts the baseline to center one line, and
        		// each extra line lifts the start by half a line, so three lines at ts 20 start at
        		// center + 7.2 - 20.
        		float y = (rect.bottom+top)/2 + 0.36f*ts - (drawtettline-1)*ts*0.5f;
        		for (int i = 0; i < drawtettline; i++) { 
        			canvas.drawText(strings.get(i), (rect.left+rect.right)/2, y, paint);
        			y += ts;
        		}
        	} else { 
        		// Without a name, two description strings are shown: only the first wrapped line
        		// of the first, and the second below it at 80% size; getDescriptionStrings must
        		// return at least two entries.
        		float ts = (rect.bottom - rect.top)*0.25f;
        		paint.setTextSize(ts);
        		paint.setTextAlign(Align.CENTER);
                String[] descriptions = deviceSettings.getDescriptionStrings();
        		ArrayList<String> strings = SplitText(descriptions[0], paint, rect.width()*0.95f);
        	    canvas.drawText(strings.get(0), (rect.left+rect.right)/2, (rect.bottom+top)/2 + 0.36f*ts - 0.5f*ts, paint);
        	    paint.setTextSize(0.8f*ts);
            	canvas.drawText(descriptions[1], (rect.left+rect.right)/2, (rect.bottom+top)/2 + 0.36f*ts + 0.5f*ts, paint);
        	}
        } else if (text != null) {
        	float left = rect.left;
        	// Text is 1/3.5 of the tile height, and the icon, 1.5 times the text size tall, sits
        	// left of the text; k holds the icon width and stays 0 without a bitmap.
        	float ts = (rect.bottom - rect.top)/3.5f;
        	float is = ts*1.5f;
        	Rect rectbitmap = null;
        	float k = 0; //k - bitmap width
        	if (bitmap != null) {
            	rectbitmap = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        		k = (float)bitmap.getWidth()/bitmap.getHeight();
        		k = is*k;
        	}
        	paint.setColor(textcolor);
        	paint.setTextAlign(Align.CENTER);
        	paint.setTextSize(ts);
        	
        	ArrayList<String> strings = SplitText(text, paint, (rect.width()-k)*0.95f);
        	int drawtettline = strings.size();
        	
    		float width = 0.0f;
    		for (int i = 0; i < drawtettline; i++) { 
    			float l = paint.measureText(strings.get(i));
    			if (l > width) width = l;
    		}
        	
        	if (bitmap != null) {
        		// Centers icon and widest line together: the icon starts at center - width/2 -
        		// k/2, and the text center is shifted right by k/2.
        		left = (rect.right+rect.left)/2 - width/2 - k/2; 
        		RectF rectcanvas = new RectF(left, (rect.bottom+rect.top-is)/2, 
        				                     left + k, (rect.bottom+rect.top+is)/2);
        		canvas.drawBitmap(bitmap, rectbitmap, rectcanvas, paint);
        	} 
        	float y = (rect.bottom+rect.top)/2 + 0.36f*ts - (drawtettline-1)*ts*0.5f;
		    for (int i = 0; i < drawtettline; i++) { 
		    	canvas.drawText(strings.get(i), (rect.right+rect.left)/2+k/2, y, paint);
		    	y += ts;
		    }
        } else if (bitmap != null) {
        	Rect rectbitmap = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        	// Bitmap alone is 1/1.2 of the tile height, reduced to 80% of the tile width if too
        	// wide: a 100x60 tile with a 3:1 bitmap gives 150 > 100, so the height becomes
        	// 100*0.8/3 ≈ 26.7.
        	float is = (rect.bottom - rect.top)/1.2f;
    		float k = (float)bitmap.getWidth()/bitmap.getHeight();
    		float width = is*k;
    		if (width>rect.width()) {
    			is = rect.width()*0.8f/k;
    		}
        	RectF rectcanvas = new RectF((rect.left+rect.right-is*k)/2, (rect.bottom+rect.top-is)/2, 
                    (rect.left+rect.right+is*k)/2, (rect.bottom+rect.top+is)/2);
        	canvas.drawBitmap(bitmap, rectbitmap, rectcanvas, paint);
        }
    };
    
    /**
     * Returns true when the touch is consumed; non-touch events and hidden tiles return false so
     * other elements can take them.
     */
    public boolean onEvent(WindowEvent event) {
        if (!visible) return false;
        
        if (event.type == WindowEvent.TOUCH) {
        	RectF rect = view.getButtonRect(position);
        	if (touchmode == TOUCHMODE_NO) {
        		if ((event.touch_action == (int)MotionEvent.ACTION_DOWN) 
        				&& rect.contains(event.touch_x, event.touch_y)) {
        			touchmode = TOUCHMODE_PRESS;
        			touch_x = event.touch_x;
        			touch_y = event.touch_y;
        			view.invalidate();
        			if (deviceSettings != null) {
        				// Only device tiles get the long-press timer.
        				stephandler.postDelayed(steprunnable, 700); 
        			}
        			return true;
        		}
        		
        	} else if (touchmode == TOUCHMODE_PRESS) {
        		// Release inside the tile is a click, outside it cancels the press.
        		if (event.touch_action == (int)MotionEvent.ACTION_UP) {
        			stephandler.removeCallbacks(steprunnable);
            		if (rect.contains(event.touch_x, event.touch_y)) {
            			touchmode = TOUCHMODE_LOCK;
            			onClick();
            		} else {
            			touchmode = TOUCHMODE_NO;
            			view.invalidate();
            		}
            		return true;
        		} else if (event.touch_action == (int)MotionEvent.ACTION_MOVE && moving) {
        			float dx = event.touch_x - touch_x;
        			float dy = event.touch_y - touch_y;
        			// Drag starts once the squared distance exceeds 0.002*canvas_height²: for a
        			// 1000 px canvas that is 2000, about 45 px.
        			if (dx*dx + dy*dy > view.canvas_height*view.canvas_height*0.002) {
        				stephandler.removeCallbacks(steprunnable);
        				touchmode = TOUCHMODE_MOVE;
        				// The drag starts from the slot's corner, and touch_x/touch_y are reset so
        				// later moves add only new deltas.
        				touch_left = rect.left;
        				touch_top = rect.top;
            			touch_x = event.touch_x;
            			touch_y = event.touch_y;
            			view.invalidate();
            			stephandler.postDelayed(steprunnable, 30);
        				return true;
        			}
            	}
        	} else if (touchmode == TOUCHMODE_MOVE) {
        		if (event.touch_action == (int)MotionEvent.ACTION_UP) {
        			// Drop test uses the last touch point, not the release point of this event.
        			if (view.touchmode == 0 && view.getDeleteAreaRect(view.bitmap_delete).contains(touch_x, touch_y)) {
        				if (view.touchmode == 0) {
        					touchmode = TOUCHMODE_DELETE;
        					stephandler.postDelayed(steprunnable, 30);
        				}
        			} else { 
        				// The tile takes the slot under the finger only if it is empty or its own,
        				// saving the device record; otherwise it settles back into its old slot.
        				touchmode = TOUCHMODE_SET;
        				if (view.touchmode == 0) {
        					int pos = view.getButtonPos(touch_x, touch_y);
        					boolean flag = true;
							WindowButton b;
        					for (int i=0; i<view.Buttons.size(); i++) {
        						b = view.Buttons.get(i);
        						if (b.position == pos) {
        							if (b != this) flag = false;
        						}
        					}
        					if (flag) {
        						position = pos;
        						if (deviceSettings != null) {
        							deviceSettings.WindowPosition = position;
        							dataBase.saveDevice(deviceSettings);
        						}
        					}
        				}
        				set_left = touch_left;
        				set_top = touch_top;
        				stephandler.postDelayed(steprunnable, 30);
        			}
        			view.invalidate();
        			return true;
        		} else if (event.touch_action == (int)MotionEvent.ACTION_MOVE) {
        			float dx = event.touch_x - touch_x;
        			float dy = event.touch_y - touch_y;
    				// Tile follows the finger by the delta since the previous event.
    				touch_left += dx;
    				touch_top += dy;
        			touch_x = event.touch_x;
        			touch_y = event.touch_y;
        			
        			if (view.touchmode == 0) {
	                	// Near either canvas edge, within view.mX*5, the view scrolls so the tile
	                	// can reach other pages.
	                	if (touch_x < view.mX*5) {
	                		//button moving to left
	                		view.ScrollLeft();
	                	} else if (touch_x > view.canvas_width - view.mX*5) {
	                		//button moving to right
	                		view.ScrollRight();
	                	}
        			}
        			
        			view.invalidate();
        			return true;
        		}
        	}
        }
      	return false;
    }
    
    /**
     * Base click only returns the tile to rest and redraws.
     */
    public void onClick() {
    	touchmode = TOUCHMODE_NO;
    	view.invalidate();
    }
    
    public void onSetting() {
    	touchmode = TOUCHMODE_NO;
    	view.invalidate();
    }
    
    /**
     * Removes the tile from the view and its device record from the database.
     */
    public void onDelete() {
    	touchmode = TOUCHMODE_NO;
    	view.Buttons.remove(this);
    	if (deviceSettings != null) {
    		dataBase.deleteDevice(deviceSettings);
    	}
    	view.invalidate();
    }
    
 	static int getRandomColor(Context context) {
		// Picks one entry of the button_colors resource array uniformly at random.
		int Colors1[] = context.getResources().getIntArray(R.array.button_colors);
		Random rnd = new Random();
		// The array needs at least one entry, because Random.nextInt rejects a bound of zero.
		int n = rnd.nextInt(Colors1.length); 
		return Colors1[n]; 
    }
	
	public void Destroy() { 
	}
}
