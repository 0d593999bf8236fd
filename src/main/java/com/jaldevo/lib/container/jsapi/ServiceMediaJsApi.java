/*
 * Bridges calls from the web page to native media work: picking or shooting images, and recording
 * and replaying raw microphone audio. Every handler and recording flag lives on the container
 * activity, so separate calls from the page share that state. A recording starts with startRecord,
 * which asks for permission and then starts the background RecordAudio task. It ends with
 * finishRecord or cancelRecord, both of which end the task's loop by clearing isRecording. The
 * task writes 16 kHz mono 16-bit samples to a .pcm file in the app's files directory, and
 * playRecord reads such a file back and plays it in the same format.
 */
package com.jaldevo.lib.container.jsapi;

import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.JavascriptInterface;

import androidx.annotation.RequiresApi;

import com.jaldevo.lib.base.basecontainer.CompletionHandler;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.lib.base.util.GlideEngine;
import com.jaldevo.lib.base.util.PermissionMgr;
import com.jaldevo.lib.base.view.panterdialog.DialogType;
import com.jaldevo.lib.base.view.panterdialog.PanterDialog;
import com.jaldevo.lib.base.view.panterdialog.enums.Animation;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnDialogClickListener;
import com.jaldevo.lib.base.view.panterdialog.interfaces.OnSingleCallbackConfirmListener;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.jsapiDist.JsonCode;
import com.jaldevo.lib.container.x5jsapi.util.MediaUtil;
import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 音视频功能类
 */
public class ServiceMediaJsApi extends JsApi {


    /**
     * Keeps the container activity, which holds every handler and recording flag that this class
     * reads and writes.
     */
    public ServiceMediaJsApi(ContainerActivity activity) {
        this.activity = activity;
    }


