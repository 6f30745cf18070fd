/*
 * Locates a connection tile by layer (page), row and column, sizes a default grid from the
 * screen's physical dimensions, and searches a ConnectionManager's connections for an unoccupied
 * position. initSizes should run first, because defaultCell, cellCountFor and findFreeCell read
 * the static sizes it sets, which are 2 and 3 until then.
 */
package com.synofen.remotexy2.controls;

import android.content.Context;
import android.util.DisplayMetrics;

import com.synofen.remotexy2.device.ConnectionManager;

public class GridCell {
  static int defaultLayer = 2, defaultRow = 3;

  public int layer = 0;
  public int row = 0;
  public int column = 0;

  public GridCell(int layer, int row, int column) {
    this.layer = layer;
    this.row = row;
    this.column = column;
  }

  public static GridCell defaultCell() {
    // The row takes defaultRow and the column takes defaultLayer.
    return new GridCell(0, defaultRow, defaultLayer);
  }

  public static void initSizes(Context context) {
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    float dpi = (dm.xdpi + dm.ydpi) / 2f;
    float wi = (float) dm.widthPixels / dpi;
    float hi = (float) dm.heightPixels / dpi;
    float maxInches = Math.max(wi, hi);
    // The shorter screen side in inches sets the column count and the longer side sets the row
    // count, clamped to 2..10 and 3..15. For example, a 2.5 by 5.1 inch screen gives 2 and 5.
    defaultLayer = Math.min(Math.max((int) Math.min(wi, hi), 2), 10);
    defaultRow = Math.min(Math.max((int) maxInches, 3), 15);
  }

  public static GridCell findFreeCell(ConnectionManager model) {
    GridCell nCell = cellCountFor(model);
    // Pages are scanned in order, each column top to bottom, up to and including layer maxLayer +
    // 2, which lies past every occupied page. The first cell that matches no connection's location
    // is returned.
    for (int layer = 0; layer < nCell.layer + 1; layer++) {
      for (int column = 0; column < nCell.column; column++) {
        for (int row = 0; row < nCell.row; row++) {
          GridCell currentCell = new GridCell(layer, row, column);
          boolean allFree = true;
          for (int i = 0; i < model.connections.size(); i++) {
            if (model.connections.get(i).location.sameAs(currentCell)) {
              allFree = false;
              break;
            }
          }
          if (allFree) {
            return currentCell;
          }
        }
      }
    }
    return new GridCell(0, 0, 0);
  }

  public static GridCell cellCountFor(ConnectionManager model) {
    GridCell nCell = defaultCell();
    nCell.layer = maxLayer(model);
    return nCell;
  }

  public static int maxLayer(ConnectionManager model) {
    int maxLayer = 0;
    for (int i = 0; i < model.connections.size(); i++) {
      maxLayer = Math.max(maxLayer, model.connections.get(i).location.layer);
    }
    // With no connections this returns 2.
    return maxLayer + 2;
  }

  public boolean isFree(ConnectionManager model) {
    for (int i = 0; i < model.connections.size(); i++) {
      if (model.connections.get(i).location.sameAs(this)) {
        return false;
      }
    }
    return true;
  }

  public boolean sameAs(GridCell cell) {
    return cell.layer == layer && cell.row == row && cell.column == column;
  }
}
