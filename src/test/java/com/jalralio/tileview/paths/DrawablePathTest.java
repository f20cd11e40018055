/*
 * Checks with real pixels that draw(canvas, path) paints the path passed in, using the drawable's
 * own paint, and not the drawable's own path: the passed path covers the upper-left 10×10 square
 * of a 20×20 bitmap and the own path the lower-right one.
 */
package com.jalralio.tileview.paths;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawablePathTest {

	@Test
	public void drawsThePathPassedInWithItsPaint() {
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		DrawablePath drawable = new DrawablePath();
		drawable.paint = new Paint();
		drawable.paint.setColor(Color.RED);
		drawable.path = new Path();
		drawable.path.addRect(10, 10, 20, 20, Path.Direction.CW);
		Path passed = new Path();
		passed.addRect(0, 0, 10, 10, Path.Direction.CW);

		drawable.draw(new Canvas(bitmap), passed);

		assertEquals(Color.RED, bitmap.getPixel(5, 5));
		// 0 is transparent black, the untouched state of a new ARGB_8888 bitmap, so the drawable's
		// own path was not drawn.
		assertEquals(0, bitmap.getPixel(15, 15));
	}
}
