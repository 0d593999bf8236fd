/*
 * Shows a full-screen popup for picking, previewing and clearing a watermark template, loading two
 * server lists into grids and previewing the chosen one in a WaterMaskView. The constructor builds
 * every view and wires every listener. It then loads the first list, and it adds two tabs when
 * isIdentity is true. Picking a grid item stores its items, type and creator in shared fields. It
 * then schedules refreshView, whose delayed runnable redraws the preview from those fields.
 * Outside callers get events only through the four listener setters. They can trigger reloads with
 * refresh and refreshContent.
 */
package com.jaldevo.lib.base.framework.water;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.framework.water.adapter.WaterPlateAdapter;
import com.jaldevo.lib.base.framework.water.data.UserInfo;
import com.jaldevo.lib.base.framework.water.data.WaterItem;
import com.jaldevo.lib.base.framework.water.data.WaterList;
import com.jaldevo.lib.base.service.web.RetrofitCallBack;
import com.jaldevo.lib.base.service.web.RspModel;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Each instance owns its own Retrofit client and Handler, and it holds the preview state in the
 * lists, waterType and creatorId fields. Those fields are read whenever the preview is redrawn or
 * the preview is clicked.
 */
public class PlatePopwindow extends PopupWindow {

    /**
     * These listeners stay null until their setters are called; every call site checks for null,
     * so events with no listener set are dropped.
     */
    private OnEditClickListener onEditClickListener;
    private OnEditWaterClickListener onEditWaterClickListener;
    private OnSelectClickListener onSelectClickListener;


    /**
     * Holds the tab titles; it is filled only when isIdentity is true, so getCount returns 0
     * otherwise.
     */
    private List<String> mDataList = new ArrayList<>();


    /**
     * The add button hands this value to onItemBtnListener, and refresh() uses it to choose which
     * list to reload.
     */
    private int typeFlag = 0;//0：自定义水印，1：应用水印

    /**
     * Holds the items drawn in the preview; it is replaced on grid selection, on clean and by
     * getWaterDetail, and it is passed to onEditWaterClick.
     */
    private List<WaterItem> lists;
    private Context mContext;


    private View view;

    /**
     * waterType and creatorId start from the constructor and are overwritten by each grid
     * selection; both are read when the preview is clicked, and waterType is also read when it is
     * redrawn.
     */
    private int waterType;
    private String creatorId;

    private LinearLayout waterLl1;
    //自定义水印列表
    private RelativeLayout gridSv1;
    RecyclerView gridView1;
    private LinearLayout emptyLl1;
    private LinearLayout skeltonLl1;
    private WaterPlateAdapter waterPlateAdapter1;


    private LinearLayout waterLl2;
    //应用水印列表
    private RelativeLayout gridSv2;
    RecyclerView gridView2;
    private LinearLayout emptyLl2;
    private LinearLayout skeltonLl2;
    private WaterPlateAdapter waterPlateAdapter2;

    //预览
    private LinearLayout waterMaskView;
    private WaterMaskView maskView;

    private ImageView closeBtn;
    private ImageView cleanBtn;
    private Button addBtn;

    private MagicIndicator magicIndicator;
    private TextView popTitleTv;


    //IBM地址
    private Retrofit retrofit;

    /**
     * Needs an Activity rather than a plain Context because its window and window manager are read
     * further down; lists may hold the items to preview before any selection is made.
     */
    public PlatePopwindow(Activity context,
                          int waterType,
                          String creatorId,
                          List<WaterItem> lists,
                          String mLocation,
                          String mLocationDetail,
                          boolean isIdentity) {

        // The client comes from getRetrofitsIBM, and every request here (both lists and the
        // detail) goes through it.
        retrofit = new RetrofitUtils().getRetrofitsIBM();

        mContext = context;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_water_plate, null);

        this.waterType = waterType;
        this.lists = lists;
        // The user info is read once here; if it is null, both list requests are sent with an
        // empty projectId.
        this.creatorId = creatorId;
        //获取用户项目Id
        userInfo = StorageHelper.userInfo();

        /**
         * 自定义水印
         */
        waterLl1 = view.findViewById(R.id.water_ll1);


