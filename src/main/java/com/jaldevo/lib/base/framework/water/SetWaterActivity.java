/*
 * Hosts the edit screen for one watermark item: it reads the item, its numeric type, its list
 * position and an add flag from the launching intent, and shows only the fields that type uses.
 * Types 0 and 1 get two tabs that switch between free text and a list of options. A "0" tab keeps
 * the text box, and a "1" tab shows a reorderable list whose entries are saved as a JSON string
 * array. Save writes the edited fields back into the shared WaterItem and returns it with the same
 * extras. Delete returns only the position and an isDel flag.
 */
package com.jaldevo.lib.base.framework.water;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.CommonActivity;
import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.framework.water.adapter.MoveTouchCallback;
import com.jaldevo.lib.base.framework.water.adapter.SetWaterListAdapter;
import com.jaldevo.lib.base.framework.water.data.WaterItem;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.edittext.ClearEditText;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;
import com.jaldevo.lib.base.view.swip.SwitchButton;
import com.jaldevo.lib.base.view.textview.BorderTextView;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class SetWaterActivity extends CommonActivity {
    private Toolbar toolbar;
    private TextView toolbarTitleTextView;
    private MagicIndicator magicIndicator;
    private LinearLayout nameLl;
    private LinearLayout contentLl;
    private ClearEditText nameEt, contentEt;
    private RecyclerView recylerview;
    private LinearLayout addBtn;
    private SetWaterListAdapter adapter;
    /**
     * Tracks which tab is active for types 0 and 1: 0 edits plain text, 1 edits the option list.
     * The tab index is copied straight into this field, so the tab order in mTitles must stay text
     * first, options second.
     */
    private int contentType = 0;// 0输入，1选择
    private ItemTouchHelper itemTouchHelper;
    private String[] mTitles = new String[]{"预设内容", "预设选项"};
    /**
     * Fixed-size list view over mTitles that feeds the two tab titles in initMg.
     */
    private List<String> mDataList = Arrays.asList(mTitles);
    private LinearLayout isNeededLl, canChangeLl; // 是否必填，是否可修改
    private TextView isNeededAdj; // 是否必填/是否必选
    private Button saveBtn, deleteBtn;
    private boolean isAdd = false;
    private int type = 0;
    /**
     * The item being edited; every listener and the save handler write into this one object.
     * onCreate replaces a missing extra with a blank item, so it is never null once onCreate
     * finishes.
     */
    private WaterItem data;
    private int position = 0;
    SwitchButton isNeededBtn, canChangeBtn;// 是否必填，是否可修改

    @Override
    public int layoutID() {
        return R.layout.activity_set_water;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = findViewById(R.id.common_toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_black_notext);
        toolbarTitleTextView = findViewById(R.id.common_toolbar_title);
        toolbarTitleTextView.setText("水印设置");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        magicIndicator = findViewById(R.id.set_water_contentType);
        nameLl = findViewById(R.id.set_water_nameLl);
        nameEt = findViewById(R.id.set_water_name);
        contentEt = findViewById(R.id.set_water_content);
        recylerview = findViewById(R.id.set_water_pickRv);
        // The adapter starts with two empty options, so a new item in option mode already shows
        // two rows to fill in.
        adapter = new SetWaterListAdapter(SetWaterActivity.this);
        List<String> initList = new ArrayList<String>();
        initList.add("");
        initList.add("");
        adapter.resetList(initList);
        recylerview.setHasFixedSize(true);
        recylerview.setLayoutManager(new LinearLayoutManager(this));
        recylerview.setNestedScrollingEnabled(false);
        // Drag handling is delegated to MoveTouchCallback, which is given the same adapter the
        // list displays.
        itemTouchHelper = new ItemTouchHelper(new MoveTouchCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recylerview);
        recylerview.setAdapter(adapter);
        addBtn = findViewById(R.id.set_water_addPicker);
        contentLl = findViewById(R.id.set_water_content_ll);
        isNeededAdj = findViewById(R.id.set_water_isNeededAdj);
        isNeededBtn = findViewById(R.id.set_water_isNeeded);
        canChangeBtn = findViewById(R.id.set_water_canChange);
        isNeededLl = findViewById(R.id.set_water_isNeeded_ll);
        canChangeLl = findViewById(R.id.set_water_canChange_ll);
        // These four extras are echoed back in the result intent, so the caller can match the
        // result to its request and slot.
        isAdd = getIntent().getBooleanExtra("isAdd", false);
        type = getIntent().getIntExtra("type", 0);
        data = getIntent().getParcelableExtra("data");
        position = getIntent().getIntExtra("position", 0);
        saveBtn = findViewById(R.id.set_water_savebtn);
        deleteBtn = findViewById(R.id.set_water_deletebtn);
        // Delete only makes sense for an item that already exists; a type 4 item also hides it
        // below.
        if (isAdd) {
            deleteBtn.setVisibility(View.GONE);
        } else {
            deleteBtn.setVisibility(View.VISIBLE);
        }
        // Each type group decides which of the name, content, tabs, required and editable rows are
        // shown. Types not listed keep the layout's own visibility.
        switch (type) {
            case 4:
            case 6:
                nameLl.setVisibility(View.GONE);
                contentLl.setVisibility(View.VISIBLE);
                magicIndicator.setVisibility(View.GONE);
                isNeededLl.setVisibility(View.GONE);
                canChangeLl.setVisibility(View.GONE);
                addBtn.setVisibility(View.GONE);
                if (type == 4) {
                    // Type 4 content is capped at 30 characters, and that item can never be
                    // deleted from this screen.
                    contentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                    deleteBtn.setVisibility(View.GONE);
                }
                if (data != null) {
                    contentEt.setText(data.getContent());
                }
                break;
            case 2:
            case 3:
            case 7:
                // Types 2, 3 and 7 edit only the title, and only reshape the layout when an item
                // was passed in.
                if (data != null) {
                    nameEt.setText(data.getTitle());
                    nameLl.setVisibility(View.VISIBLE);
                    contentLl.setVisibility(View.GONE);
                    isNeededLl.setVisibility(View.GONE);
                    canChangeLl.setVisibility(View.GONE);
                }
                break;
            case 1:
            case 0:
                // initMg must run before initView, because initView selects tab 1 on the navigator
                // that initMg installs.
                initMg();
                nameLl.setVisibility(View.VISIBLE);
                contentLl.setVisibility(View.VISIBLE);
                if (data != null) {
                    nameEt.setText(data.getTitle());
                    // Empty content cannot be an option list, so it goes straight into the text
                    // box.
                    if (data.getContent() == null || StringUtils.isEmpty(data.getContent())) {
                        contentEt.setText(data.getContent());
                    } else {
                        // 内容为 JSON 选项列表时切到选项模式，否则按普通文本显示
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<String>>() {
                            }.getType();
                            // Content saved in option mode looks like ["A","B"] and parses to a
                            // two-element list that opens the option tab. Plain text such as abc
                            // fails to parse as an array and is caught below, so it stays in the
                            // text box.
                            List<String> tempList = gson.fromJson(data.getContent(), type);
                            initView(tempList);
                        } catch (JsonSyntaxException | JsonIOException e) {
                            contentEt.setText(data.getContent());
                        }
                    }
                }

                break;
            // Types 8 and 9 edit both title and text with no tabs and no flag rows.
            case 8:// 姓名+文字
            case 9:
                if (data != null) {
                    nameEt.setText(data.getTitle());
                    contentEt.setText(data.getContent());
                    nameLl.setVisibility(View.VISIBLE);
                    contentLl.setVisibility(View.VISIBLE);
                    magicIndicator.setVisibility(View.GONE);
                    isNeededLl.setVisibility(View.GONE);
                    canChangeLl.setVisibility(View.GONE);
                }
                break;
        }
        // The switches are set before initListener attaches their listeners, so restoring the
        // saved flags does not trigger the listeners' side effects of hiding rows or clearing
        // needFlag.
        if (data != null) {
            isNeededBtn.setChecked(data.isNeedFlag());
            canChangeBtn.setChecked(data.isOtherEditFlag());
            // The required row is shown only when others may edit, matching the rule in the
            // canChange listener.
            if (data.isOtherEditFlag() && (type == 0 || type == 1)) {
                isNeededLl.setVisibility(View.VISIBLE);
            }
        } else {
            // A blank item lets the listeners and the save handler write fields without null
            // checks.
            data = new WaterItem("", "", 0, false);

        }
        initListener();
    }

    private void initListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Flags go into data immediately, so save does not need to read the switches again.
        isNeededBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                data.setNeedFlag(isChecked);
            }
        });
        canChangeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                data.setOtherEditFlag(isChecked);
                // In text mode "required" depends on "editable by others": turning editing off
                // hides the required row and forces needFlag to false. In option mode the required
                // row stays visible whatever this switch is.
                if (contentType == 0) { // 输入内容
                    if (isChecked) {
                        isNeededLl.setVisibility(View.VISIBLE);
                    } else {
                        isNeededLl.setVisibility(View.GONE);
                        data.setNeedFlag(false);
                        isNeededBtn.setChecked(false);
                    }
                }
            }
        });
        // throttleFirst passes the first tap and drops further taps for two seconds, so a double
        // tap cannot finish the screen twice.
        RxView.clicks(saveBtn).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        switch (type) {
                            case 2:
                            case 3:
                            case 7:
                                data.setTitle(nameEt.getText().toString());
                                break;
                            case 1:
                            case 0:
                                data.setTitle(nameEt.getText().toString());
                                if (contentType == 0) { // 输入内容
                                    data.setContent(contentEt.getText().toString());
                                    data.setCustomFlag(false);
                                } else {// 选择下拉
                                    // In option mode every row must be filled. One blank row, or
                                    // an empty list, shows a toast and returns without saving. The
                                    // local Type below shadows the int field only inside this
                                    // block.
                                    List<String> pickList = adapter.getList();
                                    if (pickList != null && pickList.size() > 0) {
                                        for (String one : pickList) {
                                            if (StringUtils.isEmpty(one)) {
                                                ToastUtil.showCenterToast("选项内容必填");
                                                return;
                                            }
                                        }
                                        Type type = new TypeToken<List<String>>() {
                                        }.getType();
                                        // Rows A and B become the content string ["A","B"], and
                                        // customFlag is set to true. onCreate later parses this
                                        // string back into the option tab.
                                        String json = new Gson().toJson(pickList, type);
                                        data.setContent(json);
                                        data.setCustomFlag(true);
                                    } else {
                                        ToastUtil.showCenterToast("至少保留一个选项");
                                        return;
                                    }
                                }
                                break;
                            case 4:
                            case 6:
                                // Only type 4 requires content; type 6 may save an empty string.
                                if (type == 4) {// 内容为必填
                                    if (StringUtils.isEmpty(contentEt.getText().toString())) {
                                        ToastUtil.showCenterToast("内容必填");
                                        return;
                                    }
                                }
                                // 姓名隐藏但是要传内容
                                nameLl.setVisibility(View.GONE);
                                contentLl.setVisibility(View.VISIBLE);
                                magicIndicator.setVisibility(View.GONE);
                                isNeededBtn.setVisibility(View.GONE);
                                canChangeBtn.setVisibility(View.GONE);
                                data.setContent(contentEt.getText().toString());
                                break;
                            case 8:// 姓名+文字
                            case 9:
                                data.setTitle(nameEt.getText().toString());
                                data.setContent(contentEt.getText().toString());
                                break;
                        }
                        // The title check covers every type. For types 4 and 6 the title is not
                        // edited here, so it must already be non-empty in the item that was passed
                        // in.
                        if (data.getTitle() == null || StringUtils.isEmpty(data.getTitle())) {
                            ToastUtil.showCenterToast("标题必填");
                        } else {
                            // The result carries the same isAdd, type and position the screen was
                            // started with, together with the updated item.
                            Intent intent = new Intent();
                            intent.putExtra("isAdd", isAdd);
                            intent.putExtra("type", type);
                            intent.putExtra("position", position);
                            intent.putExtra("data", (Parcelable) data);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
        // Appends one blank row and redraws the whole list; the new row must be filled before save
        // will accept the options.
        RxView.clicks(addBtn).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        List<String> pickList = adapter.getList();
                        pickList.add("");
                        adapter.resetList(pickList);
                        adapter.notifyDataSetChanged();
                    }
                });
        RxView.clicks(deleteBtn).throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // Confirmation is required and the dialog cannot be dismissed by tapping
                        // outside it. Only the confirm button returns a result.
                        new PanterDialog(SetWaterActivity.this).setTitle("提示")
                                .setMessage("<font color=#181818>确定要删除水印项？</font>")
                                .setMsgSize(15)
                                .setNegative("取消")
                                .setNegativeColor(Color.parseColor("#181818"))
                                .setPositiveColor(Color.parseColor("#1677FF"))
                                .setPositive("确认", new OnDialogClickListener() {
                                    @Override
                                    public void onDialogButtonClicked(PanterDialog dialog) {
                                        // A delete result carries isDel and position but no item
                                        // or type, so the caller must rely on position to find the
                                        // entry.
                                        Intent intent = new Intent();
                                        intent.putExtra("isAdd", isAdd);
                                        intent.putExtra("isDel", true);
                                        intent.putExtra("position", position);
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }
                                })
                                .withAnimation(Animation.SLIDE)
                                .isCancelable(false).show();
                    }
                });
    }

    /**
     * Puts the screen into option mode when saved content parsed as a list. It matches the tab 1
     * click except that it also hides the text box directly. A null or empty list keeps the
     * adapter's current rows, which are the two blank ones from onCreate.
     */
    private void initView(List<String> tempList) {
        isNeededAdj.setText("是否必选");
        // No pager is attached to the indicator here, so these calls are what mark tab 1 as
        // selected.
        magicIndicator.onPageSelected(1);
        magicIndicator.onPageScrolled(1, 0.0f, 0);
        contentType = 1;
        canChangeLl.setVisibility(View.GONE);
        contentEt.setVisibility(View.GONE);
        isNeededLl.setVisibility(View.VISIBLE);
        recylerview.setVisibility(View.VISIBLE);
        addBtn.setVisibility(View.VISIBLE);
        if (tempList != null && tempList.size() > 0) {
            adapter.resetList(tempList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the two-tab header for types 0 and 1. Each title view colours itself on selection and
     * switches the form mode on click.
     */
    private void initMg() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(false);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                View customLayout = LayoutInflater.from(context).inflate(R.layout.simple_pager_title_layout, null);
                final BorderTextView titleText = customLayout.findViewById(R.id.simple_page_tv);
                titleText.setText(mDataList.get(index));
                commonPagerTitleView.setContentView(customLayout);
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        // Selection is shown only by these text and border colours, since
                        // getIndicator supplies no indicator.
                        titleText.setTextColor(getResources().getColor(R.color.colorBlueText2));
                        titleText.setBgBorderColor(getResources().getColor(R.color.colorBlueText3), getResources().getColor(R.color.colorBlueText2));
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(getResources().getColor(R.color.colorBlackText));
                        titleText.setBgBorderColor(getResources().getColor(R.color.colorGreyText_f2), getResources().getColor(R.color.colorGreyText_f2));

                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                    }
                });
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The indicator is driven by hand on click, and contentType takes the tab
                        // index, so 0 means text mode and 1 means option mode.
                        magicIndicator.onPageSelected(index);
                        magicIndicator.onPageScrolled(index, 0.0f, 0);
                        contentType = index;
                        // Back in text mode, the required row reappears only if others may edit,
                        // keeping the same rule as the canChange switch.
                        if (index == 0) { // 输入内容
                            isNeededAdj.setText("是否必填");
                            if (data.isOtherEditFlag()) {
                                isNeededLl.setVisibility(View.VISIBLE);
                            } else {
                                isNeededLl.setVisibility(View.GONE);
                            }
                            contentEt.setVisibility(View.VISIBLE);
                            recylerview.setVisibility(View.GONE);
                            addBtn.setVisibility(View.GONE);
                            canChangeLl.setVisibility(View.VISIBLE);
                        } else {
                            // Option mode always shows the required row and hides the editable
                            // row, so canChange applies to text mode only.
                            isNeededAdj.setText("是否必选");
                            isNeededLl.setVisibility(View.VISIBLE);
                            contentEt.setVisibility(View.GONE);
                            recylerview.setVisibility(View.VISIBLE);
                            addBtn.setVisibility(View.VISIBLE);
                            canChangeLl.setVisibility(View.GONE);

                        }
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
    }

    @Override
    public void register() {

    }

    @Override
    public void unRegister() {

    }


}
