/*
 * Starts AnI2dActivity under Robolectric twice and checks what each start leaves on screen:
 * AnI2dUIKit's layout as the content view, the engine surface letterboxed into the display, the
 * editors and web view added but hidden, and the back button's label.
 */
package com.tencent.etd.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start. Runs first (surefire's alphabetical order): the splash is added only by the
 * first init in the process.
 */
@RunWith(RobolectricTestRunner.class)
public class AnI2dActivityTest
{
	@Test
	public void startShowsLetterboxedSurfaceAndComesUpAgain()
	{
		// The second start reuses the kit singleton, so this checks that a new activity rebuilds
		// the same layout without failing on views left from the first.
		for (int run=0; run<2; run++)
		{
			AnI2dActivity activity = Robolectric.buildActivity(AnI2dActivity.class).setup().get();
			AnI2dUIKit kit = AnI2dUIKit.getInstance();
			RelativeLayout layout = kit.getLayoutView();
			// The kit's layout must be the first child of the activity's content frame, which is
			// where setContentView puts it.
			assertSame(layout, ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0));
			// 1280x720 by 960x640: height-limited, 1080x720 with 100 pixels each side
			RelativeLayout.LayoutParams surface = (RelativeLayout.LayoutParams)kit.m_Surface.getLayoutParams();
			assertEquals(1080, surface.width);
			assertEquals(720, surface.height);
			assertEquals(100, surface.leftMargin);
			assertSame(kit.m_Surface, layout.getChildAt(0));
			// Only the first start adds the splash, so it is checked only on run 0.
			if (run==0)
			{
				assertSame(kit.m_Splash, layout.getChildAt(1));
				// The splash shares the surface's own layout params object, so it covers exactly
				// the letterboxed area.
				assertSame(surface, kit.m_Splash.getLayoutParams());
			}
			for (int i=0; i<AnI2dUIKit.EDITOR_NUMBER; i++)
			{
				assertSame(layout, kit.m_EditText[i].getParent());
				assertEquals(View.INVISIBLE, kit.m_EditText[i].getVisibility());
			}
			assertEquals(View.INVISIBLE, kit.m_WebView.getVisibility());
			// The button shows the string resource that the activity passes to init.
			assertEquals("Back", kit.m_WebButton.getText().toString());
		}
	}
}
