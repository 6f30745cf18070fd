/*
 * Axis-aligned rectangle in double coordinates that expects left <= right and top <= bottom, as
 * contains() assumes. Factories build it from corners, from a center with half extents, or from a
 * corner with a size. set* methods change this object and return it for chaining. offset,
 * translate, inflate, scaled, scale and moveTo each return a new rectangle and leave this one
 * unchanged.
 */
package com.synofen.remotexy2.r;

import android.graphics.RectF;

public class RectD {
    public double left = 0.0;
    public double top = 0.0;
    public double right = 0.0;
    public double bottom = 0.0;

    public RectD() {
        this.left = 0.0;
        this.top = 0.0;
        this.right = 0.0;
        this.bottom = 0.0;
    }
    
    public double centerX() {
		return (this.left + this.right) / 2;
	}

	public static RectD ofCenter(double centerX, double centerY, double halfWidth, double halfHeight) {
		RectD result = new RectD();
		result.setCentered(centerX, centerY, halfWidth, halfHeight);
		return result;
	}

	public static RectD ofCorners(double left, double top, double right, double bottom) {
		RectD result = new RectD();
		result.setCorners(left, top, right, bottom);
		return result;
	}
	
	/**
	 * Each edge shifts on its own, so the size can change as well as the position.
	 */
	public RectD offset(double dLeft, double dTop, double dRight, double dBottom) {
		return ofCorners(left + dLeft, top + dTop, right + dRight, bottom + dBottom);
	}

	public boolean contains(double x, double y) {
	    // Edges are inclusive: a point on the border counts as inside.
	    return left <= x && right >= x && top <= y && bottom >= y;
	}

	public boolean intersects(RectD another) {
		// Touching edges count as intersecting, so spans 0..10 and 10..20 overlap.
		if (left > another.right || right < another.left)
			return false;
		if (top > another.bottom || bottom < another.top)
			return false;
	    return true;
	}

	public double centerY() {
		return (this.top + this.bottom) / 2;
	}

	/**
	 * A factor of 0 gives top, 1 gives bottom and 0.5 the middle; factors outside 0..1
	 * extrapolate.
	 */
	public double lerpY(double factor) {
		return this.top + this.height() * factor;
	}

	public RectD moveTo(double x, double y) {
		return ofSize(x, y, width(), height());
    }

    // Extents are half sizes measured from the center
    public RectD setCentered(double centerX, double centerY, double halfWidth, double halfHeight) {
		left = centerX - halfWidth;
		top = centerY - halfHeight;
		right = centerX + halfWidth;
		bottom = centerY + halfHeight;
		return this;
	}
    
    public RectF toRectF() {
    	return new RectF((float)left, (float)top, (float)right, (float)bottom);
    }

    /**
     * Grows or shrinks about the center: width 10 starting at 0 with factor 2 becomes width 20
     * starting at -5.
     */
    public RectD scaled(double factor) {
		double new_width = width() * factor;
		double new_height = height() * factor;
		double new_left = left - (new_width - width())/2;
		double new_top = top - (new_height - height())/2;
		return ofSize(new_left, new_top, new_width, new_height);
	}

	/**
	 * The added amount is split between opposite sides, so addWidth 4 turns 0..10 into -2..12.
	 */
	public RectD inflate(double addWidth, double addHeight) {
		return ofCorners(left - addWidth / 2, top - addHeight / 2, right + addWidth / 2, bottom + addHeight / 2);
	}

    public RectD setCorners(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        return this;
    }

    public double height() {
        return (bottom - top);
    }

    public RectD translate(double dx, double dy) {
	return ofCorners(left + dx, top + dy, right + dx, bottom + dy);
    }

    public static RectD ofSize(double left, double top, double width, double height) {
        RectD res = new RectD();
        res.setLeftTopSize(left, top, width, height);
        return res;
    }

    public RectD setLeftTopSize(double left, double top, double width, double height) {
        this.left = left;
        this.top = top;
        this.right = left + width;
        this.bottom = top + height;

	return this;
    }


    /**
     * An inverted side collapses to zero size at its left or top edge rather than being swapped.
     */
    public void normalize() {
        if (this.right < this.left)
            this.right = this.left;
        if (this.bottom < this.top)
            this.bottom = this.top;
    }

    /**
     * Scales about the origin, not the center: left 2 and width 4 with hor 2 become left 4 and
     * width 8.
     */
    public RectD scale(double hor, double ver) {
        return ofSize(left * hor, top * ver, width() * hor, height() * ver);
    }

    /**
     * Half the shorter side, so a 10 by 4 rectangle gives 2.
     */
    public double minHalfSize() {
        return Math.min(right - left, bottom - top) / 2;
    }

    public double width() {
        return (right - left);
    }
    
    public double lerpX(double factor) {
		return this.left + this.width() * factor;
	}
}
