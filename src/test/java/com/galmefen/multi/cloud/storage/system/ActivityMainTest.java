/*
 * Checks the main activity's pager once setup has finished: it holds five pages and opens at index
 * 2, not 0, titled Main Menu.
 */
package com.galmefen.multi.cloud.storage.system;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	@Test
	public void startsOnTheMainPageOfFive() {
		Activity_Main activity = Robolectric.buildActivity(Activity_Main.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		PagerTitleStrip strip = (PagerTitleStrip) activity.findViewById(R.id.pager_title_strip);

		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		// The title strip holds the previous, current and next labels in that order, so child 1 is
		// the current page's title.
		assertEquals("Main Menu", ((TextView) strip.getChildAt(1)).getText().toString());
	}
}
