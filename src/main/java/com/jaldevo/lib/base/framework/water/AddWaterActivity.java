/*
 * Creates or edits a watermark template made of an ordered list of WaterItem rows. The rows are
 * shown in a reorderable RecyclerView and drawn into a WaterMaskView preview, which is saved as a
 * PNG, uploaded, and sent with the row list to AddWaterPresenter to add or update. Every change,
 * whether from adapter callbacks, SetWaterActivity results, photo uploads or server detail, goes
 * through refreshView. refreshView debounces a list and preview rebuild at 300 ms and a bitmap
 * capture at 900 ms, and save() reads the capture state kept in isFinish and picPath. Presenter
 * callbacks finish the activity with a "refresh" result on success, or turn the save and delete
 * buttons back on after a failure.
 */
package com.jaldevo.lib.base.framework.water;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.CommonActivity;
import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.framework.water.adapter.MoveTouchCallback;
import com.jaldevo.lib.base.framework.water.adapter.WaterListAdapter;
import com.jaldevo.lib.base.framework.water.contract.AddWaterContract;
import com.jaldevo.lib.base.framework.water.data.WaterItem;
import com.jaldevo.lib.base.framework.water.data.WaterList;
import com.jaldevo.lib.base.framework.water.presenter.AddWaterPresenter;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.service.web.progress.ProgressHelper;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.base.util.LocationForcegroundService;
import com.jaldevo.lib.base.util.LogUtils;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.util.TakePhotoUtils;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.edittext.ClearEditText;
import com.jaldevo.lib.base.view.menufragment.BottomMenuFragment;
import com.jaldevo.lib.base.view.menufragment.MenuItem;
import com.jaldevo.lib.base.view.menufragment.MenuItemOnClickListener;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;
import com.jakewharton.rxbinding2.view.RxView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.functions.Consumer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Des 添加水印
 */
public class AddWaterActivity extends CommonActivity implements AddWaterContract.View{

    /**
     * Read from the launching intent's extras in onCreate, with false as the default when the
     * extra is absent.
     */
    boolean isSysAdmin;  //系统管理员
    String userId; //登录用户id
    String userName; //登录用户name

    /**
     * Project the template belongs to; copied into the WaterList sent to the presenter on save.
     */
    String projectId; //项目id

    private Toolbar toolbar;

    private TextView toolbarTitleTextView;

    private TextView tipsTv;

    private ClearEditText nameEt; //名称

    private RecyclerView recylerview; //列表

    private WaterListAdapter adapter;

    private ItemTouchHelper itemTouchHelper;

    /**
     * Layout container in the screen that holds maskView; its measured size decides whether
     * createPic can take a snapshot at all.
     */
    private LinearLayout waterMaskView; //视图容器

    /**
     * One preview instance that is reused: the 300 ms rebuild removes it from waterMaskView,
     * refills its content and adds it back.
     */
    private WaterMaskView maskView; //水印

    /**
     * Working copy of the template rows, in display order. Adapter callbacks clear and refill it
     * rather than replace it. onActivityResult indexes into it by the position SetWaterActivity
     * returns, and save() sends it as the template list.
     */
    List<WaterItem> lists = new ArrayList<>();

    private LinearLayout addBtn; //添加

    private Button saveBtn; //保存

    private Button deleteBtn; //删除

    /**
     * Request code for SetWaterActivity, used both for adding a new row and for editing an
     * existing one; onActivityResult branches on it.
     */
    private final int Result_SETTING = 1110;

    /**
     * Runs the 300 ms rebuild of adapter and preview; refreshView cancels a pending post before
     * adding a new one.
     */
    Handler handler = new Handler(); //更新

    /**
     * Runs the 900 ms snapshot of the preview; refreshWaterPic cancels any pending post first, so
     * a burst of changes yields one capture.
     */
    Handler handler2 = new Handler(); //更新

    /**
     * Returned as the "refresh" extra whenever the user leaves without saving, by the toolbar back
     * button or the back key.
     */
    private boolean needBackRefresh = false; //回退是否刷新 true 会刷新 false 不刷新

    /**
     * Empty or null means a new template. Otherwise the detail is fetched on create, save calls
     * update instead of add, and toolbar back may prompt to save.
     */
    String waterId; //水印id 编辑传入参数 添加不传入