    /**
     * @param selectType 默认传1 ,图片PictureConfig.TYPE_IMAGE 视频PictureConfig.TYPE_VIDEO
     *                   音频PictureConfig.TYPE_AUDIO默认是图像和视频数据都要。
     * @param count      最大选择数
     * @param isOriginal true 原图 false压缩
     */
    private void pictureSelector(int selectType, int count, boolean isOriginal) {
        // 进入相册 以下是例子：用不到的api可以不写
        PictureSelector.create(activity)
                .openGallery(selectType)
                .setImageEngine(GlideEngine.createGlideEngine()) // 图片 加载引擎 非原图的一定要写
                .setMaxSelectNum(count)// 最大选择数量
                .isDisplayCamera(false)// 是否显示拍照按钮
                .setMinSelectNum(1)// 最小选择数量
                .setImageSpanCount(4)// 每行显示个数
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


    /**
     * Shows a single-choice dialog in which the chosen position picks the native action: 0 opens
     * the camera, 1 the album, and any other position the file picker. The third item is added
     * only when selectType is 3, so for type 1 only positions 0 and 1 can be chosen. The request
     * object and handler are passed to MediaUtil unchanged.
     */
    private void showSelectDialog(int selectType, int count, Object obj, CompletionHandler completionHandler) {
        ArrayList<String> stringList = new ArrayList<>();
        stringList.add(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.photo_carema));
        stringList.add(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.photo_album2));
        if (selectType == 3) {
            stringList.add(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.photo_album3));
        }
        // The negative button's listener does nothing, so choosing cancel never completes the
        // handler from here.
        new PanterDialog(activity).setPositiveNull(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.layout_alert_sure)).setNegative(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.layout_alert_cancel), new OnDialogClickListener() {
            @Override
            public void onDialogButtonClicked(PanterDialog dialog) {

            }

        }).setNegativeColor(Color.parseColor("#1890ff")).setPositiveColor(Color.parseColor("#1890ff")).setTitle("", 18).setTitleColor(Color.parseColor("#333333")).setDialogType(DialogType.CENTERSINGLECHOICE).setBottomGravity().setRadius(10).withAnimation(Animation.SLIDE).isCancelable(false).centeritems(stringList, new OnSingleCallbackConfirmListener() {
            @Override
            public void onSingleCallbackConfirmed(PanterDialog dialog, int position, String text) {
                if (position == 0) {
                    // A JSONException is only printed and is not reported to the page.
                    try {
                        MediaUtil.openCarema(activity, obj, completionHandler);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (position == 1) {
                    try {
                        MediaUtil.chooseAlbum(activity, obj, completionHandler);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        MediaUtil.openFile(activity, obj, completionHandler);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).show();
    }


    /**
     * The handler is stored on the activity as well as passed on, so code holding the activity can
     * complete it after this call returns.
     */
    @JavascriptInterface
    public void openCamera(Object obj, CompletionHandler completionHandler) throws JSONException {
        activity.commonCompletionHandler = completionHandler;
        MediaUtil.chooseImg(activity, obj, completionHandler);
    }


    /**
     * Reads type and an optional maxNum, which defaults to 1. Types 1 and 3 show the chooser
     * dialog, and type 3 adds the file option. Any other type opens the camera directly. A request
     * without type completes at once with an error.
     */
    @JavascriptInterface
    public void openLib(Object obj, CompletionHandler commonCompletionHandler) throws JSONException {
        JSONObject param = (JSONObject) obj;
        activity.commonCompletionHandler = commonCompletionHandler;
        if (param.has("type")) {
            int type = param.getInt("type");
            int maxNum = 1;
            if (param.has("maxNum")) {
                maxNum = param.getInt("maxNum");
            }
            if (type == 3) {
                showSelectDialog(type, maxNum, obj, commonCompletionHandler);
            } else if (type == 1) {
                showSelectDialog(type, maxNum, obj, commonCompletionHandler);
            } else {
                MediaUtil.openCarema(activity, obj, commonCompletionHandler);
            }
        } else {
            commonCompletionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror77)));
        }

    }


    /**
     * The handler is stored before the permission request because both the denial path and
     * RecordAudio complete it through the activity field. On grant a new RecordAudio task is
     * started. On denial the page gets a failure whose message wraps the record-audio permission
     * name in the two surrounding permission strings.
     */
    @JavascriptInterface
    public void startRecord(Object obj, CompletionHandler completionHandler) {
        activity.audioCompletionHandler = completionHandler;
        PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permission) {

                RecordAudio recordTask = new RecordAudio();
                recordTask.execute();
            }
        }, new PermissionMgr.MultiPermissionDeniedListener() {
            @Override
            public void permissionHasDenied(String permission, final String message, String nextDialogMessage) {
                JsonObject permissionGrantFailMsg = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()), activity.getResources().getString(R.string.forPermission_msg1) + activity.getResources().getString(R.string.forPermission_RECORD_AUDIO) + activity.getResources().getString(R.string.forPermission_msg2));
                activity.audioCompletionHandler.complete(permissionGrantFailMsg);
            }
        }, true, "6");


    }


    /**
     * Succeeds only while recording and while the file exists. It deletes the file, stops the
     * recorder and clears isRecording, which ends the background loop. In any other state the page
     * gets a failure at once.
     */
    @JavascriptInterface
    public void cancelRecord(Object obj, CompletionHandler commonCompletionHandler) {
        JsonObject jsonObjectResult = null;
        if (activity.isRecording && activity.audioFile != null && activity.audioFile.exists()) {
            activity.audioFile.delete();
            if (null != activity.audioRecord) {
                activity.audioRecord.stop();
            }
            activity.isRecording = false;
            jsonObjectResult = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.SUCCESS.getCode()), String.valueOf(JsonCode.SUCCESS.getName()));
            commonCompletionHandler.complete(jsonObjectResult);
            return;
        }
        jsonObjectResult = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()), String.valueOf(JsonCode.FAIL.getName()));
        commonCompletionHandler.complete(jsonObjectResult);
    }


    /**
     * Does not complete the handler itself. It parks the handler in audioResultCompletionHandler
     * and clears isRecording, and the background task answers with the url and duration once its
     * loop ends and the file is closed. If no recording is active, it fails at once.
     */
    @JavascriptInterface
    public void finishRecord(Object obj, CompletionHandler commonCompletionHandler) {
        JsonObject jsonObjectResult = null;
        if (activity.isRecording) {
            activity.audioResultCompletionHandler = commonCompletionHandler;
            activity.isRecording = false;
            return;
        }
        jsonObjectResult = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()), String.valueOf(JsonCode.FAIL.getName()));
        commonCompletionHandler.complete(jsonObjectResult);
    }


    /**
     * Plays a recording as raw PCM, 16 kHz mono 16-bit, matching what RecordAudio writes. The url
     * must resolve inside the app's files directory. If it does not, or if url is missing, the
     * call fails with the url error.
     */
    @JavascriptInterface
    public void playRecord(Object obj, CompletionHandler completionHandler) {
        JsonObject jsonObjectResult = null;
        JSONObject param = (JSONObject) obj;
        if (param.has("url")) {
            if (param.has("url")) {
                try {
                    String fileUrl = param.getString("url");
                    File file = new File(fileUrl);
                    if (!isInFilesDir(file)) {
                        jsonObjectResult = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()), activity.getResources().getString(R.string.audio_url_faile));
                        completionHandler.complete(jsonObjectResult);
                        return;
                    }
                    // Each sample is two bytes, so the count is the byte length halved and rounded
                    // down. For example, a 32000-byte file gives 16000 shorts, which is one second
                    // of audio at 16000 Hz.
                    int musicLength = (int) (file.length() / 2);
                    short[] music = new short[musicLength];
                    try {
                        InputStream inputStream = new FileInputStream(file);
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        DataInputStream dataInputStream = new DataInputStream(bufferedInputStream);
                        int i = 0;  //记录已经读到第几个了
                        // readShort reads big-endian, the same byte order that
                        // DataOutputStream.writeShort uses in RecordAudio.
                        while (dataInputStream.available() > 0) {
                            music[i] = dataInputStream.readShort();
                            i++;
                        }
                        dataInputStream.close();
                        // The track buffer is sized to the whole clip in bytes (musicLength * 2),
                        // so the single write below fits every sample.
                        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, musicLength * 2, AudioTrack.MODE_STREAM);
                        audioTrack.play();
                        audioTrack.write(music, 0, musicLength);
                        audioTrack.stop();
                        audioTrack.release();
                        jsonObjectResult = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.SUCCESS.getCode()), String.valueOf(JsonCode.SUCCESS.getName()));
                        completionHandler.complete(jsonObjectResult);
                    } catch (Throwable t) {
                        jsonObjectResult = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()), activity.getResources().getString(R.string.audio_play_faile));
                        completionHandler.complete(jsonObjectResult);
                    }
                } catch (JSONException e) {
                    jsonObjectResult = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()), activity.getResources().getString(R.string.audio_url_faile));
                    completionHandler.complete(jsonObjectResult);
                }
            }
        } else {
            jsonObjectResult = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()), activity.getResources().getString(R.string.audio_url_faile));
            completionHandler.complete(jsonObjectResult);
        }
    }


    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved before the check.
     * The trailing separator stops a sibling such as files2 from passing as inside files, and it
     * also rejects the files directory itself. Any IOException while resolving counts as outside.
     */
    private boolean isInFilesDir(File file) {
        try {
            String base = activity.getFilesDir().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Counts recording seconds in activity.audioDuration. The task first runs with no delay, so
     * the duration is 1 right after the start and goes up by one each second; a 2.5 s recording
     * reports 3. An existing Timer is reused, and any older task is cancelled before the count
     * resets to 0.
     */
    private void startTimer() {
        if ( activity.audioTimer == null) {
            activity.audioTimer = new Timer();
        }
        if ( activity.audioTimerTask != null) {
            activity.audioTimerTask.cancel();
        }
        activity.audioDuration = 0;
        activity.audioTimerTask = new TimerTask() {
            @Override
            public void run() {
                activity.audioDuration += 1;
            }
        };
        activity.audioTimer.schedule(activity.audioTimerTask, 0, 1000);
    }

    /**
     * Cancels and nulls both the Timer and its task, so the next startTimer builds a fresh Timer,
     * because a cancelled Timer cannot schedule again.
     */
    private void stopTimer() {
        if ( activity.audioTimer != null) {
            activity.audioTimer.cancel();
            activity.audioTimer = null;
        }
        if (activity.audioTimerTask != null) {
            activity.audioTimerTask.cancel();
            activity.audioTimerTask = null;
        }
    }

    /**
     * Runs the recording loop off the UI thread until isRecording turns false. It then releases
     * the recorder, stops the timer and sends the final result if finishRecord asked for one.
     */
    private class RecordAudio extends AsyncTask<Void, Integer, Void> {

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected Void doInBackground(Void... params) {
            activity.isRecording = true;
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String timestamp = timeStampFormat.format(new Date());
            // The name carries a timestamp with one-second resolution, so a file left by a start
            // within the same second is deleted first.
            activity.audioFilePath = activity.getFilesDir().getAbsolutePath() + "/record" + timestamp + ".pcm";
            activity.audioFile = new File(activity.audioFilePath);
            if ( activity.audioFile.exists()) {
                activity.audioFile.delete();
            }
            try {
                activity.audioFile.createNewFile();
            } catch (IOException e) {
                JsonObject jsonObjectResult = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()), activity.getResources().getString(R.string.recordaudio_error));
                if (activity.audioCompletionHandler != null) {
                    activity.audioCompletionHandler.complete(jsonObjectResult);
                }
            }
            OutputStream outputStream = null;
            try {
                //创建文件的输出流
                outputStream = new FileOutputStream( activity.audioFile);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
                DataOutputStream dataOutputStream = new DataOutputStream(bufferedOutputStream);
                //判断一下缓存区的大小
                int bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
                //声音来源为MIC。
                 activity.audioRecord = new AudioRecord(
                        MediaRecorder.AudioSource.MIC, 16000,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                //此处对录音的最小数据单元开辟存储空间的大小
                short[] buffer = new short[bufferSize];
                 activity.audioRecord.startRecording(); // 开始录音
                 activity.isRecording = true;
                // Success goes to the start handler only after the recorder is running, so the
                // page's startRecord resolves once audio is being captured.
                JsonObject jsonObjectResult = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.SUCCESS.getCode()), String.valueOf(JsonCode.SUCCESS.getName()));
                if (activity.audioCompletionHandler != null) {
                    activity.audioCompletionHandler.complete(jsonObjectResult);
                }
                startTimer();
                // finishRecord and cancelRecord end this loop by clearing isRecording from another
                // thread.
                while ( activity.isRecording) {
                    //读数据到缓冲区，数据长度有buffer的大小决定写到buffer中的数据是在MIC中获取的一帧的数据。
                    int bufferReadResult = activity.audioRecord.read(buffer, 0,
                            bufferSize);
                    // read returns the number of shorts filled, or a negative error code, in which
                    // case nothing is written for that pass. Each short is written big-endian as
                    // two bytes.
                    for (int i = 0; i < bufferReadResult; i++) {
                        dataOutputStream.writeShort(buffer[i]);
                    }
                }
                // Nulling the field after release lets cancelRecord's null check skip a recorder
                // that no longer exists.
                if (null !=  activity.audioRecord) {
                     activity.audioRecord.stop();
                     activity.audioRecord.release();
                     activity.audioRecord = null;
                }
                stopTimer();
                // Closing flushes the buffered stream, so the file is complete before its path is
                // sent.
                dataOutputStream.close();
                // This handler is set by finishRecord and cleared once used, so a cancel leaves it
                // null, and no final result is sent from here.
                if (activity.audioResultCompletionHandler != null) {
                    JsonObject finishResult = new JsonObject();
                    finishResult.addProperty("errMsg", String.valueOf(JsonCode.SUCCESS.getName()));
                    finishResult.addProperty("code", String.valueOf(JsonCode.SUCCESS.getCode()));
                    finishResult.addProperty("url",  activity.audioFilePath);
                    finishResult.addProperty("duration", activity.audioDuration);
                    activity.audioResultCompletionHandler.complete(finishResult);
                    activity.audioResultCompletionHandler = null;
                }
            } catch (Throwable t) {
                // On any failure, such as the recorder failing to start, isRecording is cleared so
                // that later cancel or finish calls report failure. The file stream is closed, and
                // the record error goes to the start handler.
                activity.isRecording = false;
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                JsonObject jsonObjectResult = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(String.valueOf(JsonCode.FAIL.getCode()), activity.getResources().getString(R.string.recordaudio_error));
                if (activity.audioCompletionHandler != null) {
                    activity.audioCompletionHandler.complete(jsonObjectResult);
                }
            }
            return null;
        }
    }
}
