package com.jaldevo.lib.base.view.ultraviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager in a FrameLayout, with an optional dot indicator over it, auto scroll on a Handler
 * and an optional infinite loop (the adapter's pages repeated infiniteRatio times, starting in
 * the middle). The page-change listener always gets the adapter's own page positions.
 */
public class UltraViewPager extends FrameLayout {

    /** Layout of the indicator dots: a row. */
    public enum Orientation {
        HORIZONTAL
    }

    /** Scroll direction of the pager: sideways, the ViewPager's own. */
    public enum ScrollMode {
        HORIZONTAL
    }

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LoopPagerAdapter loopAdapter;
    private UltraViewPagerIndicator indicator;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private ScrollMode scrollMode = ScrollMode.HORIZONTAL;
    private boolean infiniteLoop;
    private int infiniteRatio = 100;
    /** Auto-scroll interval in ms; 0 means off. */
    private int autoScrollInterval;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            int count = loopAdapter == null ? 0 : loopAdapter.getCount();
            if (count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                if (next < count) {
                    viewPager.setCurrentItem(next, true);
                } else if (infiniteLoop) {
                    // End of the repeated range: jump back to the middle copy of the first page.
                    viewPager.setCurrentItem(loopStart(), false);
                }
                // Without looping the pager stays on its last page.
            }
            handler.postDelayed(this, autoScrollInterval);
        }
    };

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.invalidate();
                }
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(toRealPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /** Starts a new indicator; set it up through getIndicator() and show it with build(). */
    public void initIndicator() {
        if (indicator != null) {
            removeView(indicator);
        }
        indicator = new UltraViewPagerIndicator(getContext(), this);
    }

    public UltraViewPagerIndicator getIndicator() {
        return indicator;
    }

    public void setScrollMode(ScrollMode scrollMode) {
        this.scrollMode = scrollMode;
    }

    public void setAdapter(PagerAdapter adapter) {
        loopAdapter = new LoopPagerAdapter(adapter);
        viewPager.setAdapter(loopAdapter);
        viewPager.setCurrentItem(infiniteLoop ? loopStart() : 0, false);
        if (indicator != null) {
            indicator.requestLayout();
        }
    }

    /** How many times the pages repeat while the infinite loop is on. */
    public void setInfiniteRatio(int infiniteRatio) {
        this.infiniteRatio = infiniteRatio;
        if (infiniteLoop) {
            refreshLoop();
        }
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        if (this.infiniteLoop != infiniteLoop) {
            this.infiniteLoop = infiniteLoop;
            refreshLoop();
        }
    }

    /** Moves to the next page every intervalInMillis ms; 0 stops it. */
    public void setAutoScroll(int intervalInMillis) {
        autoScrollInterval = intervalInMillis;
        handler.removeCallbacks(autoScrollTask);
        if (autoScrollInterval > 0) {
            handler.postDelayed(autoScrollTask, autoScrollInterval);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    /** Number of pages of the caller's adapter. */
    int getRealCount() {
        return loopAdapter == null ? 0 : loopAdapter.adapter.getCount();
    }

    /** The current page as a position of the caller's adapter. */
    int getRealCurrentItem() {
        return toRealPosition(viewPager.getCurrentItem());
    }

    /** Puts the built indicator over the pager. */
    void showIndicator(UltraViewPagerIndicator built, LayoutParams params) {
        if (built.getParent() == this) {
            built.setLayoutParams(params);
        } else {
            addView(built, params);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Auto scroll waits while a finger is down and counts a full interval from its release.
        if (autoScrollInterval > 0) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(autoScrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(autoScrollTask);
                handler.postDelayed(autoScrollTask, autoScrollInterval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollInterval > 0) {
            handler.removeCallbacks(autoScrollTask);
            handler.postDelayed(autoScrollTask, autoScrollInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending task holds this view; drop it when the view leaves the window.
        handler.removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }

    private int toRealPosition(int position) {
        int real = getRealCount();
        return real == 0 ? 0 : position % real;
    }

    /** The first page of the middle copy, so there is room to scroll both ways. */
    private int loopStart() {
        int real = getRealCount();
        if (loopAdapter == null || real == 0) {
            return 0;
        }
        int middle = loopAdapter.getCount() / 2;
        return middle - middle % real;
    }

    /** Re-counts the pages after a loop change and keeps the same page showing. */
    private void refreshLoop() {
        if (loopAdapter == null) {
            return;
        }
        int current = getRealCurrentItem();
        loopAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(infiniteLoop ? loopStart() + current : current, false);
    }

    /** Repeats the caller's pages infiniteRatio times while the loop is on. */
    private class LoopPagerAdapter extends PagerAdapter {

        private final PagerAdapter adapter;

        LoopPagerAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    LoopPagerAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            int real = adapter.getCount();
            return infiniteLoop && real > 1 ? real * infiniteRatio : real;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return adapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            adapter.destroyItem(container, toRealPosition(position), object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Positions move when the loop is switched, so every page is rebuilt.
            return POSITION_NONE;
        }
    }
}
