/*
 * Runs the app's main screen in a plain JVM and only reports what it sees, asserting nothing. The
 * main activity is taken through its whole setup, and the main looper is drained. The pager's
 * state and the page holding textView1 are printed. The decor view is then drawn into an ARGB
 * bitmap and saved as PNG.
 */
package com.galmefen.multi.cloud.storage.system;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the launcher activity in Robolectric with the stand-ins of stubs/, leaves it
 * on the main page, prints the page titles and the main page's text, and writes a screenshot of
 * the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
		// Runs the work posted to the main thread during setup, so the pager and its pages exist
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		System.out.println("Current page: " + pager.getCurrentItem());
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			System.out.println("Page " + i + ": " + pager.getAdapter().getPageTitle(i));
		}
		System.out.println("Main page:");
		View page = activity.findViewById(R.id.textView1);
		// Climbs from textView1 to the view whose parent is the pager, which is the root of the
		// page holding it. If textView1 sat outside the pager, the climb would reach a parent that
		// is not a View and the cast would fail.
		while (!(page.getParent() instanceof ViewPager)) {
			page = (View) page.getParent();
		}
		print(page);

		View window = activity.getWindow().getDecorView();
		// Uses the decor view's laid-out size. Bitmap.createBitmap rejects a width or height of
		// zero, so this relies on native graphics mode having measured the window.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// FileOutputStream does not create directories, so target must already exist.
		File png = new File("target", "start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/** Prints the text of every TextView under view, in layout order. */
	private static void print(View view) {
		// Subclasses such as Button and EditText match here first, so their text is printed and
		// their children are never searched.
		if (view instanceof TextView) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
