/*
 * Shows the splash pages in an UltraViewPager and moves to the login screen once the user drags at
 * the final position. onCreateView inflates the layout and finds the pager, and onActivityCreated,
 * which runs after it, sets up the adapter, auto-scroll and a page listener. That listener shares
 * two flags across its callbacks: isDragPage, updated from scroll-state changes, and canJump,
 * which makes sure the jump happens once.
 */
package com.jaldevo.zqt.gov.baseapp.ui.splash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaldevo.lib.base.BaseFragment;
import com.jaldevo.lib.base.view.ultraviewpager.UltraViewPager;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.login.UserLoginActivity;

public class SplashViewPagerFragment extends BaseFragment {

    /**
     * Assigned in onCreateView; onActivityCreated depends on it already being set.
     */
    UltraViewPager ultraViewPager;
    private PagerAdapter adapter;

    private boolean isDragPage=false;

    /**
     * Set to false by JumpToNext. onPageScrolled keeps firing while a drag lasts, so without this
     * flag the login screen could be started more than once.
     */
    private boolean canJump=true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash_vp_frag, container, false);
        ultraViewPager = view.findViewById(R.id.splash_vp_viewpager);
        return view;
    }


    /**
     * Finishing the host activity after starting the login screen removes the splash from the back
     * stack, so pressing back cannot return to it.
     */
    private void JumpToNext(){
        canJump=false;
        Intent intent=new Intent();
        intent.setClass(getActivity(), UserLoginActivity.class);
        startActivity(intent);
        getActivity().finish();
    }


    private void initIndicator(){
        ultraViewPager.initIndicator();
        ultraViewPager.getIndicator ().setOrientation(UltraViewPager.Orientation.HORIZONTAL);
        ultraViewPager.getIndicator ()
                .setFocusResId(0)
                .setNormalResId(0);
        ultraViewPager.getIndicator()
                .setFocusColor(Color.BLUE)
                .setNormalColor(Color.WHITE)
                .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics()));
        ultraViewPager.getIndicator ().setGravity (Gravity.CENTER_HORIZONTAL|Gravity.TOP);
        ultraViewPager.getIndicator ().setMargin (0,60,0,0);
        ultraViewPager.getIndicator ().build();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        adapter = new SplashViewPagerAdapter();

        ultraViewPager.setAdapter(adapter);
        ultraViewPager.setInfiniteRatio (100);
        // Pages advance on their own every 10000 milliseconds. These automatic moves never set
        // isDragPage, so they alone cannot trigger the jump.
        ultraViewPager.setAutoScroll(10000);

        // With looping off, the pager stops at its last position instead of wrapping back to the
        // first page.
        ultraViewPager.setInfiniteLoop(false);
        ultraViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Called many times during a scroll. The jump needs all four conditions at once:
            // position 3, an active user drag, an offset of zero pixels and canJump still true. A
            // drag held at position 3 that moves no pixels satisfies them.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // dragging past the last page opens the login screen
                if(position==3 && isDragPage && positionOffsetPixels==0 && canJump)
                    JumpToNext();
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The flag is true only during a user drag, so auto-scroll alone never triggers
                // the jump.
                isDragPage=state==ViewPager.SCROLL_STATE_DRAGGING;
            }
        });
    }
}