        gridSv1 = view.findViewById(R.id.pop_water_sv);
        gridView1 = view.findViewById(R.id.pop_water_rv);
        emptyLl1 = view.findViewById(R.id.pop_water_emptyview);
        // Stays hidden until a request returns empty or fails.
        emptyLl1.setVisibility(View.GONE);
        skeltonLl1 = view.findViewById(R.id.pop_water_skeleton);
        waterPlateAdapter1 = new WaterPlateAdapter(context, new ArrayList<>());
        // Both grids show two columns.
        gridView1.setLayoutManager(new GridLayoutManager(context, 2));
        gridView1.setAdapter(waterPlateAdapter1);


        /**
         * 应用水印
         */
        waterLl2 = view.findViewById(R.id.water_ll2);
        // The second tab's container starts hidden and is shown only when tab index 1 is clicked.
        waterLl2.setVisibility(View.GONE);
        gridSv2 = view.findViewById(R.id.pop_water_sv2);
        gridView2 = view.findViewById(R.id.pop_water_rv2);
        emptyLl2 = view.findViewById(R.id.pop_water_emptyview2);
        emptyLl2.setVisibility(View.GONE);
        skeltonLl2 = view.findViewById(R.id.pop_water_skeleton2);
        waterPlateAdapter2 = new WaterPlateAdapter(context, new ArrayList<>());
        gridView2.setLayoutManager(new GridLayoutManager(context, 2));
        gridView2.setAdapter(waterPlateAdapter2);


        //预览
        waterMaskView = view.findViewById(R.id.platepop_ll);
        // A single preview view is reused; the runnable removes it from its parent and then adds
        // it back on each redraw.
        maskView = new WaterMaskView(context);
        // Field initializers run before this constructor body, so handler and runnable already
        // exist here; the first preview draws 300 ms later, after setLocationView below has set
        // the location.
        refreshView();
        setLocationView(mLocation, mLocationDetail);


