/*
 * Turns a list of WaterItem entries into a stack of watermark rows inside the mask_content
 * container, one row per shown item, with the row's kind picked by its typeFlag. Per-item style
 * comes from a JSON extConfig string that Gson parses into a WaterStyle. Address and coordinates
 * are stored earlier by setLocationView and copied into rows only while setMaskContent runs. Time
 * rows start a Timer that rewrites the shared timeTV field every second on the UI thread, and
 * onDetachedFromWindow stops it. Image rows load on worker threads and hand the result back
 * through a Handler, then notify onImageListener.
 */
package com.jaldevo.lib.base.framework.water;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.jaldevo.lib.base.R;
import com.jaldevo.lib.base.framework.water.data.UserInfo;
import com.jaldevo.lib.base.framework.water.data.WaterItem;
import com.jaldevo.lib.base.framework.water.data.WaterStyle;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A RelativeLayout whose rows are rebuilt from scratch on each setMaskContent call; the fields
 * below carry state between that call, the clock timer and setLocationView.
 */
public class WaterMaskView extends RelativeLayout {


    private TextView locationTV;
    /**
     * The one clock timer for this view; getCurrentTime replaces it and onDetachedFromWindow
     * cancels it.
     */
    private Timer timer;
    /**
     * Points at the value view of the last time row built; each timer tick writes to whatever view
     * this holds at that moment.
     */
    private TextView timeTV;
    /**
     * Shown as-is by typeFlag 7 rows; null until setLocationView is called.
     */
    private String coordinates;
    private TextView latitudeTv;
    /**
     * Shown as-is by typeFlag 2 rows; null until setLocationView is called.
     */
    private String address;

