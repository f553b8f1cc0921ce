/*
 * Renders LaserDoda's first screen off-device and writes it to a PNG image. The activity goes
 * through setup(), then its decor view is measured and laid out at a fixed 480 by 800 pixels
 * before drawing, because a view that has never been laid out has no size to draw into.
 */
package us.welrebex.laser.simulator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start example: the launcher starts LaserDoda, and what the screen shows is saved to
 * target/laserdoda.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaserDodaStart {
	@Test
	public void start() throws Exception {
		View screen = Robolectric.buildActivity(LaserDoda.class).setup().get().getWindow().getDecorView();
		// EXACTLY forces this size whatever the content asks for.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory; if the target folder is missing,
		// FileOutputStream throws FileNotFoundException.
		try(FileOutputStream out = new FileOutputStream("target/laserdoda.png")){
			// PNG is lossless, so the quality value is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
