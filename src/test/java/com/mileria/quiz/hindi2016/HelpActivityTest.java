/*
 * Robolectric test that HelpActivity pages through two help images, logs its screen-view analytics
 * event on opening, and on back finishes with the right-to-left enter transition. Each page is
 * checked by the drawable resource its image view was created from, in page order.
 */
package com.mileria.quiz.hindi2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsTwoHelpPagesAndGoesBackWithTransition() {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        int[] pages = {R.drawable.help1, R.drawable.help2};
        for (int i = 0; i < 2; i++) {
            // Both pages are children of the pager because the second lies within its default
            // off-screen limit of one.
            ImageView page = pager.getChildAt(i).findViewById(R.id.imgView1);
            assertEquals(pages[i], shadowOf(page.getDrawable()).getCreatedFromResId());
        }
        assertTrue(Host.logged("Analytics", "event Help_Screen"));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(R.anim.screen_right_to_left, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
    }
}
