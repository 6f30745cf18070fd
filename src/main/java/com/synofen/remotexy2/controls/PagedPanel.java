/*
 * A horizontally paged panel that draws a background, a bottom bar of tooltip widgets, a row of
 * page-indicator dots and a layer of overlay widgets, and turns horizontal drags into page
 * changes. onLayoutUpdated sizes the margins, and the navigation bar, page counter and window
 * rectangles then stack up from the bottom of the view. handleTouch runs a small NO/PRESS/MOVE
 * state machine: a still press is handed to the overlays late, while a drag moves pagePos directly
 * and picks a targetPage on release. A repeating frameTask on the handler calls tick at fps, which
 * eases pagePos toward targetPage and advances the overlay animations.
 */
package com.synofen.remotexy2.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.synofen.remotexy2.device.ConnectionManager;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.DeviceInfo;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.r.TouchEvent;
import com.synofen.remotexy2.ui.ControlView;

import java.util.ArrayList;

public class PagedPanel extends ControlView {
    double fps = 50.0;
    double margin = 0.0;
    double gap = 0.0;
    double pageSpacing = 0.0;
    double counterHeight = 0.0;
    ArrayList<TooltipWidget> widgets = new ArrayList<>();
    ArrayList<InteractiveWidget> overlays = new ArrayList<>();
    public ConnectionManager model = null;
    /**
     * Scroll position in page units, where 1.5 is halfway between pages 1 and 2; targetPage is the
     * whole page the animation settles on.
     */
    double pagePos = 0.0;
    double targetPage = 0.0;

    enum TouchState { NO, PRESS, MOVE, SET };
    TouchState touchState = TouchState.NO;

    /**
     * Pointer of the tracked gesture, reset to 0 on release; touchStartX and startPos are captured
     * at touch down so drags are measured from there.
     */
    int pointerId = 0;
    double touchStartX = 0.0;
    double startPos = 0.0;
    TouchEvent pendingTouch = null;

    /**
     * Every 20 ticks blinkPhase steps through 0 to 3 and the view repaints; at 50 fps that is
     * every 0.4 s.
     */
    int frameCount = 0;
    int blinkPhase = 0;

    GridCell grid = GridCell.defaultCell();

    public PagedPanel(Context uiContext, ConnectionManager aModel, int aPage) {
        super(uiContext);
        model = aModel;
        pagePos = aPage;
        targetPage = aPage;
        // The first tick is scheduled 1000 / 50 = 20 ms ahead.
        handler.postDelayed(frameTask, (long) (1000.0 / fps));
    }

    /**
     * Only visible tooltips share the width, and w is placed by its index among them. For example,
     * with viewWidth 1000, gap 10 and three visible, each slot is 330 wide, and the second starts
     * at x 340 with width 320. Returns null when w is hidden or not in the list.
     */
    public RectD tooltipRect(TooltipWidget w) {
        // Bottom row of visible tooltips.
        int idx = -1;
        int n = 0;
        for (int i = 0; i < widgets.size(); ++i) {
            TooltipWidget t = widgets.get(i);
            if (t.visible) {
                if (w == t)
                    idx = n;
                n++;
            }
        }
        if (idx >= 0) {
            double wf = (viewWidth - gap) / n;
            double x = gap + idx * wf;
            double w2 = wf - gap;
            return RectD.ofSize(x, viewHeight - (margin + unitScale * gap), w2, margin);
        } else
            return null;
    }

    /**
     * cell.layer shifts the rectangle by whole window widths, one per page. In landscape, rows run
     * across and columns stack upward, so column 0 ends up at the bottom. Vertical spacing is
     * scaled by unitScale.
     */
    public RectD pageRect(GridCell cell) {
        RectD win = getWindowRect();
        double x = cell.layer * win.width();
        RectD r;
        if (orientation == DeviceInfo.Orientation.PORTRAIT) {
            double cw = (win.width() - pageSpacing) / grid.column;
            double ch = (win.height() - pageSpacing * unitScale) / grid.row;
            double l = win.left + x + cell.column * cw + pageSpacing;
            double t = win.top + cell.row * ch + pageSpacing;
            r = RectD.ofSize(l, t, cw - pageSpacing, ch - pageSpacing * unitScale);
        } else {
            double cw = (win.width() - pageSpacing) / grid.row;
            double ch = (win.height() - pageSpacing * unitScale) / grid.column;
            double l = win.left + x + cell.row * cw + pageSpacing;
            double t = win.top + (grid.column - 1 - cell.column) * ch + pageSpacing * unitScale;
            r = RectD.ofSize(l, t, cw - pageSpacing, ch - pageSpacing * unitScale);
        }
        return r;
    }

