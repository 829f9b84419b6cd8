/*
 * Presents three onboarding pages in a swipeable pager with a tab indicator and Skip and Next
 * buttons. On the last page, the page-change listener hides Skip and relabels Next as "Done".
 * Pressing Next there, or Skip on any page, runs finishOnboarding. finishOnboarding stores
 * onboarding_complete in my_preferences and opens LoadingActivity, and that flag is what
 * LoadingActivity checks to decide whether to send the user here.
 */
package com.jalsalio.lloyd.ghostobserver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.jalsalio.lloyd.ghostobserver.e.OnboardingScreen1Fragment;
import com.jalsalio.lloyd.ghostobserver.e.OnboardingScreen2Fragment;
import com.jalsalio.lloyd.ghostobserver.e.OnboardingScreen3Fragment;
import com.jalsalio.lloyd.ghostobserver.text.StringResources;
import com.jalsalio.lloyd.ghostobserver2.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class OnboardingActivity extends GhostBaseActivity{
    private ViewPager pager;
    private SmartTabLayout indicator;
    private Button skipButton;
    private Button nextButton;

    /**
     * apply saves in the background but updates the in-memory preferences at once, so
     * LoadingActivity's check right after this already sees true. finish() takes onboarding off
     * the back stack.
     */
    private void finishOnboarding() {
        getSharedPreferences("my_preferences", MODE_PRIVATE)
                .edit()
                .putBoolean("onboarding_complete", true)
                .apply();
        startActivity(new Intent(this, LoadingActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (SmartTabLayout) findViewById(R.id.indicator);
        skipButton = (Button) findViewById(R.id.skip);
        nextButton = (Button) findViewById(R.id.next);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Positions 0 to 2 match the count of 3 returned by getCount.
                switch (i) {
                    case 0: return new OnboardingScreen1Fragment();
                    case 1: return new OnboardingScreen2Fragment();
                    case 2: return new OnboardingScreen3Fragment();
                }
                return null;
            }
            @Override
            public int getCount() {
                return 3;
            }
        };
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 2 is the last page. Button labels are looked up by key through
                // StringResources.
                if (position == 2) {
                    skipButton.setVisibility(View.GONE);
                    nextButton.setText(StringResources.getString("onboard_done"));
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setText(StringResources.getString("onboard_next"));
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnboarding();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the same last-page index 2 as the listener above. Both must change
                // together if getCount changes.
                if (pager.getCurrentItem() == 2) {
                    finishOnboarding();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                }
            }
        });

        // Both buttons take the onboarding background color.
        nextButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_onboarding_background));
        skipButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_onboarding_background));
    }
}
