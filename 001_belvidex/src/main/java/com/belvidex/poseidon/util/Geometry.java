package com.belvidex.poseidon.util;

import java.awt.geom.Point2D;

/**
 * Plane geometry helpers.
 */
public class Geometry {

    private Geometry() {
    }

    /**
     * The point of the rectangle (x, y, width, height) closest to (px, py); a point inside the
     * rectangle is its own closest point.
     */
    public static Point2D getClosestPointOnRectangle(int x, int y, int width, int height, int px,
            int py) {
        int closestX = Math.max(x, Math.min(px, x + width));
        int closestY = Math.max(y, Math.min(py, y + height));
        return new Point2D.Double(closestX, closestY);
    }
}
