/*
 * Draws one connection as a draggable tile on a PagedPanel and turns touches on it into a click, a
 * long press or a move to another grid cell. attachScreen must be called before draw or
 * handleTouch, since both read the panel. handleTouch drives a small state machine (NO, PRESS,
 * MOVE, SET) whose fields draw reads each frame. updateAnimation, called per frame, eases the
 * scale toward targetScale and slides a dropped tile into its cell. A drop onto a free cell
 * rewrites data.location and passes the settings to model.add.
 */
package com.synofen.remotexy2.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;

import com.synofen.remotexy2.device.ConnectionManager;
import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.BitmapLoader;
import com.synofen.remotexy2.r.CanvasPainter;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.r.TouchEvent;

public class InteractiveWidget {
  /**
   * NO is idle, PRESS is finger down without a drag yet, MOVE is dragging, and SET is sliding into
   * a grid cell after release.
   */
  enum TouchState {NO, PRESS, MOVE, SET}

  TouchState state = TouchState.NO;
  int pointerId = 0;
  boolean pressed = false;
  double pressX = 0;
  double pressY = 0;
  double startX = 0;
  double startY = 0;
  double lastX = 0;
  double lastY = 0;
  double dragX = 0;
  double dragY = 0;
  double flingVelocityX = 0;
  double flingVelocityY = 0;
  double scale = 1;
  double targetScale = 1;
  PagedPanel panel = null;

  ConnectionSettings data = null;
  Bitmap image = null;
  Bitmap scaledImage = null;

  public InteractiveWidget(ConnectionSettings data, ConnectionManager model) {
    this.data = data;
  }

  public void onClick(ConnectionSettings data) {
  }

  public void onLongPress(ConnectionSettings data) {
  }

  /**
   * Steps scale by 0.04 per call toward targetScale, so growing from 1 to 1.2 on pickup takes five
   * calls. Each change asks the panel to redraw.
   */
  void updateAnimation() {
    if (targetScale > scale) {
      scale += 0.04;
      if (scale > targetScale) {
        scale = targetScale;
      }
      panel.invalidate();
    } else if (targetScale < scale) {
      scale -= 0.04;
      if (scale < targetScale) {
        scale = targetScale;
      }
      panel.invalidate();
    }

    if (state == TouchState.SET) {
      GridCell cell = data.location;
      RectD finalPos = panel.pageRect(new GridCell(cell.layer - (int) panel.pagePos, cell.row, cell.column));
      // flingVelocity holds the whole distance measured at release, so each call covers a fifth of
      // it. For example, a tile 100 px away moves 20 px per call and arrives after about five
      // calls.
      dragX += flingVelocityX * 0.2;
      dragY += flingVelocityY * 0.2;
      // Passing the target on either axis, in the direction of travel, ends the slide, and draw
      // then falls back to the cell's own rectangle.
      if ((flingVelocityX > 0 && dragX > finalPos.left) || (flingVelocityX < 0 && dragX < finalPos.left)) {
        state = TouchState.NO;
      }
      if ((flingVelocityY > 0 && dragY > finalPos.top) || (flingVelocityY < 0 && dragY < finalPos.top)) {
        state = TouchState.NO;
      }
      panel.invalidate();
    }
  }

