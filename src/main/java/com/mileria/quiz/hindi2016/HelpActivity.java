/*
 * Shows a swipeable two-page help screen. The activity builds a HelpPagerAdapter fixed at two
 * pages, attaches it to a ViewPager and links a circle page indicator to that pager. The adapter
 * creates one HelpImageFragment per position and passes the position in the fragment's argument
 * bundle. The fragment shows the first help image for position 0 and the second for any other.
 * Opening the screen logs a view through GKHindiApp, and leaving it plays a slide animation.
 */
package com.mileria.quiz.hindi2016;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class HelpActivity extends FragmentActivity {

    Context context;
    PageIndicator pageIndicator;

    private ViewPager viewPager;
    private HelpPagerAdapter pagerAdapter;

    public static class HelpImageFragment extends Fragment {
        private ImageView imageView;
        int position;

        /**
         * The page index travels in the argument bundle rather than a constructor, so the
         * framework can restore it when it recreates the fragment.
         */
        static HelpImageFragment newInstance(int page) {
            HelpImageFragment fragment = new HelpImageFragment();
            Bundle args = new Bundle();
            args.putInt("position", page);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the fragment falls back to page 0 and shows the first image.
            position = getArguments() != null ? getArguments().getInt("position") : 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.view_flow_image_item, container, false);
            imageView = (ImageView) view.findViewById(R.id.imgView1);
            // Only position 0 is singled out; every other position shows help2, which matches the
            // two pages requested in onCreate.
            if (position == 0) {
                imageView.setImageResource(R.drawable.help1);
            } else {
                imageView.setImageResource(R.drawable.help2);
            }
            return view;
        }
    }

    public static class HelpPagerAdapter extends FragmentPagerAdapter {
        private final int pageCount;

        public HelpPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            return HelpImageFragment.newInstance(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        context = this;

        // The count of 2 must stay in step with the two images the fragment can choose between.
        pagerAdapter = new HelpPagerAdapter(getSupportFragmentManager(), 2);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        // The indicator reads the pager's adapter, so the adapter has to be set on the pager
        // before this call.
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);

        GKHindiApp.getInstance().sendScreenView("Help Screen");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the activity has been asked to finish, replacing the default exit transition
        // with the slide pair used when screens are opened.
        overridePendingTransition(R.anim.screen_right_to_left, R.anim.screen_left_to_right);
    }
}