    /**
     * margin is the smaller of 0.3 inch and 7% of the long side (portrait) or short side
     * (landscape), and counterHeight is the smaller of 0.13 inch and 3%. gap is always a tenth of
     * margin.
     */
    @Override
    public void onLayoutUpdated() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        if (orientation == DeviceInfo.Orientation.PORTRAIT) {
            margin = Math.min(displayMetrics.ydpi * 0.3, longSide * 0.07);
            pageSpacing = (longSide / grid.row) * 0.08;
            counterHeight = Math.min(0.13 * displayMetrics.ydpi, 0.03 * longSide);
        } else {
            margin = Math.min(displayMetrics.xdpi * 0.3, shortSide * 0.07);
            pageSpacing = (shortSide / grid.row) * 0.08;
            counterHeight = Math.min(0.13 * displayMetrics.xdpi, 0.03 * shortSide);
        }
        gap = margin * 0.1;

    }

    public void setPage(int page) {
        targetPage = page;
    }

    /**
     * Does nothing while the bar has zero height, which happens when no tooltip is visible.
     * Otherwise it fills a 40% white strip and calls draw on every widget.
     */
    public void drawWidgets(Canvas canvas) {
        RectD r = getNavigationBarRect();
        if (r.top < r.bottom) {
            CanvasPainter p = new CanvasPainter(canvas);
            p.setColor(ArgbColor.fromRgb(0x00FFFFFF));
            p.setAlpha(0.4);
            p.fillRect(r);
            for (int i = 0; i < widgets.size(); ++i)
                widgets.get(i).draw(canvas);
        }
    }

    /**
     * Painting order sets the stacking: the background and circles first, then tooltips, the
     * counter, and overlays on top. Each circle moves left by 10% of the view width per page,
     * giving a parallax effect.
     */
    @Override
    public void drawContent(RectD r, Canvas canvas) {
        CanvasPainter p = new CanvasPainter(canvas);

        p.setColor(ArgbColor.fromRgb(0x00014051));
        p.fillRect(r);

        // Draw scrolling background: two large circles.
        p.setColor(ArgbColor.fromRgb(0x000C5067));
        if (orientation == DeviceInfo.Orientation.PORTRAIT) {
            p.setStrokeWidth(shortSide * 0.015);
            p.fillOval(RectD.ofCenter(viewWidth * 0.8 - pagePos * viewWidth * 0.1, viewHeight * 0.2, viewWidth * 0.5, viewWidth * 0.5 * unitScale));
            p.setStrokeWidth(shortSide * 0.02);
            p.fillOval(RectD.ofCenter(viewWidth * 0.45 - pagePos * viewWidth * 0.1, viewHeight * 0.9, viewWidth * 0.35, viewWidth * 0.35 * unitScale));
        } else {
            p.setStrokeWidth(longSide * 0.015);
            p.fillOval(RectD.ofCenter(viewWidth * 0.8 - pagePos * viewWidth * 0.1, viewHeight * 0.2, viewHeight * 0.5, viewHeight * 0.5 * unitScale));
            p.setStrokeWidth(longSide * 0.02);
            p.fillOval(RectD.ofCenter(viewWidth * 0.45 - pagePos * viewWidth * 0.1, viewHeight * 0.9, viewHeight * 0.35, viewHeight * 0.35 * unitScale));
        }
        drawWidgets(canvas);

        drawPageCounter(canvas);

        drawOverlays(canvas);
    }

    /**
     * The widget is attached to this panel before it can receive touches or ticks.
     */
    public void addOverlay(InteractiveWidget w) {
        w.attachScreen(this);
        overlays.add(w);
    }

    /**
     * A down inside the window is only recorded and is not dispatched yet. The 200 ms timer fires
     * onPressTimeout only if this same event is still pending.
     */
    @Override
    public boolean handleTouch(final TouchEvent e) {
        RectD win = getWindowRect();
        if (e.action == TouchEvent.TouchAction.TOUCH_DOWN &&
                win.contains(e.x, e.y)) {
            pointerId = e.pointerId;
            touchStartX = e.x;
            startPos = pagePos;
            pendingTouch = e;
            touchState = TouchState.PRESS;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingTouch == e)
                        onPressTimeout();
                }
            }, 200);
            return false;
        } else if (pointerId == e.pointerId) {
            if (touchState == TouchState.PRESS && e.action == TouchEvent.TouchAction.TOUCH_MOVE) {
                // Movement beyond 2% of the window width counts as a drag, e.g. 20 px for a width
                // of 1000.
                double threshold = win.width() * 0.02;
                double dt = e.x - touchStartX;
                if ((dt > threshold) || (dt < -threshold)) {
                    touchState = TouchState.MOVE;
                }
            } else if (touchState == TouchState.PRESS && e.action == TouchEvent.TouchAction.TOUCH_UP) {
                pointerId = 0;
                touchState = TouchState.NO;
                TouchEvent re = pendingTouch;
                if (re != null) {
                    boolean handled = dispatchOverlays(re);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dispatchOverlays(e);
                        }
                    }, 100);
                    pendingTouch = null;

                    return handled;
                }
            }
            // Dragging left (negative dt) advances pages. The position may overscroll by 0.2 page
            // at either end, and all drag events are consumed.
            if (touchState == TouchState.MOVE && (e.action == TouchEvent.TouchAction.TOUCH_MOVE || e.action == TouchEvent.TouchAction.TOUCH_UP)) {
                double dt = e.x - touchStartX;
                pagePos = startPos - dt / win.width();
                // GridCell.maxLayer(model) minus one is taken as the last page index.
                double lastPage = GridCell.maxLayer(model) - 1;
                double maxPage = 0.2 + lastPage;
                if (pagePos < -0.2) pagePos = -0.2;
                if (pagePos > maxPage) pagePos = maxPage;
                // On release, the panel moves one page if the drag passed a quarter page. For
                // example, with startPos 1, width 1000 and dt -300, pagePos is 1.3, which is
                // greater than 1.25, so the target is 2. The result is then clamped to
                // 0..lastPage.
                if (e.action == TouchEvent.TouchAction.TOUCH_UP) {
                    pointerId = 0;
                    touchState = TouchState.NO;
                    targetPage = Math.round(startPos);
                    if (pagePos < startPos - 0.25)
                        targetPage = Math.round(startPos) - 1;
                    else if (pagePos > startPos + 0.25)
                        targetPage = Math.round(startPos) + 1;
                    if (targetPage < 0)
                        targetPage = 0;
                    if (targetPage > lastPage)
                        targetPage = lastPage;
                }
                return true;
            }
        }
        // Every overlay and widget gets the event, because each handleTouch call is evaluated
        // before the OR with earlier results.
        boolean handled = dispatchOverlays(e);
        for (int i = 0; i < widgets.size(); ++i)
            handled = widgets.get(i).handleTouch(e) || handled;
        return handled;
    }

    /**
     * Draws N+1 dots spaced four dot widths apart and centred on the strip. For example, a height
     * of 40 gives dots of size 10 spaced 40 apart, so three pages sit at centerX-40, centerX and
     * centerX+40. The dot at the rounded pagePos is drawn opaque and the others at half opacity.
     */
    public void drawPageCounter(Canvas canvas) {
        RectD r = getPageCounterRect();
        CanvasPainter p = new CanvasPainter(canvas);

        int N = GridCell.maxLayer(model) - 1;
        double ws = r.height() / 4.0;
        double sum = 4.0 * ws;
        double x = r.centerX() - N * sum / 2.0;
        p.setColor(ArgbColor.fromRgb(0x00FFFFFF));
        for (int i = 0; i <= N; ++i) {
            RectD r1 = RectD.ofCenter(x + i * sum, r.top + r.height() * 0.35, ws, ws * unitScale);
            p.setAlpha(0.5);
            if (i == (int) Math.round(pagePos))
                p.setAlpha(1.0);
            p.fillOval(r1);
        }
    }

    /**
     * Every overlay sees the event, and the result is true if any of them handled it.
     */
    public boolean dispatchOverlays(TouchEvent e) {
        boolean handled = false;
        for (int i = 0; i < overlays.size(); ++i)
            handled = overlays.get(i).handleTouch(e) || handled;
        return handled;
    }

    public void tick() {
        ++frameCount;
        if (frameCount >= 20) {
            frameCount = 0;

            ++blinkPhase;
            if (blinkPhase >= 4)
                blinkPhase = 0;
            invalidate();
        }

        // Animate towards the target page while no touch is in progress.
        if (touchState == TouchState.NO) {
            if (targetPage > pagePos) {
                pagePos += (targetPage - pagePos) * 0.17 + 0.005;
                if (pagePos > targetPage)
                    pagePos = targetPage;
                invalidate();
            } else if (targetPage < pagePos) {
                pagePos -= (pagePos - targetPage) * 0.17 + 0.005;
                if (pagePos < targetPage)
                    pagePos = targetPage;
                invalidate();
            }
        }

        for (int i = 0; i < overlays.size(); ++i) {
            InteractiveWidget w = overlays.get(i);
            w.updateAnimation();
        }
    }

    public void drawOverlays(Canvas canvas) {
        CanvasPainter p = new CanvasPainter(canvas);

        RectD win = getWindowRect();
        // If not on a page, draw positionning.
        if (pagePos != Math.round(pagePos)) {
            double alpha = (pagePos - Math.round(pagePos)) * 6.0;
            if (alpha < 0)
                alpha = -alpha;
            if (alpha > 1.0)
                alpha = 1.0;
            p.setColor(ArgbColor.fromRgb(0x00C0C0FF));
            p.setAlpha(alpha);
            p.setStrokeWidth(1);
            RectD r = win.translate(-pagePos * win.width() + win.width() * Math.round(pagePos), 0);
            r = r.inflate(-pageSpacing, -pageSpacing);
            p.strokeRect(r);

            RectD r2 = r.translate(-win.width(), 0);
            if (win.intersects(r2))
                p.strokeRect(r2);
            r2 = r.translate(win.width(), 0);
            if (win.intersects(r2))
                p.strokeRect(r2);
        }

        // Overlays in state NO are drawn first, and the last non-idle overlay found is drawn after
        // them so it is on top.
        InteractiveWidget iw = null;
        for (int i = 0; i < overlays.size(); ++i) {
            InteractiveWidget w = overlays.get(i);
            if (w.state == InteractiveWidget.TouchState.NO)
                w.draw(canvas);
            else
                iw = w;
        }
        if (iw != null)
            iw.draw(canvas);
    }

    /**
     * A press held 200 ms without dragging is delivered to the overlays as the down event. The
     * state is reset so the later move and up go through normal dispatch.
     */
    void onPressTimeout() {
        if (touchState == TouchState.PRESS) {
            pointerId = 0;
            touchState = TouchState.NO;
            TouchEvent e = pendingTouch;
            if ((e != null) && dispatchOverlays(e))
                invalidate();
        }
    }

    /**
     * The bar is empty when no tooltip is visible; otherwise it is margin plus two scaled gaps
     * tall, anchored to the bottom.
     */
    public RectD getNavigationBarRect() {
        boolean v = false;
        for (int i = 0; i < widgets.size(); ++i)
            v |= widgets.get(i).visible;
        double cmd_height = 0;
        if (v)
            cmd_height = gap * unitScale * 2 + margin;
        return RectD.ofCorners(0, viewHeight - cmd_height, viewWidth, viewHeight);
    }

    public int getPage() {
        return (int) Math.round(pagePos);
    }

    /**
     * The counter strip sits directly above the navigation bar, and the window fills everything
     * above the counter.
     */
    public RectD getPageCounterRect() {
        RectD r = getNavigationBarRect();
        return RectD.ofCorners(0, r.top - counterHeight, viewWidth, r.top);
    }

    public RectD getWindowRect() {
        RectD r = getNavigationBarRect();
        return RectD.ofCorners(0, 0, viewWidth, r.top - counterHeight);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a single chain of ticks; two chains would double the tick rate.
        handler.removeCallbacks(frameTask);
        handler.postDelayed(frameTask, (long) (1000.0 / fps));
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(frameTask);
        super.onDetachedFromWindow();
    }

    /**
     * Reposts itself after each tick, so ticks continue at fps until the view is detached from its
     * window.
     */
    Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            tick();
            // Stopped in onDetachedFromWindow and restarted in onAttachedToWindow.
            handler.postDelayed(this, (long) (1000.0 / fps));
        }
    };

    Handler handler = new Handler();
}