    /**
     * Inflates layout_watermask2 into this view, which supplies the mask_content container that
     * setMaskContent looks up by id.
     */
    public WaterMaskView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_watermask2, this, true);
    }

    public WaterMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 二维码
    private Bitmap createQRCodeBitmap(String content, int width, int height) {
        try {
            if (content == null || "".equals(content)) {
                return null;
            }
            // 配置参数
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // 生成二维码矩阵信息
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // 二维码的像素数组
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;  // 像素点是黑色
                    } else {
                        pixels[y * width + x] = Color.WHITE;  // 像素点是白色
                    }
                }
            }

            // 创建位图
            Bitmap qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return qrBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * dp转px
     * 和px不同，因为他和分辨率有关系
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Builds a filled, bordered rectangle. cornerNum is in dp and is converted by dip2px, with
     * negative values falling back to 5dp. borderWidth is used as raw px, with negative values
     * falling back to 1px and 0 kept as no border.
     */
    public static GradientDrawable drawCornerBorderBg(int cornerNum, int borderWidth, int borderColor, int color, Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        // 设置四个角的弧度
        int cornerPx = 0;
        if (cornerNum < 0) {
            cornerPx = 5;
        } else {
            cornerPx = cornerNum;
        }

        // 设置边界线的宽度
        if (borderWidth < 0) {
            borderWidth = 1;//默认1px
        }

        gradientDrawable.setStroke(borderWidth, borderColor);
        gradientDrawable.setCornerRadius(dip2px(context, cornerPx));
        // 填充颜色
        gradientDrawable.setColor(color);

        return gradientDrawable;
    }

    /**
     * 设置时间显示
     */
    private void getCurrentTime(int typeFlag) {
        // Each call cancels and replaces the field. onDetachedFromWindow cancels the timer held here.
        if (timer != null) {
            timer.cancel();
        }
        timer = new java.util.Timer();
        java.util.TimerTask task = new java.util.TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the text update is posted to the UI
                // thread where views may be touched.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (typeFlag == 0) {
                            long time = System.currentTimeMillis();
                            Date date = new Date(time);
                            // SimpleDateFormat uses the device's default locale and time zone, so
                            // the weekday name follows the system language.
                            final String currentTime = new SimpleDateFormat("yyyy-MM-dd EEEE HH:mm").format(date);
                            if (timeTV != null) {
                                timeTV.setText(currentTime);
                            }
                        } else {
                            long time = System.currentTimeMillis();
                            Date date = new Date(time);
                            final String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                            if (timeTV != null) {
                                timeTV.setText(currentTime);
                            }
                        }
                    }
                });
            }
        };

        // The first tick comes one second after the call and then every second at a fixed rate;
        // the caller fills the text at once so the row is not blank meanwhile.
        timer.scheduleAtFixedRate(task, 1000, 1000);
    }

    /**
     * 是否是base64码
     *
     * @param str
     * @return
     */
    public static boolean isBase64Img(String str) {
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        if (str.startsWith("data:image/png;base64,") || str.startsWith("data:image/*;base64,") || str.startsWith("data:image/jpg;base64,")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将base64转换成图片
     *
     * @param string base64字符串
     * @return drawable
     */
    public static Drawable stringtoBitmap(Context context, String string) {
        //将字符串转换成Bitmap类型
        Drawable drawable = null;
        try {
            //base64转换成二进制
            byte[] bytes;
            if (!StringUtils.isEmpty(string) && (string.startsWith("data:image/png;base64,") || string.startsWith("data:image/*;base64,") || string.startsWith("data:image/jpg;base64,"))) {
                // Base64 text has no commas, so the part after the first comma is the whole
                // payload.
                bytes = Base64.decode(string.split(",")[1], Base64.DEFAULT);
            } else {
                bytes = Base64.decode(string, Base64.DEFAULT);
            }
            Bitmap originalBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // 调整大小为固定的宽度和高度
            int newWidth = SizeUtils.dp2px(20f);
            int newHeight = SizeUtils.dp2px(20f);
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
            drawable = new BitmapDrawable(context.getResources(), resizedBitmap);

        } catch (Exception e) {
            e.printStackTrace();
            drawable = null;
        }
        return drawable;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Called on the Handler's thread once per image row after its load ends, including when the
     * load failed and the image was set to null.
     */
    public OnImageListener onImageListener;

    public interface OnImageListener {
        public void onItemClick();
    }

    public void onImageListener(OnImageListener onImageListener) {
        this.onImageListener = onImageListener;
    }


    /**
     * Only stores the values; call it before setMaskContent, because rows built earlier keep the
     * text they were given.
     */
    public void setLocationView(String address, String coordinates) {
        this.address = address;
        this.coordinates = coordinates;
    }

    /**
     * Accepts only #RRGGBB or #AARRGGBB, so a short form like #FFF is rejected before
     * Color.parseColor could throw on it. A null str would throw, which is why callers check for
     * null first.
     */
    public boolean isValidHexColor(String str) {
        return str.matches("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");
    }

    /**
     * 设置水印显示
     *
     * @param list 要显示的集合
     */
    public void setMaskContent(int type, List<WaterItem> list) {
        // Read once per call; a null user leaves the name row empty.
        UserInfo user = StorageHelper.userInfo();
        LinearLayout contentLL = findViewById(R.id.mask_content);
        contentLL.removeAllViews();
        contentLL.setVisibility(View.GONE);
        for (int i = 0; i < list.size(); i++) {
            WaterItem item = list.get(i);
            int typeFlag = item.getTypeFlag();
            String title = item.getTitle() + "：";
            String content = item.getContent();
            String textColor = "#181818";
            int textSize = 14;

            WaterStyle config = new WaterStyle();
            // A JSON syntax error is swallowed and config stays the fresh default WaterStyle, so
            // the item falls back to the default color and size.
            if (item.getExtConfig() != null && !StringUtils.isEmpty(item.getExtConfig())) {
                try {
                    config = new Gson().fromJson(item.getExtConfig(), WaterStyle.class);
                    if (config.getText_color() != null && !StringUtils.isEmpty(config.getText_color()) && isValidHexColor(config.getText_color())) {
                        textColor = config.getText_color();
                    } else {
                        textColor = "#181818";
                    }
                    // TextView.setTextSize takes sp; zero or negative sizes keep the 14sp default.
                    if (config.getText_size() > 0) {
                        textSize = config.getText_size();
                    }
                } catch (JsonSyntaxException e) { }
            }
            LinearLayout baseLL = new LinearLayout(getContext());
            baseLL.setOrientation(LinearLayout.HORIZONTAL);

            //父布局LayoutParams
            LinearLayout.LayoutParams LLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            baseLL.setLayoutParams(LLayoutParam);

            // The params object is already attached to the row, so changing its margin here still
            // takes effect. Every row after the first gets a 4px gap above it.
            if (i == 0) {
                LLayoutParam.topMargin = 0;
            } else {
                LLayoutParam.topMargin = 4;
            }

            //文字标签
            TextView tagView = new TextView(getContext());
            tagView.setText(title);
            tagView.setTextSize(textSize);
            // The label always uses the default dark color; only the value text takes the
            // configured color.
            tagView.setTextColor(Color.parseColor("#181818"));


            /**
             * 文字内容
             * 默认最多显示两行，超过两行省略号代替
             */
            TextView textView = new TextView(getContext());
            textView.setTextSize(textSize);
            //文字内容LayoutParams
            LinearLayout.LayoutParams LvLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(LvLayoutParam);
            // Long values are cut to two lines with a trailing ellipsis.
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(Color.parseColor(textColor));

            //文字
            if (typeFlag == 0 && item.isShowFlag()) {
                if (item.isCustomFlag()) {
                    List picker = item.getPicker();
                    if ((picker != null && item.getPicker().size() > 0) && !StringUtils.isEmpty(item.getContent())) {
                        content = item.getContent();
                    } else {
                        content = "请选择";
                    }
                } else {
                    if (StringUtils.isEmpty(item.getContent())) {
                        content = "请输入";
                    } else {
                        content = item.getContent();
                    }
                }
                textView.setText(content);

                baseLL.addView(tagView);
                baseLL.addView(textView);

                contentLL.addView(baseLL);
                contentLL.setVisibility(View.VISIBLE);
            }


            //姓名 / 设备品牌
            if ((typeFlag == 8 || typeFlag == 9) && item.isShowFlag()) {
                String nameOrBrand = "";
                if (typeFlag == 8) {
                    if (user != null) {
                        nameOrBrand = user.getRealname();
                    }
                } else {
                    nameOrBrand = Build.BRAND;
                }
                textView.setText(nameOrBrand);

                baseLL.addView(tagView);
                baseLL.addView(textView);

                contentLL.addView(baseLL);
                contentLL.setVisibility(View.VISIBLE);
            }

            //选择
            if (typeFlag == 1 && item.isShowFlag()) {
                textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
                textView.setText(content);
                textView.setPadding(8, 2, 8, 2);

                String bgColor = "#FFFFFF";
                String borderColor = "#FFFFFF";
                if (config != null) {
                    if (config.getBg_color() != null && !StringUtils.isEmpty(config.getBg_color()) && isValidHexColor(config.getBg_color())) {
                        bgColor = config.getBg_color();
                    }
                    if (config.getBorder_color() != null && !StringUtils.isEmpty(config.getBorder_color()) && isValidHexColor(config.getBorder_color())) {
                        borderColor = config.getBorder_color();
                    }
                }

                // An empty value gets no chip background, so no empty bordered box is drawn.
                if (!StringUtils.isEmpty(content)) {
                    textView.setBackground(drawCornerBorderBg(4, 1, Color.parseColor(borderColor), Color.parseColor(bgColor), getContext()));
                }

                baseLL.addView(tagView);
                baseLL.addView(textView);

                contentLL.addView(baseLL);
                contentLL.setVisibility(View.VISIBLE);
            }

            //定位
            if (typeFlag == 2 && item.isShowFlag()) {
                textView.setText(address);

                baseLL.addView(tagView);
                baseLL.addView(textView);

                contentLL.addView(baseLL);
                contentLL.setVisibility(View.VISIBLE);
            }

            //经纬度
            if (typeFlag == 7 && item.isShowFlag()) {
                textView.setText(coordinates);

                baseLL.addView(tagView);
                baseLL.addView(textView);

                contentLL.addView(baseLL);
                contentLL.setVisibility(View.VISIBLE);
            }

            //时间
            if (typeFlag == 3 && item.isShowFlag()) {
                // With several time rows, this field ends on the last one, and the single timer
                // only updates that row.
                this.timeTV = textView;
                if (type == 0) {
                    long time = System.currentTimeMillis();
                    Date date = new Date(time);
                    final String currentTime = new SimpleDateFormat("yyyy-MM-dd EEEE HH:mm").format(date);
                    if (timeTV != null) {
                        timeTV.setText(currentTime);
                    }
                } else {
                    long time = System.currentTimeMillis();
                    Date date = new Date(time);
                    final String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
                    if (timeTV != null) {
                        timeTV.setText(currentTime);
                    }
                }

                // Restarts the one shared timer, cancelling any timer from an earlier time row or
                // an earlier call.
                getCurrentTime(type);

                baseLL.addView(tagView);
                baseLL.addView(textView);

                contentLL.addView(baseLL);
                contentLL.setVisibility(View.VISIBLE);
            }

            //粗体标题
            if (typeFlag == 4 && item.isShowFlag()) {
                int tSize = 16;
                if (config != null) {
                    if (config.getText_size() > 0) {
                        tSize = config.getText_size();
                    }
                }
                tagView.setText("");
                textView.setTextSize(tSize);
                textView.setText(content);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                baseLL.addView(tagView);
                baseLL.addView(textView);

                contentLL.addView(baseLL);
                contentLL.setVisibility(View.VISIBLE);
            }


            //图片
            if (typeFlag == 5 && item.isShowFlag()) {
                if (!StringUtils.isEmpty(content)) {
                    //原图地址
                    ImageView imgView = new ImageView(getContext());
                    imgView.setAdjustViewBounds(true);
                    imgView.setMaxHeight(150);
                    baseLL.addView(imgView);

                    contentLL.addView(baseLL);
                    contentLL.setVisibility(View.VISIBLE);

                    // Final copy so the worker thread below can read the content.
                    final String imageContent = content;
                    // A recognised data URI is decoded off the main thread; anything else is
                    // opened as a URL. Each Handler binds to the calling thread's Looper, so this
                    // method must run on a Looper thread such as the main thread.
                    if (isBase64Img(content)) {
                        // One-element array lets the worker thread pass its drawable to the
                        // Handler's callback.
                        Drawable[] drawable = {null};
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.obj == "refreshIv") {
                                    imgView.setImageDrawable(drawable[0]);
                                    if (onImageListener != null)
                                        onImageListener.onItemClick();
                                }
                            }
                        };
                        Thread thread = new Thread() {
                            public void run() {
                                drawable[0] = stringtoBitmap(getContext(), imageContent);
                                Message message = handler.obtainMessage();
                                message.obj = "refreshIv";
                                handler.sendMessage(message);
                            }
                        };
                        thread.start();
                    } else {
                        Drawable[] drawable = {null};
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.obj == "refreshIv") {
                                    imgView.setImageDrawable(drawable[0]);
                                    if (null != onImageListener)
                                        onImageListener.onItemClick();
                                }
                            }
                        };
                        Thread thread = new Thread() {
                            public void run() {
                                try {
                                    // A malformed URL or failed read is an IOException, which
                                    // leaves drawable[0] null. The message is still sent, so the
                                    // view is cleared and the listener still fires.
                                    URL url = new URL(imageContent);
                                    try (InputStream in = url.openStream()) {
                                        drawable[0] = Drawable.createFromStream(in, "image");
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                Message message = handler.obtainMessage();
                                message.obj = "refreshIv";
                                handler.sendMessage(message);
                            }
                        };
                        thread.start();
                    }
                }
            }

            //二维码
            if (typeFlag == 6 && item.isShowFlag()) {
                if (!StringUtils.isEmpty(content)) {
                    ImageView qrImgView = new ImageView(getContext());
                    Bitmap qrCodeBitmap = createQRCodeBitmap(content, 150, 150);
                    RelativeLayout.LayoutParams QrLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    QrLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_END);
                    qrImgView.setLayoutParams(QrLayoutParam);
                    qrImgView.setImageBitmap(qrCodeBitmap);
                    baseLL.setOrientation(LinearLayout.VERTICAL);
                    baseLL.setGravity(Gravity.RIGHT);
                    tagView.setTextSize(12);
                    tagView.setGravity(Gravity.RIGHT);
                    tagView.setText("扫码查看更多信息");
                    baseLL.addView(qrImgView);
                    baseLL.addView(tagView);

                    contentLL.addView(baseLL);
                    contentLL.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
