/*
 * Draws a horizontally paged grid of buttons and turns touches into either button events or page
 * swipes. CalculateScreen, run from onDraw, fits a 2x8 (portrait) or 4x4 (landscape) grid into the
 * view and caches the pixel sizes that getButtonRect uses to place position p on page p/16,
 * rounded down. onTouchEvent turns each pointer action into a WindowEvent for Event, a state
 * machine over touchmode that shares pressevent, screen_X and the stephandler timer with
 * steprunnable. Button events reach the list of buttons through EventTranslate; swipes move
 * screen_X, which is then animated to a page boundary in 20 ms steps.
 */
package com.example.remotexy2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

class WindowView extends View {

	/**
	 * Drawn in list order and offered events in list order; the first button whose onEvent returns
	 * true stops the search.
	 */
	ArrayList<WindowButton> Buttons = new ArrayList<WindowButton>();

	float mX, mY;			// Множитель получения координат в дюймах на Android устройстве
	float button_X0, button_Y0;	// позиция отображения первой кнопки
	float button_dX, button_dY; // смещение между двумя соседними кнопками
	/**
	 * Filled once by CalculateScreen; until then they are zero.
	 */
	float button_width, button_height; // размеры кнопки на экране в точках

	/**
	 * Portrait gives 2 columns by 8 rows and landscape 4 by 4, so either way a page holds 16
	 * positions, matching screen_button_count.
	 */
	static final int portret_button_count_X = 2; // количество кнопок в ряду по Х вортикальная ориентация
	static final int portret_button_count_Y = 8; // количество кнопок в ряду по Y вортикальная ориентация

	static final int landscape_button_count_X = 4; // количество кнопок в ряду по Х горизонтальная ориентация
	static final int landscape_button_count_Y = 4; // количество кнопок в ряду по Y горизонтальная ориентация

	static final int free_space = 5; // отступ от края экрана в единицах сетки

	int button_count_X, button_count_Y;	// количество отображаемых кнопок на экране (ряд и колонка)
	/**
	 * Indexed [row][column]; each cell holds a position 0–15 within a page, which getButtonRect
	 * searches to find the cell.
	 */
	int[][] buttons_array;				// массив расположения кнопок на экране

	static final int screen_button_count = 16;

	/**
	 * Sizes in grid units; neighbouring buttons are one extra unit apart, hence the +1 in every
	 * spacing formula.
	 */
	private static int button_size_X = 30;  // Размеры кнопок X, Y по умолчанию

	private static int button_size_Y = 15;

	/**
	 * Positions 0–3 fill the top 2x2 block: 0 top-left, 1 below it, 2 to its right, 3 above 2.
	 */
	static final int[][] portret_buttons_array =
			{
					{   0,  3 },
					{   1,  2 },
					{   4,  7 },
					{   5,  6 },
					{   9, 10 },
					{   8, 11 },
					{  13, 14 },
					{  12, 15 }
			};

	static final int[][] landscape_buttons_array =
			{
					{   0,  1,  2,  3 },
					{   4,  5,  6,  7 },
					{   8,  9, 10, 11 },
					{  12, 13, 14, 15 }
			};

	int canvas_width, canvas_height;
	RectF canvas_rect;

	private MainActivity context;
	int orientation;

	/**
	 * Page index; the page sits at screen_X = -curscreen_count*canvas_width when at rest.
	 */
	public int curscreen_count = 0;

	public Bitmap bitmap_delete = null;
	public Bitmap bitmap_theam = null;

	void setTheam(int res_image) {
		bitmap_theam = BitmapFactory.decodeResource(context.getResources(), res_image);

	}

	public WindowView(Context context) {
		super(context);
		init(context);
	}

	public WindowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WindowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		// The cast fails if the view is created with any other Context, and saveCurScreen later
		// relies on it.
		this.context = (MainActivity)context;

