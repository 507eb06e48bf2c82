/*
 * Draws each progress view onto a Canvas that records the last rectangle edge and text, and checks
 * the fill width of ProgressView and the label of UserProgress.
 */
package org.cocos2dx.happygame.jorgame.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telsaren.utilities.ProgressView;

/** What the two progress views draw. */
@RunWith(RobolectricTestRunner.class)
public class ProgressViewsTest {
	/** Keeps the last rectangle's right edge and the last text drawn on it; bitmaps are passed over. */
	static class Drawn extends Canvas {
		/**
		 * -1 until a rectangle is drawn, so an undrawn bar cannot pass as a zero fill.
		 */
		float right = -1;
		String text;

		Drawn() {
			// A real bitmap gives the base canvas a surface; bitmap draws are skipped anyway.
			super(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawRect(float left, float top, float right, float bottom, Paint paint) {
			this.right = right;
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			this.text = text;
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void progressViewFillsItsShareOfTheWidth() {
		ProgressView bar = new ProgressView(context);
		// Gives the bar a width of 300 before drawing: 45 percent fills to 135, and 100 fills the
		// full 300.
		bar.layout(0, 0, 300, 20);
		bar.setProgress(45);
		Drawn canvas = new Drawn();
		bar.draw(canvas);
		assertEquals(135f, canvas.right, 0f);
		bar.setProgress(100);
		bar.draw(canvas);
		assertEquals(300f, canvas.right, 0f);
	}

	@Test
	public void userProgressShowsTheStepOutOfAHundred() {
		UserProgress bar = new UserProgress(context, null);
		bar.setMax(1000);
		bar.setProgress(250, "下载中");
		Drawn canvas = new Drawn();
		bar.draw(canvas);
		assertEquals("下载中...26/100", canvas.text);
		// 5000 is past the max of 1000, and the label still stops at 100/100.
		bar.setProgress(5000, "下载中");
		bar.draw(canvas);
		assertEquals("下载中...100/100", canvas.text);
	}
}
