/*
 * Holds a path and a paint, and draws a given path on a canvas with that paint.
 */
package com.jalralio.tileview.paths;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class DrawablePath {

	public Path path;
	public Paint paint;

	public void draw(Canvas canvas, Path path) {
		canvas.drawPath(path, paint);
	}

}