		bitmap_delete = BitmapFactory.decodeResource(context.getResources(), R.drawable.delete_red);

	}

	void AddButton(WindowButton button)
	{
		// Gives the button a back-reference to this view before it joins the list.
		button.view = this;
		Buttons.add(button);
		invalidate();
	}

	void clearButton()
	{
		// Each button gets Destroy before it leaves the list, removing from the front until empty.
		while (Buttons.size() > 0)
		{
			WindowButton b = Buttons.get(0);
			b.Destroy();
			Buttons.remove(0);
		}
	}

	private boolean screencalculated = false;

	private void CalculateScreen()
	{
		// The flag is set below and cleared nowhere in this class, so sizes come from the first
		// draw's width, height and orientation.
		if (!screencalculated)
		{
			orientation = context.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				button_count_X = WindowView.portret_button_count_X;  // Горизонтальное количество кнопок
				button_count_Y = WindowView.portret_button_count_Y;	 // Вертикальное количество кнопок
				buttons_array = portret_buttons_array;				 // Расположение кнопок
			}
			else
			{
				button_count_X = WindowView.landscape_button_count_X; // Горизонтальное количество кнопок
				button_count_Y = WindowView.landscape_button_count_Y; // Вертикальное количество кнопок
				buttons_array = landscape_buttons_array; // Расположение кнопок
			}

			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

			canvas_width = getWidth();
			canvas_height = getHeight();

			canvas_rect = new RectF(0, 0, canvas_width, canvas_height);

			float xd = (float)canvas_width / displaymetrics.xdpi;
			float yd = (float)canvas_height / displaymetrics.ydpi;

			// вычисление множителя получения координат для Android в дюймах
			int mX_count = (button_size_X + 1) * button_count_X - 1 + free_space * 2;
			// Grid extent in units; portrait gives 31*2-1+10 = 71 by 16*8-1+10 = 137.
			int mY_count = (button_size_Y + 1) * button_count_Y - 1 + free_space * 2;
			float m;
			// m is inches per grid unit, the smaller fit of the two axes so the whole grid fits;
			// for a 1080x1920 view at 420 dpi, 2.571/71 = 0.0362 and 4.571/137 = 0.0334, so height
			// wins and mX = 420*0.0334 ≈ 14 px.
			if (xd / mX_count < yd / mY_count)
			{
				m = xd / mX_count;
			}
			else
			{
				m = yd / mY_count;
			}
			mX = displaymetrics.xdpi*m;
			mY = displaymetrics.ydpi*m;

			button_dX = mX * (button_size_X + 1);  // расстояние между двумя соседними кнопками по Х
			button_dY = mY * (button_size_Y + 1);  // расстояние между двумя соседними кнопками по Y
			button_width = mX * button_size_X;
			button_height = mY * button_size_Y;

			// Centres the grid on the canvas, then steps in by the free_space margin.
			button_X0 = (canvas_width - (mX * (mX_count)))/2 + mX * free_space; // координата левой верхней кнопки
			button_Y0 = (canvas_height - (mY * (mY_count)))/2 + mY * free_space; // координата левой верхней кнопки

			// Recomputed here because setCurScreen may run while canvas_width is still 0.
			screen_X = -curscreen_count*canvas_width;

			screencalculated = true;
		};
	}

	RectF getButtonRect(int position)
	{
		// Adding 160 before dividing makes integer division round down for positions down to -160:
		// -1 gives 159/16-10 = -1, so page -1, slot 15; 17 gives 11-10 = 1, slot 1.
		int screen = (position + screen_button_count*10)/screen_button_count - 10;
		int screen_position = position - screen*screen_button_count;
		for (int x=0; x<button_count_X; x++)
		{
			for (int y=0; y<button_count_Y; y++)
			{
				if (buttons_array[y][x] == screen_position)
				{
					// Adds the scroll offset and one canvas width per page, so buttons on other
					// pages lie off-screen until scrolled in.
					float left = screen_X + canvas_width*screen + button_X0 + x * button_dX;
					float top = button_Y0 + y * button_dY;
					float right = left + button_width;
					float bottom = top + button_height;
					return new RectF(left,top,right,bottom);
				}
			}
		}
		return new RectF(0,0, button_width, button_height);
	}

	public RectF getDeleteAreaRect(Bitmap bitmap)
	{
		// k is the bitmap's width-to-height ratio, used to keep its aspect.
		float k = (float)bitmap.getWidth()/(float)bitmap.getHeight();
		float bm_width = button_width*0.4f;
		float bm_height = bm_width/k;
		float y = button_height*0.2f;
		// Centred horizontally, 40% of a button wide, its top 20% of a button height down; a 420
		// px button and a 100x50 bitmap give 168x84.
		return new RectF((canvas_width - bm_width)/2, y, (canvas_width + bm_width)/2, y + bm_height);
	}

	int getButtonPos(float x, float y)
	{
		// Tests only the 16 positions of the current page, in their scrolled coordinates; 0 is
		// returned also when none contains the point.
		for (int pos = curscreen_count*screen_button_count; pos < curscreen_count*screen_button_count + screen_button_count; pos++)
		{
			RectF r = getButtonRect(pos);
			if (r.contains(x, y)) return pos;
		}
		return 0;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		CalculateScreen();

		int i;
  	    WindowButton actbt, bt;

		Paint paint = new Paint();
	    paint.setAntiAlias(true);

		// фон
   		paint.setColor(-16695215);
   		canvas.drawPaint(paint);

   		// Background circles move at a tenth of the page offset, behind the buttons.
   		float dx = screen_X/10;

   		paint.setStyle(Paint.Style.STROKE);
   		paint.setColor(-15970201);

   		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			paint.setStrokeWidth((float) canvas_width * 0.02f);
			canvas.drawCircle((float) canvas_width * 0.8f + dx, (float) canvas_height * 0.2f,
					(float) canvas_width * 0.5f, paint);
			paint.setStrokeWidth((float) canvas_height * 0.015f);
			canvas.drawCircle((float) canvas_width * 0.45f + dx, (float) canvas_height * 0.9f,
					(float) canvas_width * 0.35f, paint);
		}
		else
		{
			paint.setStrokeWidth((float) canvas_height * 0.02f);
			canvas.drawCircle((float) canvas_width * 0.8f + dx, (float) canvas_height * 0.2f,
					(float) canvas_height * 0.5f, paint);
			paint.setStrokeWidth((float) canvas_height * 0.015f);
			canvas.drawCircle((float) canvas_width * 0.45f + dx, (float) canvas_height * 0.9f,
					(float) canvas_height * 0.35f, paint);
		}

		// Theme image is drawn at alpha 128, sized from button spacing with its aspect kept, and
		// moved by twice the background offset.
		if (bitmap_theam != null)
		{
			Rect bitmap_theam_rect = new Rect(0, 0, bitmap_theam.getWidth(), bitmap_theam.getHeight());

			int bitmap_theam_canvas_width, bitmap_theam_canvas_height, bitmap_theam_canvas_x, bitmap_theam_canvas_y;

			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				bitmap_theam_canvas_width = Math.round(2f * button_dX);
				bitmap_theam_canvas_x = (int)(2f * dx + (canvas_width - bitmap_theam_canvas_width)/2);
				bitmap_theam_canvas_y = (int)(button_Y0 + 2.1 * button_dY);
				bitmap_theam_canvas_height = Math.round(bitmap_theam_canvas_width * bitmap_theam.getHeight()/bitmap_theam.getWidth());
			}
			else {
				bitmap_theam_canvas_height = Math.round(1.8f * button_dY);
				bitmap_theam_canvas_width = Math.round(bitmap_theam_canvas_height * bitmap_theam.getWidth()/bitmap_theam.getHeight());
				bitmap_theam_canvas_x = (int)(button_X0 + 2f * dx);
				bitmap_theam_canvas_y = (int)(button_Y0 + 1.1 * button_dY);
			}

			Rect canvas_rect =  new Rect(
					bitmap_theam_canvas_x, bitmap_theam_canvas_y,
					bitmap_theam_canvas_x + bitmap_theam_canvas_width, bitmap_theam_canvas_y + bitmap_theam_canvas_height);
			Paint bitmap_paint = new Paint();
			bitmap_paint.setAlpha(128);

			canvas.drawBitmap(bitmap_theam,
					bitmap_theam_rect,
					canvas_rect,
					bitmap_paint);
		}

        actbt = null;
  		// Buttons with touchmode 0 are drawn first; the last one with a non-zero touchmode is
  		// drawn after all others so it stays on top.
  		for (i = 0; i < Buttons.size(); i++)
  		{
  			bt = Buttons.get(i);
  			if (bt.touchmode == 0) Buttons.get(i).onDraw(canvas); else actbt = bt;
  		}
  		if (actbt != null) actbt.onDraw(canvas);

		if (touchmode == TOUCHMODE_MOVE || touchmode == TOUCHMODE_SET)
		{
			// c measures how far the view is from rest; alpha is 24 at rest, 124 when 5*mX off,
			// capped at 255.
			int c = -curscreen_count*canvas_width - screen_X;
			if (c < 0) c = -c;
			c = ((int)(c/mX*20f))+24;
			if (c > 255) c = 255;

			paint.setStyle(Paint.Style.STROKE);
			// Puts alpha c in the top byte of an ARGB colour whose colour bits are all set.
			paint.setColor((c<<24)+0xffffff);
			paint.setStrokeWidth(1);
			// Outlines the grid area, padded by one unit, for the current page and both
			// neighbours.
			for (i=-1; i<=1; i++)
			{
				RectF r = new RectF(
						screen_X+(curscreen_count+i)*canvas_width + button_X0 - mX,
						button_Y0 - mY,
						screen_X+(curscreen_count+i)*canvas_width + canvas_width - button_X0 + mX,
						canvas_height - button_Y0 + mY);
				canvas.drawRect(r, paint);
			}
		}
	}

	float touch_x;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		super.onTouchEvent(event);

		int action = event.getActionMasked();

		// A move carries every pointer, so one event is sent per pointer.
		if (action == MotionEvent.ACTION_MOVE)
		{
			int pointerCount = event.getPointerCount();
			for (int i=0; i<pointerCount; i++)
			{
				Event(WindowEvent.EventTouch(action, event.getX(i), event.getY(i), event.getPointerId(i)));
			}
			return true;
		}

		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP ||
			action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
		{
			// Downs and ups concern only the pointer at the action index.
			int i = event.getActionIndex();
			Event(WindowEvent.EventTouch(action, event.getX(i), event.getY(i), event.getPointerId(i)));
		}
			
		return true;
	}		
	
	/**
	 * NO idle, PRESS a held down, MOVE dragging pages, SET animating to set_screen_X.
	 */
	static int TOUCHMODE_NO = 0;
	static int TOUCHMODE_PRESS = 1;
	static int TOUCHMODE_MOVE = 2;
	static int TOUCHMODE_SET = 3;

	int touchmode = TOUCHMODE_NO;
	/**
	 * Touch event held back until the timer fires or the next event decides its fate.
	 */
	WindowEvent pressevent = null;
	int screen_X = 0; // смещение экрана в точках
	int set_screen_X = 0;

	/**
	 * Pages run from -2 to 2 through ScrollLeft and ScrollRight.
	 */
	static int screen_left_right = 2;

	public boolean Event(final WindowEvent event)
	{
		if (touchmode == TOUCHMODE_NO)
		{
			// Only a down in type-1 events starts a press; any other event falls through to the
			// buttons.
			if (event.type == 1 && event.touch_action == MotionEvent.ACTION_DOWN)
			{
				// A tap's release still waiting on the timer goes out before this down.
				stephandler.removeCallbacks(steprunnable);
				if (pressevent != null) EventTranslate(pressevent);
				touchmode = TOUCHMODE_PRESS;
				touch_x = event.touch_x;
				pressevent = event;
				// If no drag begins within 200 ms, steprunnable forwards the held down to the
				// buttons.
				stephandler.postDelayed(steprunnable, 200);
				return true;
			}
		}
		else if (touchmode == TOUCHMODE_PRESS)
		{
			if (event.type == 1)
			{
				if (event.touch_action == MotionEvent.ACTION_MOVE)
				{
					float cx = (float)canvas_width*0.02f;
					// A drag starts once x moves more than 2% of the width, about 21 px on a 1080
					// px view; smaller moves reach the buttons.
					if (((event.touch_x-touch_x > cx)) || ((touch_x-event.touch_x > cx)))
					{
						touchmode = TOUCHMODE_MOVE;
						touch_x = event.touch_x;
						stephandler.removeCallbacks(steprunnable);
						pressevent = null;
						invalidate();
					}
				}
				else if (event.touch_action == MotionEvent.ACTION_UP)
				{
					stephandler.removeCallbacks(steprunnable);
					touchmode = TOUCHMODE_NO;
					// A quick tap sends its down now and holds the up for 100 ms, so the button
					// sees a press before the release.
					EventTranslate(pressevent);
					pressevent = event;
					stephandler.postDelayed(steprunnable, 100);
					return true;
				}
			}
		}
		else if (touchmode == TOUCHMODE_MOVE)
		{
			int prev_screen_x = -curscreen_count*canvas_width;
			if (event.touch_action == MotionEvent.ACTION_MOVE)
			{
				float dx = (event.touch_x - touch_x);
				int screen_dx = (int)(screen_X + dx - prev_screen_x);
				// On an edge page, a drag past 16% of the width towards a page that does not exist
				// is ignored.
				if ((-curscreen_count == screen_left_right && (screen_dx > canvas_width*0.2f*0.8)) ||
					(curscreen_count == screen_left_right && screen_dx < -canvas_width*0.2f*0.8))
				{
					return true;
				}
				screen_X = (int)(screen_X+dx);
				touch_x = event.touch_x;
				invalidate();
				return true;
			}
			else if (event.touch_action == MotionEvent.ACTION_UP)
			{
				int screen_dx = screen_X - prev_screen_x;
				// More than 20% of the width dragged turns the page; less snaps back through SET.
				if (screen_dx > canvas_width*0.2f)
				{
					ScrollLeft();
					return true;
				}
				if (screen_dx < -canvas_width*0.2f)
				{
					ScrollRight();
					return true;
				}
				set_screen_X = prev_screen_x;
				touchmode = TOUCHMODE_SET;
				stephandler.postDelayed(steprunnable, 20);
				invalidate();
			}
			return true;
		}
		else if (touchmode == TOUCHMODE_SET)
		{
			// Downs are dropped while the snap animation runs; other events still reach the
			// buttons.
			if (event.touch_action == MotionEvent.ACTION_DOWN) return true;
		};
		return EventTranslate(event);
	};

	public void setCurScreen(int curscreen)
	{
		curscreen_count = curscreen;
		screen_X = -curscreen_count*canvas_width;
	}

	public boolean EventTranslate(final WindowEvent event)
	{
		int i;
		// Only the first button that accepts the event receives it.
		for (i = 0; i < Buttons.size(); i++)
		{
			if (Buttons.get(i).onEvent(event)) return true;
		};
		return false;
	};

	/**
	 * Handler() posts to the looper of the thread that built the view.
	 */
	Handler stephandler = new Handler();
    Runnable steprunnable = new Runnable()
    {
		@Override
		public void run()
		{
			// Clears any other pending copy so only one step is queued.
			stephandler.removeCallbacks(steprunnable);
			if (touchmode == TOUCHMODE_NO || touchmode == TOUCHMODE_PRESS)
			{
				touchmode = TOUCHMODE_NO;
				WindowEvent held = pressevent;
				pressevent = null;
				if (held != null) EventTranslate(held);
			}
			else if (touchmode == TOUCHMODE_SET)
			{
				if (screen_X > set_screen_X)
				{
		        	// Moves a tenth of the remaining distance, kept between mX and 10*mX px; with
		        	// mX = 14 and 1000 px left, 100 rises to 140.
		        	float dx = (screen_X-set_screen_X)/10;
		        	if (dx > mX*10) dx = mX*10;
		        	if (dx < mX) dx = mX;
		        	screen_X = (int)(screen_X - dx);
					if (screen_X > set_screen_X)
					{
						stephandler.postDelayed(steprunnable, 20);
					}
					else
					{
						// Past the target, the offset snaps to it and the animation ends.
						screen_X = set_screen_X;
						touchmode = TOUCHMODE_NO;
					}
				}
				else
				{
		        	float dx = (set_screen_X-screen_X)/10;
		        	if (dx > mX*10) dx = mX*10;
		        	if (dx < mX) dx = mX;
		        	screen_X = (int)(screen_X + dx);
					if (screen_X < set_screen_X)
					{
						stephandler.postDelayed(steprunnable, 20);
					}
					else
					{
						screen_X = set_screen_X;
						touchmode = TOUCHMODE_NO;
					}
				}
	        	invalidate();
			};
		};
    };

	public void ScrollLeft()
	{
		// Only moves when not already on page -2; the new index is saved through the activity.
		if (-curscreen_count != screen_left_right)
		{
			curscreen_count--;
			set_screen_X = -curscreen_count*canvas_width;
			touchmode = TOUCHMODE_SET;
			stephandler.postDelayed(steprunnable, 20);
			invalidate();
			context.saveCurScreen();
		}
	};

	public void ScrollRight()
	{
		// Mirror of ScrollLeft, stopping at page 2.
		if (curscreen_count != screen_left_right)
		{
			curscreen_count++;
			set_screen_X = -curscreen_count*canvas_width;
			touchmode = TOUCHMODE_SET;
			stephandler.postDelayed(steprunnable, 20);
			invalidate();
			context.saveCurScreen();
		}
	};


}