        closeBtn = view.findViewById(R.id.pop_water_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //清除水印
        cleanBtn = view.findViewById(R.id.pop_water_clean);
        cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The preview is emptied even when no watermark is stored, so it clears before the
                // check below can return early.
                PlatePopwindow.this.lists = new ArrayList<>();
                refreshView();
                if (StringUtils.isEmpty(StorageHelper.getWaterId())) {
                    ToastUtil.showCenterToast("您当前未使用任何水印");
                    return;
                }
                // Clearing the stored id makes a later getWaterDetail return early without loading
                // anything.
                StorageHelper.saveWaterId("");

                if (onSelectClickListener != null) {
                    // An empty WaterList is sent so listeners learn that no watermark is selected.
                    onSelectClickListener.onSelectClick(new WaterList());
                }
                if (waterPlateAdapter1 != null) {
                    waterPlateAdapter1.clean();
                }
                if (waterPlateAdapter2 != null) {
                    waterPlateAdapter2.clean();
                }
            }
        });


        addBtn = view.findViewById(R.id.pop_water_add);
        addBtn.setVisibility(View.VISIBLE);

        //自定义水印
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener receives the active tab (0 or 1); the button is visible only on tab
                // 0, so in practice this is 0.
                if (onItemBtnListener != null) {
                    onItemBtnListener.onBtnClick(typeFlag);
                }
            }
        });


        magicIndicator = view.findViewById(R.id.pop_water_mg);
        popTitleTv = view.findViewById(R.id.pop_water_customTitle);


        //自定义水印
        waterPlateAdapter1.setOnEditClickListener(new WaterPlateAdapter.OnEditClickListener() {
            @Override
            public void onEditClick(WaterList list) {
                if (onEditClickListener != null) {
                    // This reports the clicked item.
                    onEditClickListener.onEditClick(list);
                }
            }
        });

        //自定义水印
        waterPlateAdapter1.setOnSelectClickListener(new WaterPlateAdapter.OnSelectClickListener() {
            @Override
            public void onSelectClick(WaterList waterList) {


                // A null selection is ignored completely: no listener call and no state change.
                if (waterList == null) {
                    return;
                }
                if (onSelectClickListener != null) {
                    onSelectClickListener.onSelectClick(waterList);
                }
                // The listener is called before these fields change, so it sees the old state if
                // it reads back from the popup; the preview picks up the new values when the
                // delayed runnable runs.
                PlatePopwindow.this.lists = waterList.getList();
                PlatePopwindow.this.waterType = waterList.getTypeFlag();
                PlatePopwindow.this.creatorId = waterList.getCreator();

                refreshView();
            }
        });



        //应用水印
        waterPlateAdapter2.setOnEditClickListener(new WaterPlateAdapter.OnEditClickListener() {
            @Override
            public void onEditClick(WaterList list) {
                if (onEditClickListener != null) {
                    onEditClickListener.onEditClick(list);
                }
            }
        });

        /**
         * 应用水印
         */
        waterPlateAdapter2.setOnSelectClickListener(new WaterPlateAdapter.OnSelectClickListener() {
            @Override
            public void onSelectClick(WaterList waterList) {


                if (waterList == null) {
                    return;
                }
                if (onSelectClickListener != null) {
                    onSelectClickListener.onSelectClick(waterList);
                }
                PlatePopwindow.this.lists = waterList.getList();
                PlatePopwindow.this.waterType = waterList.getTypeFlag();
                PlatePopwindow.this.creatorId = waterList.getCreator();

                refreshView();
            }
        });

        //修改自定义水印
        RxView.clicks(waterMaskView)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (onEditWaterClickListener != null) {
                            // Sends the preview's current state, so the editor opens on whatever
                            // the last selection, clean or detail load left behind.
                            onEditWaterClickListener.onEditWaterClick(PlatePopwindow.this.creatorId, PlatePopwindow.this.waterType, PlatePopwindow.this.lists);
                        }
                    }
                });
        // The custom list loads on open whether or not the tabs are shown; the application list
        // loads only when its tab is clicked.
        getCustomWaterList();

        // Only with isIdentity are both tabs offered; otherwise a fixed title is shown and the
        // popup stays on the custom list.
        if (isIdentity) {
            popTitleTv.setVisibility(View.GONE);
            magicIndicator.setVisibility(View.VISIBLE);
            mDataList.add("自定义水印");
            mDataList.add("应用水印");
            magicIndicator.setBackgroundColor(Color.WHITE);
            CommonNavigator commonNavigator = new CommonNavigator(context);
            // Adjust mode spreads the two titles across the indicator's full width.
            commonNavigator.setAdjustMode(true);
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return mDataList == null ? 0 : mDataList.size();
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);

                    float mLineHeight = 2;
                    float mLineWidth = UIUtil.dip2px(context, 2);

                    linePagerIndicator.setLineHeight(mLineHeight - mLineWidth * 2);
                    linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                    linePagerIndicator.setYOffset(mLineWidth);
                    linePagerIndicator.setColors(Color.parseColor("#1677FF"));

                    return linePagerIndicator;
                }

                @Override
                public IPagerTitleView getTitleView(Context mContext, final int index) {
                    SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(mContext);
                    simplePagerTitleView.setText(mDataList.get(index));
                    simplePagerTitleView.setTextSize(15);
                    simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                    simplePagerTitleView.setSelectedColor(Color.parseColor("#1677FF"));
                    simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // No ViewPager is attached, so the indicator is told directly about
                            // the selection and the zero scroll offset to move its underline.
                            magicIndicator.onPageSelected(index);
                            magicIndicator.onPageScrolled(index, 0, 0);
                            switch (index) {
                                case 0:
                                    // Each tab click fetches its list again, so the grid is
                                    // reloaded even when the tab was already showing.
                                    typeFlag = 0;
                                    addBtn.setVisibility(View.VISIBLE);
                                    waterLl1.setVisibility(View.VISIBLE);
                                    waterLl2.setVisibility(View.GONE);
                                    getCustomWaterList();
                                    break;
                                case 1:
                                    typeFlag = 1;
                                    waterLl2.setVisibility(View.VISIBLE);
                                    waterLl1.setVisibility(View.GONE);
                                    // Adding is offered only for custom watermarks, so the button
                                    // is hidden on the application tab.
                                    addBtn.setVisibility(View.GONE);

                                    getAppWaterList();
                                    break;
                            }
                        }
                    });
                    return simplePagerTitleView;
                }
            });
            magicIndicator.setNavigator(commonNavigator);
        } else {
            popTitleTv.setVisibility(View.VISIBLE);
            magicIndicator.setVisibility(View.GONE);
        }

        setOutsideTouchable(true);
        this.setContentView(view);
        this.setOutsideTouchable(true);

        // A touch released above or below pop_layout dismisses the popup; the y value is compared
        // with top and bottom, which are in the root view's coordinates.
        view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int top = view.findViewById(R.id.pop_layout).getTop();
                int bottom = view.findViewById(R.id.pop_layout).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    } else if (y > bottom) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root, including ones inside the panel
                // that no child handled.
                return true;
            }
        });
        Window w = context.getWindow(); // 获得当前窗口
        context.getWindowManager()
                .getDefaultDisplay();

        w.getAttributes();
        // Matching the parent in both directions lets the root view cover the whole screen, so the
        // outside-tap check above can catch touches anywhere.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // Focusable lets the popup take key events such as back and keeps touches from reaching
        // the window behind it.
        setFocusable(true); // 设置PopupWindow可获得焦点
    }

    /**
     * This field is assigned in the constructor; it is not final and has no initializer.
     */
    UserInfo userInfo;

    /**
     * 获取自定义水印列表
     */
    private void getCustomWaterList() {

        // The skeleton is shown and the grid hidden while the request is in flight; each callback
        // below sets the three views again.
        skeltonLl1.setVisibility(View.VISIBLE);
        gridSv1.setVisibility(View.GONE);
        String projectId = "";
        if (userInfo != null) {
            projectId = userInfo.getProjectId();
        }
        // The second argument selects the list: 0 for custom watermarks here, 1 in getAppWaterList.
        retrofit.create(ApiService.class).waterList(projectId, 0).enqueue(new RetrofitCallBack<RspModel<List<WaterList>>>() {
            @Override
            public void onSuc(Response<RspModel<List<WaterList>>> response) {

                // A missing body, missing data or empty list shows the empty view in place of the
                // grid.
                if (response.body() == null || response.body().getData() == null || (response.body().getData()).size() <= 0) {
                    skeltonLl1.setVisibility(View.GONE);
                    gridSv1.setVisibility(View.GONE);
                    emptyLl1.setVisibility(View.VISIBLE);
                    return;
                }
                emptyLl1.setVisibility(View.GONE);
                gridSv1.setVisibility(View.VISIBLE);
                skeltonLl1.setVisibility(View.GONE);
                // setItems replaces the adapter's items, and notifyDataSetChanged then redraws the
                // whole grid.
                waterPlateAdapter1.setItems(response.body().getData());
                waterPlateAdapter1.notifyDataSetChanged();
            }

            @Override
            public void onFail(String message) {

                // A failure looks the same as an empty result: the skeleton is hidden and the
                // empty view shown.
                skeltonLl1.setVisibility(View.GONE);
                gridSv1.setVisibility(View.GONE);
                emptyLl1.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAutoLogin() {

            }
        });

    }

    /**
     * 应用水印列表
     */
    private void getAppWaterList() {

        // Mirrors getCustomWaterList but drives the second tab's views and adapter.
        skeltonLl2.setVisibility(View.VISIBLE);
        gridSv2.setVisibility(View.GONE);


        String projectId = "";
        if (userInfo != null) {
            projectId = userInfo.getProjectId();
        }

        retrofit.create(ApiService.class).waterList(projectId, 1).enqueue(new RetrofitCallBack<RspModel<List<WaterList>>>() {
            @Override
            public void onSuc(Response<RspModel<List<WaterList>>> response) {

                // Same handling as getCustomWaterList, applied to the application grid.
                if (response.body() == null || response.body().getData() == null || (response.body().getData()).size() <= 0) {
                    skeltonLl2.setVisibility(View.GONE);
                    gridSv2.setVisibility(View.GONE);
                    emptyLl2.setVisibility(View.VISIBLE);
                    return;
                }
                emptyLl2.setVisibility(View.GONE);
                gridSv2.setVisibility(View.VISIBLE);
                skeltonLl2.setVisibility(View.GONE);
                waterPlateAdapter2.setItems(response.body().getData());
                waterPlateAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onFail(String message) {

                skeltonLl2.setVisibility(View.GONE);
                gridSv2.setVisibility(View.GONE);
                emptyLl2.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAutoLogin() {

            }
        });

    }


    /**
     * Debounces redraws. A pending run is cancelled before a new one is posted, so calls within
     * 300 ms of each other collapse into one; for example, calls at 0 ms and 100 ms give a single
     * redraw at 400 ms using the state as it is then.
     */
    private void refreshView() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        handler.postDelayed(runnable, 300);

    }

    Handler handler = new Handler();
    /**
     * Reads waterType and lists when it runs, not when it was posted, so the preview shows the
     * latest state.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // maskView is removed from the container before being added again; without that,
            // adding it while it is still attached would throw, because a view can have only one
            // parent.
            waterMaskView.removeAllViews();
            maskView.setMaskContent(waterType, lists);
            waterMaskView.addView(maskView);
        }
    };


    /**
     * 获取水印详情
     */
    public void getWaterDetail() {

        // With no stored id the preview is left as it is.
        String itemId = StorageHelper.getWaterId();
        if (StringUtils.isEmpty(itemId)) {
            return;
        }
        retrofit.create(ApiService.class).waterDetail(itemId).enqueue(new RetrofitCallBack<RspModel<WaterList>>() {
            @Override
            public void onSuc(Response<RspModel<WaterList>> response) {

                // The list is replaced with an empty one first, so a missing, empty or deleted
                // template clears the preview instead of keeping old items.
                lists = new ArrayList<>();
                if (response.body() == null || response.body().getData() == null || response.body().getData().getList() == null || response.body().getData().getList().size() <= 0 || response.body().getData().isDeleteFlag()) {
                } else {
                    lists.addAll(response.body().getData().getList());
                }

                refreshView();


            }

            // A failed detail request leaves lists and the preview unchanged.
            @Override
            public void onFail(String message) {

            }

            @Override
            public void onAutoLogin() {

            }
        });

    }

    /**
     * Reloads only the active tab's list and then the stored watermark's detail; both requests run
     * at the same time.
     */
    public void refresh() {
        if (typeFlag == 0) {
            getCustomWaterList();
        } else {
            getAppWaterList();
        }
        getWaterDetail();
    }


    /**
     * Redraws the preview from the current fields without any network request.
     */
    public void refreshContent() {

        refreshView();
    }

    /**
     * The null check matters only before maskView is created; the constructor calls this after
     * creating it, so the initial location reaches the preview.
     */
    public void setLocationView(String mLocation, String mLocationDetail) {
        if (maskView != null) {
            maskView.setLocationView(mLocation, mLocationDetail);
        }
    }

    public interface OnEditClickListener {
        void onEditClick(WaterList waterList);
    }

    public interface OnEditWaterClickListener {
        /**
         * Receives the same three values the preview was last drawn from.
         */
        void onEditWaterClick(String creatorId, int waterType, List<WaterItem> lists);

    }

    public interface OnSelectClickListener {
        void onSelectClick(WaterList waterList);
    }

    /**
     * Set through setOnItemBtnClickListener and called only from the add button.
     */
    private onItemBtnListener onItemBtnListener;

    public interface onItemBtnListener {
        void onBtnClick(int typeFlag);
    }

    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    public void setOnItemBtnClickListener(onItemBtnListener listener) {
        onItemBtnListener = listener;
    }

    public void setOnEditWaterClickListener(OnEditWaterClickListener onEditWaterClickListener) {
        this.onEditWaterClickListener = onEditWaterClickListener;
    }

    public void setOnSelectClickListener(OnSelectClickListener onSelectClickListener) {
        this.onSelectClickListener = onSelectClickListener;
    }


}