  public void draw(Canvas canvas) {
    if (data == null) {
      return;
    }
    CanvasPainter painter = new CanvasPainter(canvas);
    RectD windowRect = panel.getWindowRect();
    RectD rect = panel.pageRect(data.location);
    // The panel's page offset is subtracted, one window width per page of pagePos, so a fractional
    // pagePos places the tile mid-scroll.
    rect = rect.translate(-windowRect.width() * panel.pagePos, 0);
    RectD rectAfterScale = rect.scaled(scale);
    RectD finalRect;
    // While dragging or settling, the tile is drawn at dragX/dragY instead of its grid position,
    // and only its size comes from the scaled cell.
    if (state == TouchState.MOVE || state == TouchState.SET) {
      finalRect = rectAfterScale.moveTo(dragX, dragY);
    } else {
      finalRect = rectAfterScale;
    }

    // During a drag, outlines the cell under the finger on the current page if it is free or is
    // the tile's own cell, previewing where a drop would land.
    if (state == TouchState.MOVE) {
      GridCell testCell = new GridCell(0, 0, 0);
      for (int column = 0; column < panel.grid.column; column++) {
        for (int row = 0; row < panel.grid.row; row++) {
          testCell.row = row;
          testCell.column = column;
          RectD rect2 = panel.pageRect(testCell);
          if (rect2.contains(lastX, lastY)) {
            GridCell cell = new GridCell((int) Math.round(panel.pagePos), row, column);
            if (cell.isFree(panel.model) || cell.sameAs(data.location)) {
              painter.setColor(ArgbColor.fromRgb(0xFFFFFF));
              painter.setStrokeWidth(1.0);
              painter.strokeRect(rect2);
            }
          }
        }
      }
    }

    // Tiles lying entirely outside the window are not painted.
    if (windowRect.intersects(finalRect)) {
      // background
      painter.setColor(ArgbColor.fromRgb(data.color));
      painter.fillRect(finalRect);

      // image
      RectD finalImageRect = RectD.ofSize(finalRect.left + finalRect.width() * 0.25, finalRect.top,
          finalRect.width() * 0.5, finalRect.height() * 0.7);
      finalImageRect = finalImageRect.scaled(0.9);
      if (image != null) {
        Bitmap imageToDraw;
        // At rest the cached pre-scaled bitmap is drawn, while during a scale animation the full
        // image is resized by the painter. The cache is sized from the first rectangle passed to
        // it.
        if (scale == 1) {
          prepareScaledBitmap(finalImageRect);
          imageToDraw = scaledImage;
        } else {
          imageToDraw = image;
        }
        painter.drawBitmap(imageToDraw, finalImageRect);
      }

      // label
      RectD labelRect = RectD.ofSize(finalRect.left, finalRect.top + finalRect.height() * 0.7,
          finalRect.width(), finalRect.height() * 0.2).scaled(0.9);
      painter.setColor(ArgbColor.fromRgb(0xFFFFFF));
      // Text height is 15% of the tile's height or of its unitScale-corrected width, whichever is
      // smaller.
      painter.setTextSize(0.15 * Math.min(finalRect.height(), finalRect.width() * panel.unitScale * 0.9));
      painter.setBold(false);
      painter.setTextAlign(CanvasPainter.TextAlign.CENTER);
      String label = data.label;
      // Drops trailing characters until the label fits the tile width; the empty-string check ends
      // the loop when nothing fits.
      while (painter.measureText(label) > finalRect.width() && !label.equals("")) {
        label = label.substring(0, label.length() - 1);
      }
      painter.drawText(label, labelRect.centerX(), labelRect.centerY());

      // connection state
      if (data.session != null) {
        // The indicator is a square 12% of the tile width near the top-right corner, with its
        // height stretched by unitScale.
        double statusSize = 0.12 * finalRect.width();
        RectD statusRect = RectD.ofSize(finalRect.right - statusSize * 1.5f,
            finalRect.top + statusSize * 0.5f * panel.unitScale, statusSize, statusSize * panel.unitScale);
        if (data.session.shouldStop()) {
          // don't show anything
        } else if (data.session.getState() == Device.DeviceState.WORK) {
          painter.setColor(ArgbColor.fromRgb(0x50FF50));
          painter.setStrokeWidth(statusSize * 0.1);
          painter.strokeOval(statusRect.scaled(0.9));
          // A ring plus a half-circle arc whose start angle advances a quarter turn per unit of
          // blinkPhase. It is green while the session is in WORK and red in any other state.
          painter.drawArc(statusRect.scaled(0.7), panel.blinkPhase * 3.1415926535 / 2.0, 3.1415926535);
        } else {
          painter.setColor(ArgbColor.fromRgb(0xFF5050));
          painter.setStrokeWidth(statusSize * 0.1);
          painter.strokeOval(statusRect.scaled(0.9));
          painter.drawArc(statusRect.scaled(0.7), panel.blinkPhase * 3.1415926535 / 2.0, 3.1415926535);
        }
      }

      // highlight
      if (pressed) {
        // Press feedback is a 25% black overlay over the tile.
        painter.setColor(ArgbColor.fromRgb(0x000000));
        painter.setAlpha(0.25);
        painter.fillRect(finalRect);
      }
    }
  }

  public void attachScreen(PagedPanel panel) {
    this.panel = panel;
    image = BitmapLoader.loadBitmap(data.iconType, 0xffffff, panel.context);
  }

  /**
   * Fits the image inside canvasRect while keeping its aspect ratio. For example, a 200x100 image
   * in a 90x90 rect has ratio 2, which is at least 1, so the height becomes 90/2 and the result is
   * 90x45. It does nothing once scaledImage exists.
   */
  public void prepareScaledBitmap(RectD canvasRect) {
    if (scaledImage == null) {
      double imageR = (double) image.getWidth() / (double) image.getHeight();
      double rectR = canvasRect.width() / canvasRect.height();
      double w = canvasRect.width(), h = canvasRect.height();
      if (imageR < rectR) {
        w = h * imageR;
      } else {
        h = w / imageR;
      }
      scaledImage = Bitmap.createScaledBitmap(image, (int) w, (int) h, true);
    }
  }

  /**
   * A no-argument Handler posts to the looper of the thread that creates the widget, so the
   * long-press task runs there.
   */
  private Handler handler = new Handler();
  private Runnable longPressTask = new Runnable() {
    @Override
    public void run() {
      // Acts only if the finger is still down and has not begun a drag. It ends the gesture, so
      // the later release triggers no click.
      if (state == TouchState.PRESS) {
        state = TouchState.NO;
        pointerId = 0;
        pressed = false;
        onLongPress(data);
      }
    }
  };