    /**
     * Decides the toolbar title, the default name, whether the name can be edited, and the
     * adapter's mode; it is also sent back with the saved template.
     */
    int typeFlag  = 0; //0是自定义水印，1是应用水印

    /**
     * Holds "" while a snapshot is pending, "NoPic" when the preview had no size, and the PNG's
     * absolute path after a capture. getDetail may also set it to the server's picture value.
     */
    String picPath; //照片

    private AMapLocationClient mLocationClient; //定位
    private String address; //地址
    private String coordinates; //经纬度

    /**
     * Set by check, drag, SetWaterActivity and photo results; only read by the toolbar back
     * handler when an existing template is being edited.
     */
    private boolean isEdit = false;

    /**
     * Cleared by refreshWaterPic and set again when createPic ends with no view or a written file.
     * save() refuses to upload while it is false.
     */
    private boolean isFinish = true;

    AddWaterPresenter addWaterPresenter = new AddWaterPresenter();

    @Override
    public int layoutID() {
        return R.layout.activity_add_water;
    }

    /**
     * Presenter callback after a successful delete; tells the caller through "del" and "refresh"
     * that the template is gone and its list must reload.
     */
    @Override
    public void delSuc(){
        Intent intent = new Intent();
        intent.putExtra("del",true);
        intent.putExtra("refresh",true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Presenter callback after add or update succeeded. It clears local temporary files, shows the
     * server message and returns "refresh" true.
     */
    @Override
    public void addSuccess(String msg) {
        // With dirOnly true the Temp directory itself is returned, so deleteDirectory removes the
        // captured AddWater.png along with the folder.
        File file = createTempFile(this,true);
        deleteDirectory(file);
        ToastUtil.showCenterToast(msg);
        Intent intent = new Intent();
        intent.putExtra("refresh",true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Undoes the button lock set by save(). It is called both by the presenter and by every local
     * failure path in save and its upload callback.
     */
    @Override
    public void addError(){
        saveBtn.setClickable(true);
        deleteBtn.setClickable(true);
    }

    /**
     * Presenter callback carrying the stored template when editing. A null result leaves the
     * default rows and name in place.
     */
    @Override
    public void getDetail(WaterList data) {
        if (data == null) {
            return;
        }
        // A null title keeps the default name set in onCreate.
        if (data.getTitle() != null) {
            nameEt.setText(data.getTitle());
        }
        if (data.getPic() != null && !StringUtils.isEmpty(data.getPic())) {
            picPath = data.getPic();
        }
        // Delete is offered only for custom templates (type 0); applied templates (type 1) hide
        // it.
        if (data.getTypeFlag() == 0) {
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            deleteBtn.setVisibility(View.GONE);
        }
        // addAll throws if the server list is null, so data.getList() must be non-null here.
        lists.clear();
        lists.addAll(data.getList());
        // refreshView clears picPath and schedules a new capture, so the picture value set above
        // only lasts until that snapshot at 900 ms replaces it.
        refreshView();
    }

    /**
     * Binds this view to the presenter so its callbacks (getDetail, addSuccess, addError, delSuc)
     * reach the activity; unRegister below undoes it.
     */
    @Override
    public void register() {
        addWaterPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        addWaterPresenter.detachView();
    }

    /**
     * Setup runs in a fixed order: toolbar, intent extras, name field, list and adapter, drag
     * support, buttons, location permission, detail fetch, and last the listeners. initListener
     * needs every view and the adapter to exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar = findViewById(R.id.common_toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_black_notext);
        toolbarTitleTextView = findViewById(R.id.common_toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        projectId = getIntent().getStringExtra("projectId");
        isSysAdmin = getIntent().getBooleanExtra("isSysAdmin",false);
        userId = getIntent().getStringExtra("userId");
        userName = getIntent().getStringExtra("userName");
        waterId = getIntent().getStringExtra("id");
        typeFlag = getIntent().getIntExtra("typeFlag",0);

        toolbarTitleTextView.setText(typeFlag == 0 ? "自定义水印模版":"应用水印模版");

        nameEt = findViewById(R.id.add_water_name);
        // Default name; getDetail overwrites it with the stored title when an existing template is
        // loaded.
        nameEt.setText(typeFlag == 0 ? "自定义水印":"应用水印");

        //应用水印不可编辑名称
        if (typeFlag == 1) {
            nameEt.setEnabled(false);
            nameEt.setCursorVisible(false);
            nameEt.setFocusable(false);
            nameEt.setFocusableInTouchMode(false);
        }

        tipsTv = findViewById(R.id.add_water_tips);

        recylerview = findViewById(R.id.water_rv);
        // Fixed size and disabled nested scrolling let the list sit inside an outer scroll
        // container without measuring itself again on each change.
        recylerview.setHasFixedSize(true);
        recylerview.setLayoutManager(new LinearLayoutManager(this));
        recylerview.setNestedScrollingEnabled(false);

        waterMaskView = findViewById(R.id.add_water_maskview);
        maskView = new WaterMaskView(this);

        // Seven default rows: picture, title, time, place, coordinates, nickname and phone model.
        // The picture row uses code 5 and the title row code 4, which later checks in save, item
        // clicks and photo upload look for. getDetail replaces these rows when editing.
        lists.add(new WaterItem("图片","",5,false));
        lists.add(new WaterItem("标题","",4,false));
        lists.add(new WaterItem("时间","",3,true));
        lists.add(new WaterItem("地点","",2,true));
        lists.add(new WaterItem("经纬度","",7,false));
        lists.add(new WaterItem("昵称","",8,false));
        lists.add(new WaterItem("手机型号","",9,false));

        adapter = new WaterListAdapter(this);
        adapter.setWaterType(typeFlag);
        recylerview.setAdapter(adapter);
        // First render; the rebuild runs 300 ms later and the first snapshot 900 ms later, once
        // the preview has been laid out.
        refreshView();

        // MoveTouchCallback drives drag-to-reorder on the adapter; the reordered list comes back
        // through the adapter's drag listener set in initListener.
        itemTouchHelper=new ItemTouchHelper(new MoveTouchCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recylerview);

        addBtn = findViewById(R.id.add_water_addbtn);
        saveBtn = findViewById(R.id.add_water_btn);
        deleteBtn = findViewById(R.id.add_water_deletebtn);

        //获取定位权限
        PermissionMgr.reqLocationPermission(AddWaterActivity.this, new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permission) {
                Intent intent = new Intent();
                intent.setClass(AddWaterActivity.this, LocationForcegroundService.class);
                // Location starts only after the permission is granted; until then address and
                // coordinates are not pushed to the preview or adapter.
                requestRealTimeLocation();
            }
        });

        //获取水印详情
        if (!StringUtils.isEmpty(waterId)) {
            // Only existing templates are fetched; the presenter answers through getDetail.
            addWaterPresenter.getWaterDetail(waterId);
        }

        initListener();
    }

    /**
     * Captures the preview container as a PNG for upload. The bitmap width is the real screen
     * width minus 16 dp, for example 1080 − 16×3 = 1032 px at density 3, and the height is the
     * container's current height. When the container is not yet measured, picPath becomes "NoPic"
     * instead of a path.
     */
    private void createPic(){

        float density = this.getResources().getDisplayMetrics().density;
        Point screenRealSize = CommonUtils.getScreenRealSize(AddWaterActivity.this);
        //将布局转换成bitmap
        int width = screenRealSize.x-(int)((16*density));
        Bitmap bitmap = null;
        if (waterMaskView!= null){
            bitmap = viewToBitmap(waterMaskView,width);
        }
        if (bitmap==null){
            //无视图
            picPath = "NoPic";
            isFinish = true;
            return;
        }
        //压缩保存bitmap
        File file = createTempFile(this,false);
        FileOutputStream fileOutputStream = null;
        try{
            fileOutputStream = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            // Quality 100 is ignored for PNG, which is lossless; each capture overwrites the same
            // AddWater.png.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
            picPath = file.getAbsolutePath();
            isFinish = true;
        } catch (FileNotFoundException e) {
            ToastUtil.showCenterToast(e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            ToastUtil.showCenterToast(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a missing or unmeasured view so callers can tell "nothing to draw" apart
     * from an empty drawing. The bitmap uses the given width, not the view's, so drawing beyond it
     * is cut off.
     */
    private static Bitmap viewToBitmap(View view, int width) {
        if (view == null || view.getHeight() <=0 || view.getWidth()<=0){
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 生成临时文件目录
     */
    public  File createTempFile(Context context, boolean dirOnly){
        File filesDir;
        File pngFile;
        File tempDir = null;
        try {
            filesDir = context.getExternalFilesDir("");
            tempDir = new File(filesDir.getAbsolutePath(), "Temp");//将要保存图片的路径
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            if (dirOnly) {
                return tempDir;
            }
            pngFile = new File(tempDir.getAbsolutePath(), "AddWater.png");
        } catch (Exception e) {
            String fileName = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/DCIM/Camera/Temp";
            tempDir = new File(fileName);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            if (dirOnly) {
                return tempDir;
            }
            pngFile = new File(tempDir.getAbsolutePath(), "AddWater.png");
        }
        return pngFile;
    }

    /**
     * Deletes a file, or a directory tree depth first: plain files first, then subdirectories by
     * recursion, then the directory itself once it is empty. Any exception is logged and ignored,
     * so callers cannot tell whether deletion succeeded.
     */
    public void deleteDirectory(File file) {
        try {
            if (!file.exists()){
                return;
            }
            if (file.isDirectory()){
                File[] files = file.listFiles();
                if (files!=null && files.length !=0) {
                    for (File child : files) {
                        if (child.isFile()) {
                            child.delete();
                        } else if (child.isDirectory()) {
                            //递规的方式删除文件夹
                            deleteDirectory(child);
                        }
                    }
                    file.delete();
                }else{
                    file.delete();
                    return;
                }

            }else{
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches every UI callback. The adapter callbacks all copy the adapter's list into lists and
     * call refreshView, so the list, the preview and the snapshot stay in sync.
     */
    private void initListener(){
        // Tapping the image in the preview only schedules a new snapshot; the rows are not
        // rebuilt.
        maskView.onImageListener(new WaterMaskView.OnImageListener() {
            @Override
            public void onItemClick() {
                refreshWaterPic();
            }
        });

        //返回按钮
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(waterId)) {
                    //编辑
                    if (isEdit) {
                        new PanterDialog(AddWaterActivity.this)
                                .setTitle("提示")
                                .setMessage("<font color=#181818>部分设置发生变化，是否保存？</font>")
                                .setMsgSize(15)
                                .setNegative("取消", new OnDialogClickListener() {
                                    @Override
                                    public void onDialogButtonClicked(PanterDialog dialog) {
                                        Intent intent = new Intent();
                                        intent.putExtra("refresh",needBackRefresh);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                })
                                .setNegativeColor(Color.parseColor("#181818"))
                                .setPositiveColor(Color.parseColor("#1677FF"))
                                .setPositive("确认", new OnDialogClickListener() {
                                    @Override
                                    public void onDialogButtonClicked(PanterDialog dialog) {
                                        save();
                                    }
                                }).withAnimation(Animation.SLIDE).isCancelable(false)
                                .show();

                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("refresh",needBackRefresh);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("refresh",needBackRefresh);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        //保存
        RxView.clicks(saveBtn).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                save();
            }
        });

        //删除
        RxView.clicks(deleteBtn).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Deletion needs confirmation; the presenter reports back through delSuc, which
                // closes the screen.
                new PanterDialog(AddWaterActivity.this)
                        .setTitle("提示")
                        .setMessage("<font color=#181818>确定要删除水印模版？</font>")
                        .setMsgSize(15)
                        .setNegative("取消")
                        .setNegativeColor(Color.parseColor("#181818"))
                        .setPositiveColor(Color.parseColor("#1677FF"))
                        .setPositive("确认", new OnDialogClickListener() {
                            @Override
                            public void onDialogButtonClicked(PanterDialog dialog) {
                                addWaterPresenter.del(waterId);
                            }
                        }).withAnimation(Animation.SLIDE).isCancelable(false)
                        .show();
            }
        });

        //温馨提示
        tipsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new TipDialog(AddWaterActivity.this).show();
            }
        });

        //添加
        RxView.clicks(addBtn).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Opens SetWaterActivity in add mode with type 0. A RESULT_OK reply appends the
                // returned row to lists in onActivityResult.
                Intent intent = new Intent();
                intent.putExtra("type",0);
                intent.putExtra("isAdd",true);
                intent.setClass(AddWaterActivity.this,SetWaterActivity.class);
                startActivityForResult(intent,Result_SETTING);
            }
        });

        //删除
        adapter.setOnDelClickListener(new WaterListAdapter.OnDelClickListener() {
            @Override
            public void onItemClick(List<WaterItem> list) {
                lists.clear();
                lists.addAll(list);
                refreshView();
            }
        });

        //点击事件
        adapter.setOnItemClickListener(new WaterListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, WaterItem item) {
                // Rows other than the picture row (code 5) open the row editor. The holder's
                // layout position is passed so the edited row can replace lists at that index on
                // return. A null item or the picture row shows the camera and album menu instead.
                if (item!= null && item.getTypeFlag()!=5) {
                    Intent intent = new Intent();
                    intent.putExtra("type",item.getTypeFlag());
                    intent.putExtra("data",(Parcelable) item);
                    intent.putExtra("position",holder.getLayoutPosition());
                    intent.putExtra("isAdd",false);
                    intent.setClass(AddWaterActivity.this,SetWaterActivity.class);
                    startActivityForResult(intent,Result_SETTING);
                } else {
                    BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();
                    List<MenuItem> menuItemList = new ArrayList<>();
                    MenuItem menuCarema = new MenuItem();
                    menuCarema.setText("拍摄");
                    menuCarema.setStyle(MenuItem.MenuItemStyle.COMMON);
                    menuCarema.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuCarema) {
                        @Override
                        public void onClickMenuItem(View v, MenuItem menuItem) {
                            // Camera and album both use PictureConfig.CHOOSE_REQUEST, so either
                            // result is handled by the photo upload branch of onActivityResult.
                            TakePhotoUtils.getCarema(AddWaterActivity.this,PictureConfig.CHOOSE_REQUEST,false, true,null,null);
                        }
                    });

                    MenuItem menuAlbum = new MenuItem();
                    menuAlbum.setText("从手机相册选择");
                    menuAlbum.setStyle(MenuItem.MenuItemStyle.COMMON);
                    menuAlbum.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, menuAlbum) {
                        @Override
                        public void onClickMenuItem(View v, MenuItem menuItem) {
                            TakePhotoUtils.getAlbum(AddWaterActivity.this,1,PictureConfig.CHOOSE_REQUEST,false, true,null,null);
                        }
                    });

                    menuItemList.add(menuCarema);
                    menuItemList.add(menuAlbum);
                    bottomMenuFragment.setMenuItems(menuItemList);
                    bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
                }
            }
        });

        //选择事件
        adapter.setOnChekClickListener(new WaterListAdapter.OnCheckClickListener() {
            @Override
            public void onItemClick(List<WaterItem> list,WaterItem waterItem) {
                isEdit = true;
                lists.clear();
                lists.addAll(list);
                refreshView();
            }
        });

        //拖拽事件
        adapter.setOnDragClickListener(new WaterListAdapter.OnDragClickListener() {
            @Override
            public void onItemClick(List<WaterItem> list) {
                isEdit = true;
                lists.clear();
                lists.addAll(list);
                refreshView();
            }
        });
    }

    /**
     * Validates, then uploads the current snapshot and hands its URL to the presenter. Checks run
     * in order: the name must be filled, and every shown, non-default title row (code 4) needs
     * content. A shown picture row (code 5) with no content only sets hasPic, which picks the
     * message when no snapshot exists.
     */
    private void save(){

        if (StringUtils.isEmpty(nameEt.getText().toString())) {
            ToastUtil.showCenterToast("水印名称必填");
            return;
        }

        boolean hasPic = false; //勾选了图片但未上传
        for (WaterItem item:lists){
            if (item!=null && !item.isDefaultFlag() && item.getTypeFlag() == 4 && item.isShowFlag()){
                if (StringUtils.isEmpty(item.getContent())){
                    ToastUtil.showCenterToast("标题内容必填");
                    return;
                }

            }
            if (item!=null && item.getTypeFlag() == 5 && item.isShowFlag()){
                if (StringUtils.isEmpty(item.getContent())){
                    hasPic = true;
                }

            }
        }

        // Buttons stay disabled until addError restores them or a success callback finishes the
        // activity.
        saveBtn.setClickable(false);
        deleteBtn.setClickable(false);
        showProgress();
        // isFinish false means a rebuild or capture is still pending within the 900 ms window, so
        // the upload is refused with the water_upload_create message.
        if (isFinish) {
            // "NoPic" means the preview container had zero size when captured; the message depends
            // on whether a shown picture row is still missing its upload.
            if (StringUtils.equals(picPath,"NoPic")) {
                if (hasPic){
                    addError();
                    dismissProgress();
                    ToastUtil.showCenterToast("请上传图片");
                } else{
                    addError();
                    dismissProgress();
                    ToastUtil.showCenterToast("至少勾选一个选项");
                }
            }else {
                File file = new File(picPath);
                // The PNG may be gone, for example after addSuccess cleared the Temp folder, so
                // existence is checked before building the request.
                if (!file.exists()) { //照片不存在
                    addError();
                    dismissProgress();
                    ToastUtil.showCenterToast("水印不存在");
                    return;
                }

                // Same upload endpoint as the photo upload in onActivityResult; the server is
                // expected to reply with JSON whose "data" field is the stored file's URL.
                String url = CommonConstants.UPDATE_URL + "/md/efile/s/uploadReturnUrl?" + "prefixPath=" + CommonConstants.PrefixPath;

                // On the OkHttp builder a later timeout call replaces an earlier one, so the
                // connect timeout in effect is 20 s; write and read are 20 000 ms each.
                OkHttpClient  httpClient = ProgressHelper.addProgress(null)
                        .connectTimeout(60, TimeUnit.SECONDS) //设置连接超时时间
                        .connectTimeout(20, TimeUnit.SECONDS) //设置连接超时时间
                        .writeTimeout(1000 * 20, TimeUnit.MILLISECONDS) // 设置写入超时时间
                        .readTimeout(1000 * 20, TimeUnit.MILLISECONDS) // 设置读取超时时间
                        .connectTimeout(20, TimeUnit.SECONDS) //设置连接超时时间
                        .build();

                // Multipart form with a "filename" field and the PNG as the "file" part, sent as
                // application/octet-stream.
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("filename", file.getName())
                        .addFormDataPart("file",file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"),file));

                Request.Builder requestBuilder = new Request.Builder();
                // The access token header is added only when StorageHelper.token() is non-empty;
                // Accept asks for a JSON reply.
                if (!StringUtils.isEmpty(StorageHelper.token())) {
                    requestBuilder.addHeader("X-Access-Token", StorageHelper.token());
                }

                requestBuilder.addHeader("Accept", "application/json");
                requestBuilder.url(url);
                requestBuilder.post(builder.build());
                Request request = requestBuilder.build();
                Call call = httpClient.newCall(request);
                //异步调用,并设置回调函数
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        addError();
                        ToastUtil.showCenterToast(R.string.water_upload_error);
                        dismissProgress();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only 2xx replies are parsed; a reply without "data", with a body that is
                        // not JSON, or with any other status ends in addError and the upload error
                        // toast.
                        if (response.code() < 300 && response.code() >= 200) {
                            try {
                                JSONObject ob = new JSONObject(response.body().string());
                                if (ob.has("data")) {
                                    String picUrl = ob.getString("data");
                                    // Builds the template from the uploaded URL and the current
                                    // screen state; id stays null for a new template.
                                    WaterList water = new WaterList();
                                    water.setId(waterId);
                                    water.setPic(picUrl);
                                    water.setProjectId(projectId);
                                    water.setTitle(nameEt.getText().toString());
                                    water.setTypeFlag(typeFlag);
                                    water.setList(lists);

                                    // An empty waterId adds a new template; otherwise the existing
                                    // one is updated. The presenter answers through addSuccess or
                                    // addError.
                                    if (StringUtils.isEmpty(waterId)) {
                                        addWaterPresenter.addWaterPlate(water);
                                    } else {
                                        addWaterPresenter.updateWaterPlate(water);
                                    }

                                } else {
                                    addError();
                                    ToastUtil.showCenterToast(R.string.water_upload_error);
                                }
                            } catch (JSONException e) {
                                addError();
                                ToastUtil.showCenterToast(R.string.water_upload_error);
                            }
                        } else {
                            addError();
                            ToastUtil.showCenterToast(R.string.water_upload_error);
                        }
                        // The progress dialog is closed on every response path; on success the
                        // presenter call is still running when it closes.
                        dismissProgress();
                    }
                });
            }
        } else {
            addError();
            dismissProgress();
            ToastUtil.showCenterToast(R.string.water_upload_create);
        }

    }

    /**
     * Debounces rebuilds: a pending rebuild is cancelled and posted again 300 ms ahead, so several
     * changes within 300 ms produce one rebuild. The snapshot is scheduled 900 ms ahead, which
     * leaves about 600 ms after the rebuild for layout before capture.
     */
    private void refreshView(){
        if(runnable!=null){
            handler.removeCallbacks(runnable);
        }
        handler.postDelayed(runnable, 300);
        refreshWaterPic();
    }

    /**
     * Marks the snapshot stale before scheduling it, so a save in the next 900 ms is refused
     * instead of uploading the previous image.
     */
    private void refreshWaterPic(){
        if(runnable2!=null){
            handler2.removeCallbacks(runnable2);
        }
        isFinish = false;
        picPath = "";
        handler2.postDelayed(runnable2, 900);
    }

    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            createPic();
        }
    };

    /**
     * Pushes lists into the adapter and redraws the preview from the same rows and template type.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            adapter.resetList(lists);
            adapter.notifyDataSetChanged();
            // maskView is reused, and Android throws when adding a view that already has a parent,
            // so the container is emptied first.
            waterMaskView.removeAllViews();//先移除所有的view
            maskView.setMaskContent(typeFlag,lists);
            waterMaskView.addView(maskView);
        }
    };

    /**
     * Starts continuous high-accuracy location every 5000 ms, with address lookup on and mock
     * locations refused. Each fix updates both the preview and the adapter. A fix of 31.2304,
     * 121.4737 is formatted as "31.23°N  121.47°E", with two spaces before the longitude.
     */
    private void requestRealTimeLocation() {
        //初始化定位服务
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                //定位结果回调
                if(aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        address = aMapLocation.getAddress();
                        coordinates = String.format("%.2f", aMapLocation.getLatitude()) + "°N  ";
                        coordinates += String.format("%.2f", aMapLocation.getLongitude()) + "°E";
                        maskView.setLocationView(address,coordinates);
                        adapter.setAddress(address,coordinates);
                    }
                }else {
                    // Any failed or null fix shows the placeholder address and coordinate strings
                    // from resources instead of keeping stale values.
                    address = getResources().getString(R.string.no_location);
                    coordinates = getResources().getString(R.string.no_latitude);
                    maskView.setLocationView(address,coordinates);
                    adapter.setAddress(address,coordinates);
                }

            }
        });
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); //高精度定位模式
        option.setNeedAddress(true);// 定位结果包含地址信息
        option.setOnceLocation(false);//连续定位
        option.setMockEnable(false);//不允许模拟位置
        option.setInterval(5000);//设置发起定位请求的时间间隔
        mLocationClient.setLocationOption(option); //设置定位客户端定位参数变量
        mLocationClient.startLocation();        // 启动定位
    }

    @Override
    protected void onDestroy() {
        // The client exists only if the permission callback ran; it is stopped and released before
        // the activity is torn down.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Handles only RESULT_OK replies. Row editor results delete, append or replace a row in lists;
     * photo picks upload the chosen image and store its URL in the picture rows. Both branches
     * mark the template as edited.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Result_SETTING:
                    // A missing position defaults to 0, so a delete or edit reply without one acts
                    // on the first row.
                    boolean isAdd = data.getBooleanExtra("isAdd",false);
                    boolean isDel = data.getBooleanExtra("isDel",false);
                    WaterItem model = data.getParcelableExtra("data");
                    int position = data.getIntExtra("position",0);
                    isEdit = true;
                    // remove(int) removes by index; a position outside lists throws
                    // IndexOutOfBoundsException.
                    if (isDel){
                        lists.remove(position);
                        refreshView();
                    }
                    else {
                        //增加
                        if (isAdd){
                            // Add and edit replies without a row parcel leave lists unchanged, but
                            // isEdit has already been set.
                            if (model != null) {
                                lists.add(model);
                                refreshView();
                            }
                        }
                        //编辑
                        else{
                            if (model != null) {
                                lists.set(position,model);
                                refreshView();
                            }
                        }
                    }
                    break;
                case PictureConfig.CHOOSE_REQUEST:
                    isEdit = true;
                    // Uses the first selected item, taking the cropped path first, then the real
                    // path, then the plain path.
                    List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                    String pic = null;
                    if (selectList != null && selectList.size()>0){
                        if (selectList.get(0).getCutPath()!=null && !StringUtils.isEmpty(selectList.get(0).getCutPath())){
                            pic = selectList.get(0).getCutPath();
                        } else if (selectList.get(0).getRealPath()!=null && !StringUtils.isEmpty(selectList.get(0).getRealPath())){
                            pic = selectList.get(0).getRealPath();
                        }else{
                            pic = selectList.get(0).getPath();
                        }
                    }

                    if (!StringUtils.isEmpty(pic)){
                        String finalPic = pic;
                        // The thread only builds the request and queues it; the upload itself runs
                        // on OkHttp's dispatcher, so onActivityResult returns at once.
                        Thread thread = new Thread(){
                            @Override
                            public void run() {
                                //上传照片
                                File file = new File(finalPic);
                                String url = CommonConstants.UPDATE_URL + "/md/efile/s/uploadReturnUrl?" + "prefixPath=" + CommonConstants.PrefixPath;
                                OkHttpClient  httpClient = ProgressHelper.addProgress(null)
                                        .connectTimeout(60, TimeUnit.SECONDS) //设置连接超时时间
                                        .connectTimeout(20, TimeUnit.SECONDS) //设置连接超时时间
                                        .writeTimeout(1000 * 20, TimeUnit.MILLISECONDS) // 设置写入超时时间
                                        .readTimeout(1000 * 20, TimeUnit.MILLISECONDS) // 设置读取超时时间
                                        .connectTimeout(20, TimeUnit.SECONDS) //设置连接超时时间
                                        .build();

                                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                        .addFormDataPart("filename", file.getName())
                                        .addFormDataPart("file",file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"),file));

                                Request.Builder requestBuilder = new Request.Builder();
                                if (!StringUtils.isEmpty(StorageHelper.token())) {
                                    requestBuilder.addHeader("X-Access-Token", StorageHelper.token());
                                }

                                requestBuilder.addHeader("Accept", "application/json");
                                requestBuilder.url(url);
                                requestBuilder.post(builder.build());
                                Request request = requestBuilder.build();
                                Call call = httpClient.newCall(request);
                                //异步调用,并设置回调函数
                                call.enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        ToastUtil.showCenterToast("上传失败");
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // Expects the same reply shape as the snapshot upload;
                                        // here failures only show a toast and lists stays
                                        // unchanged.
                                        if(response.code()<300 && response.code()>=200){
                                            try {
                                                JSONObject ob = new JSONObject(response.body().string());
                                                if (ob.has("data")) {
                                                    String picImg = ob.getString("data");
                                                    LogUtils.e("照片："+picImg);
                                                    // Every row with code 5 gets the uploaded URL, then
                                                    // refreshView redraws the preview and takes a new
                                                    // snapshot that includes the photo.
                                                    for (int a = 0;a<lists.size();a++){
                                                        if (lists.get(a).getTypeFlag() == 5) {
                                                            lists.get(a).setContent(picImg);
                                                        }
                                                    }
                                                    refreshView();
                                                } else {
                                                    ToastUtil.showCenterToast("上传失败");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        else {
                                            ToastUtil.showCenterToast("上传失败");
                                        }
                                    }
                                });
                            }
                        };
                        thread.start();
                    }
                    break;
            }
        }
    }

    /**
     * The first back-key press leaves with needBackRefresh and skips the save prompt shown by the
     * toolbar button. The method returns true for every key code, so no key event reaches the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            Intent intent = new Intent();
            intent.putExtra("refresh",needBackRefresh);
            setResult(RESULT_OK, intent);
            finish();
        }
        return true;
    }

    // ---------------- 定位 ----------------
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation == null){
                return;
            }
            if(aMapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
            }
        }
    };

}