  public boolean handleTouch(TouchEvent event) {
    RectD windowRect = panel.getWindowRect();
    if (event.action == TouchEvent.TouchAction.TOUCH_DOWN) {
      // Hit-testing uses the same page-shifted, scaled rectangle as draw, so a tile is grabbed
      // where it appears.
      RectD rect = panel.pageRect(data.location).translate(-windowRect.width() * panel.pagePos, 0);
      RectD hitTestRect = rect.scaled(scale);
      if (hitTestRect.contains(event.x, event.y)) {
        pointerId = event.pointerId;
        pressed = true;
        state = TouchState.PRESS;
        pressX = event.x;
        pressY = event.y;
        // The tile's top-left at press time, which with pressX/pressY keeps the finger's offset
        // inside the tile while dragging.
        startX = hitTestRect.left;
        startY = hitTestRect.top;

        lastX = startX;
        lastY = startY;

        // Rescheduling cancels a long press left from an earlier touch; holding for 700 ms without
        // moving triggers onLongPress.
        handler.removeCallbacks(longPressTask);
        handler.postDelayed(longPressTask, 700);
        return true;
      }
    }
    if (pointerId == event.pointerId) {
      if (state == TouchState.PRESS && event.action == TouchEvent.TouchAction.TOUCH_MOVE) {
        // A move beyond 2% of the window width turns the press into a drag, enlarges the tile
        // toward 1.2 and clears the press overlay. The pending long press then does nothing
        // because state is no longer PRESS.
        double threshold = 0.02 * windowRect.width();
        double dx = event.x - pressX;
        double dy = event.y - pressY;
        if (dx * dx + dy * dy > threshold * threshold) {
          state = TouchState.MOVE;
          targetScale = 1.2;
          pressed = false;
        }
      } else if (state == TouchState.PRESS && event.action == TouchEvent.TouchAction.TOUCH_UP) {
        pointerId = 0;
        state = TouchState.NO;
        onClick(data);
        pressed = false;
        return true;
      }
      if (state == TouchState.MOVE) {
        if (event.action == TouchEvent.TouchAction.TOUCH_MOVE || event.action == TouchEvent.TouchAction.TOUCH_UP) {
          lastX = event.x;
          lastY = event.y;
          // restrict move to arena bounds
          if (lastY < 0) {
            lastY = 0;
          }
          if (lastY > windowRect.bottom) {
            lastY = windowRect.bottom;
          }

          // The tile moves by the finger's displacement. For example, a tile at 40 pressed at 50
          // with the finger now at 150 gives dragX 140.
          dragX = startX - pressX + lastX;
          dragY = startY - pressY + lastY;
          // Page flips happen only while the panel rests on a whole page, so one flip finishes
          // before the next. A finger in the outer 10% of either edge moves one page left or
          // right, up to page maxLayer - 1.
          if (panel.pagePos == Math.round(panel.pagePos)) {
            double border = 0.10 * windowRect.width();
            if (lastX < border && panel.pagePos > 0) {
              panel.setPage((int) (panel.pagePos - 1));
            }
            if (lastX > windowRect.right - border && panel.pagePos < GridCell.maxLayer(panel.model) - 1) {
              panel.setPage((int) (panel.pagePos + 1));
            }
          }
          if (event.action == TouchEvent.TouchAction.TOUCH_UP) {
            pointerId = 0;
            GridCell testCell = new GridCell(0, 0, 0);
            for (int column = 0; column < panel.grid.column; column++) {
              for (int row = 0; row < panel.grid.row; row++) {
                testCell.row = row;
                testCell.column = column;
                RectD rect = panel.pageRect(testCell);
                // A drop lands only on a free cell of the current page. Over an occupied cell or
                // outside the grid, data.location stays unchanged and the tile slides back to its
                // old cell.
                if (rect.contains(lastX, lastY)) {
                  GridCell currentCell = new GridCell((int) Math.round(panel.pagePos), row, column);
                  if (currentCell.isFree(panel.model)) {
                    data.location = currentCell;
                    panel.model.add(data);
                  }
                }
              }
            }

            GridCell cell = data.location;
            // The target is computed relative to the current page, and the whole remaining offset
            // becomes flingVelocity while the scale returns to 1.
            RectD finalPos = panel.pageRect(new GridCell(cell.layer - (int) panel.pagePos, cell.row, cell.column));
            flingVelocityX = finalPos.left - dragX;
            flingVelocityY = finalPos.top - dragY;
            targetScale = 1;
            state = TouchState.SET;
            return true;
          }
          return true;
        }
      }
    }
    return false;
  }
}
