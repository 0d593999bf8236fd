/*
 * Exposes JavaScript-callable methods that let a web page pick media through a choice dialog,
 * record microphone audio to a raw PCM file, play such a file back, and cancel a recording.
 * Recording state lives on the ContainerActivity rather than here: isRecording, audioRecord,
 * audioFile, audioFilePath, audioDuration, the timer and its task, and the completion handlers.
 * startRecord asks for permission and then runs RecordAudio in the background. That task reports
 * the start through audioCompletionHandler and loops while isRecording is true. finishRecord or
 * cancelRecord clears the flag to end the loop, and after finishRecord the loop reports the file
 * url and duration through audioResultCompletionHandler.
 */
package com.jaldevo.lib.container.jsapiDist;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MiniApp and H5 media related JS interfaces
 */
public class ServiceMediaJsApi extends JsApi {
    /**
     * Every recording field and completion handler is read and written through this activity, so
     * the bridge methods and the background task share state only through it.
     */
    public ServiceMediaJsApi(ContainerActivity activity) {
        this.activity = activity;
    }

    /**
     * Open PictureSelector gallery
     *
     * @param chooosType Gallery media type
     * @param maxNum     Maximum number of media items
     * @param isDraw     Unused
     */
    private void pictureSelector(int chooosType, int maxNum, boolean isDraw) {
        // The gallery has no camera tile and allows between 1 and maxNum items in four columns.
        // The selection returns to the activity under the CHOOSE_REQUEST request code rather than
        // to this method.
        PictureSelector.create(activity)
                .openGallery(chooosType)
                .setImageEngine(GlideEngine.createGlideEngine())
                .isDisplayCamera(false)
                .setMaxSelectNum(maxNum)
                .setMinSelectNum(1)
                .setImageSpanCount(4).forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Dialog positions map to MediaUtil calls: 0 opens the camera, 1 opens the album, and any
     * other position opens a file picker.
     */
    private void showSelectDialog(int type, int maxNum, Object arg, CompletionHandler completionHandler) {
        ArrayList<String> datas = new ArrayList<>();
        datas.add(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.photo_carema));
        datas.add(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.photo_album2));
        // Only type 3 gets a third entry, so with two entries the positions are 0 and 1 and the
        // file-picker branch can be reached only for type 3.
        if (type == 3) {
            datas.add(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.photo_album3));
        }
        new PanterDialog(activity)
                .setPositiveNull(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.layout_alert_sure))
                .setNegative(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.layout_alert_cancel), new OnDialogClickListener() {
                    @Override
                    public void onDialogButtonClicked(PanterDialog dialog) {

                    }
                }).setNegativeColor(Color.parseColor("#1890ff"))
                .setPositiveColor(Color.parseColor("#1890ff"))
                .setTitle("", 18).setTitleColor(Color.parseColor("#333333"))
                .setDialogType(DialogType.CENTERSINGLECHOICE)
                .setBottomGravity().setRadius(10F)
                .withAnimation(Animation.SLIDE)
                .isCancelable(false)
                .centeritems(datas, new OnSingleCallbackConfirmListener() {
                    @Override
                    public void onSingleCallbackConfirmed(PanterDialog dialog, int position, String text) {
                        // Each branch catches the JSONException that MediaUtil may throw while
                        // reading arg and reports a FAIL code through the same handler.
                        if (position == 0) {
                            try {
                                MediaUtil.openCarema(activity, arg, completionHandler);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                completionHandler.complete(com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(JsonCode.FAIL.getCode() + "", JsonCode.FAIL.getName() + ""));
                            }
                        } else if (position == 1) {
                            try {
                                MediaUtil.chooseAlbum(activity, arg, completionHandler);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                completionHandler.complete(com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(JsonCode.FAIL.getCode() + "", JsonCode.FAIL.getName() + ""));
                            }
                        } else {
                            try {
                                MediaUtil.openFile(activity, arg, completionHandler);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                completionHandler.complete(com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(JsonCode.FAIL.getCode() + "", JsonCode.FAIL.getName() + ""));
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Timer for recording
     */
    private void startTimer() {
        // An existing Timer is reused, but the old task is cancelled so that only one task
        // increments audioDuration, and the count restarts at 0.
        if (activity.audioTimer == null) {
            activity.audioTimer = new java.util.Timer();
        }
        if (activity.audioTimerTask != null) {
            activity.audioTimerTask.cancel();
        }
        activity.audioDuration = 0;
        activity.audioTimerTask = new TimerTask() {
            @Override
            public void run() {
                activity.audioDuration++;
            }

        };
        // The delay of 0 and period of 1000 ms make the first tick immediate. A recording stopped
        // after about 2.5 s has ticked at 0, 1000 and 2000 ms, giving a duration of 3.
        activity.audioTimer.schedule(activity.audioTimerTask, 0, 1000);
    }

    /**
     * Stop counting
     */
    private void stopTimer() {
        // A cancelled java.util.Timer rejects new schedules, so it is also nulled. That makes the
        // next startTimer build a fresh one.
        if (activity.audioTimer != null) {
            activity.audioTimer.cancel();
            activity.audioTimer = null;
        }
        if (activity.audioTimerTask != null) {
            activity.audioTimerTask.cancel();
            activity.audioTimerTask = null;
        }
    }

    /**
     * Start recording
     *
     * @param jsonArg                {}
     * @param audioCompletionHandler
     */
    @JavascriptInterface
    public void startRecord(Object jsonArg, CompletionHandler audioCompletionHandler) {

        // The handler is kept on the activity because RecordAudio later reports the start or a
        // failure through activity.audioCompletionHandler from its background thread.
        activity.audioCompletionHandler = audioCompletionHandler;

        //First, check whether the current device has already enabled
        PermissionMgr.reqPermission(activity, "", "", new PermissionMgr.PermissionGrantListener() {
            @Override
            public void permissionHasGranted(String permission) {
                new RecordAudio().execute();
            }
        }, new PermissionMgr.MultiPermissionDeniedListener() {
            @Override
            public void permissionHasDenied(String dangerPermissions, String permissionDesc, String notPromptDesc) {
                //No access
                JsonObject jsonObject = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(
                        JsonCode.FAIL.getCode() + "", activity.getResources().getString(R.string.forPermission_msg1) +
                                activity.getResources().getString(R.string.forPermission_RECORD_AUDIO) + activity.getResources().getString(R.string.forPermission_msg2));
                activity.audioCompletionHandler.complete(jsonObject);
            }
        }, true, "6");
    }

    /**
     * Stop recording
     *
     * @param audioResultCompletionHandler
     */
    @JavascriptInterface
    public void finishRecord(Object jsonArg, CompletionHandler audioResultCompletionHandler) {
        // The handler is stored before the flag is cleared so that it is already in place when the
        // recording loop sees isRecording is false and sends the url and duration. This method
        // itself replies only when nothing is being recorded.
        if (activity.isRecording) {
            activity.audioResultCompletionHandler = audioResultCompletionHandler;
            activity.isRecording = false;
        } else {
            audioResultCompletionHandler.complete(com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(JsonCode.FAIL.getCode() + "", JsonCode.FAIL.getName() + ""));
        }
    }

    /**
     * Play audio
     *
     * @param jsonArg         {url：xxx}
     * @param completeHandler
     */
    @JavascriptInterface
    public void playRecord(Object jsonArg, CompletionHandler completeHandler) {
        JSONObject obj = (JSONObject) jsonArg;
        if (obj.has("url")) {
            if (obj.has("url")) {
                try {
                    String mFilePath = obj.getString("url");
                    // Only files whose canonical path lies under the app's files directory are
                    // played. Anything else gets the audio_url_faile error.
                    File file = resolveRecordFile(mFilePath);
                    if (file == null) {
                        JsonObject json = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(
                                JsonCode.FAIL.getCode() + "", activity.getResources().getString(R.string.audio_url_faile));
                        completeHandler.complete(json);
                        return;
                    }
                    // The array holds one short per two bytes, rounded down. For a 3-byte file it
                    // holds 1 short, and the loop then calls readShort with one byte left, which
                    // throws EOFException. The outer Throwable catch reports that as
                    // audio_play_faile.
                    short[] data = new short[(int) (file.length() / 2)];
                    try {
                        FileInputStream inputStream = new FileInputStream(file);
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        DataInputStream dataInputStream = new DataInputStream(bufferedInputStream);
                        int i = 0;
                        // readShort reads big-endian pairs, the same order that writeShort used in
                        // RecordAudio.
                        while (dataInputStream.available() > 0) {
                            data[i] = dataInputStream.readShort();
                            i++;
                        }
                        dataInputStream.close();
                        // The rate, channel and encoding match the recorder's 16000 Hz mono 16-bit
                        // setup, so a 32000-byte file (16000 shorts) plays for one second. The
                        // buffer size is the whole clip in bytes.
                        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                16000,
                                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                data.length * 2,
                                AudioTrack.MODE_STREAM);
                        // Success is reported only after write, stop and release return. Any
                        // Throwable from reading or playback becomes audio_play_faile instead.
                        audioTrack.play();
                        audioTrack.write(data, 0, data.length);
                        audioTrack.stop();
                        audioTrack.release();
                        completeHandler.complete(com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(JsonCode.SUCCESS.getCode() + "", JsonCode.SUCCESS.getName() + ""));
                    } catch (Throwable e) {
                        JsonObject json = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(
                                JsonCode.FAIL.getCode() + "", activity.getResources().getString(R.string.audio_play_faile));
                        completeHandler.complete(json);
                    }

                } catch (JSONException e) {
                    JsonObject json = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(
                            JsonCode.FAIL.getCode() + "", activity.getResources().getString(R.string.audio_url_faile));
                    completeHandler.complete(json);
                }
            }
        } else {
            JsonObject json = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(
                    JsonCode.FAIL.getCode() + "", activity.getResources().getString(R.string.audio_url_faile));
            completeHandler.complete(json);

        }
    }


    /**
     * Resolve a recording path, returning null if it is not inside the recording folder
     */
    private File resolveRecordFile(String path) {
        try {
            // The trailing separator keeps a sibling folder whose name merely starts with the same
            // text, such as files2 next to files, from passing the prefix test.
            String basePath = activity.getFilesDir().getCanonicalPath() + File.separator;
            // getCanonicalFile resolves ".." segments and symbolic links, so a path that climbs
            // out of the files directory does not match the prefix. If canonicalizing fails, the
            // method returns null.
            File file = new File(path).getCanonicalFile();
            if (file.getPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Cancel audio recording
     *
     * @param jsonArg         {}
     * @param completeHandler
     */
    @JavascriptInterface
    public void cancelRecord(Object jsonArg, CompletionHandler completeHandler) {
        // Cancelling needs an active recording and an existing file. Clearing isRecording ends the
        // background loop. That loop sends a result only if finishRecord stored
        // audioResultCompletionHandler, which this path does not do.
        if (activity.isRecording && activity.audioFile != null && activity.audioFile.exists()) {

            //Delete Audio File
            activity.audioFile.delete();

            // The null check is needed because isRecording is set before the background task
            // creates audioRecord.
            if (activity.audioRecord != null) {
                activity.audioRecord.stop();
            }

            //Set recording status
            activity.isRecording = false;
            completeHandler.complete(com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(JsonCode.SUCCESS.getCode() + "", JsonCode.SUCCESS.getName() + ""));
        } else {
            completeHandler.complete(com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(JsonCode.FAIL.getCode() + "", JsonCode.FAIL.getName() + ""));
        }
    }

    @JavascriptInterface
    public void openCamera(Object cameraArg, CompletionHandler commonCompletionHandler) throws JSONException {
        // openCamera stores the handler on the activity and hands off to MediaUtil.chooseImg. A
        // JSONException from that call propagates to the JavaScript bridge caller.
        activity.commonCompletionHandler = commonCompletionHandler;
        MediaUtil.chooseImg(activity, cameraArg, commonCompletionHandler);
    }

    @JavascriptInterface
    public void openLib(Object argObj, CompletionHandler commonCompletionHandler) throws JSONException {
        // The "type" key is required, and "maxNum" defaults to 1. Types 1 and 3 open the choice
        // dialog, with only type 3 adding the file option. Any other type opens the camera
        // directly.
        JSONObject object = (JSONObject) argObj;
        activity.commonCompletionHandler = commonCompletionHandler;
        if (object.has("type")) {
            int type = object.getInt("type");
            int maxNum = 1;
            if (object.has("maxNum")) {
                maxNum = object.getInt("maxNum");
            }
            if (type == 3) {
                showSelectDialog(type, maxNum, argObj, commonCompletionHandler);
            } else if (type == 1) {
                showSelectDialog(type, maxNum, argObj, commonCompletionHandler);
            } else {
                MediaUtil.openCarema(activity, argObj, commonCompletionHandler);
            }

        } else {
            // If "type" is missing, the caller receives the keyerror77 string resource wrapped by
            // createErrorJsonObject.
            commonCompletionHandler.complete(createErrorJsonObject(AppDistSPManager.getDefaultCxt().getResources().getString(R.string.device_storagejsapi_keyerror77)));
        }
    }

    /**
     * execute() uses AsyncTask's serial executor, so this loop holds that worker until recording
     * stops. A second task started meanwhile waits behind it.
     */
    private class RecordAudio extends AsyncTask<Void, Integer, Void> {

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected Void doInBackground(Void... params) {
            activity.isRecording = true;
            //Get current time
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date mDate = new Date();
            String currentTime = dateFormat.format(mDate);
            activity.audioFilePath = activity.getFilesDir().getAbsolutePath() + "/record" + currentTime + ".pcm";
            activity.audioFile = new File(activity.audioFilePath);
            if (activity.audioFile.exists()) {
                activity.audioFile.delete();
            }

            // If creating the file fails, the recordaudio_error message is sent through the start
            // handler.
            try {
                activity.audioFile.createNewFile();
            } catch (IOException e) {
                JsonObject result = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(
                        JsonCode.FAIL.getCode() + "", activity.getResources().getString(R.string.recordaudio_error));
                if (activity.audioCompletionHandler != null) {
                    activity.audioCompletionHandler.complete(result);
                }
            }

            DataOutputStream dataOutputStream = null;
            try {
                //Start recording
                FileOutputStream fos = new FileOutputStream(activity.audioFile);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fos);
                dataOutputStream = new DataOutputStream(bufferedOutputStream);
                // getMinBufferSize returns a size in bytes. The same number is used as the
                // recorder's byte buffer, as the length of the short array and as the read count
                // in shorts. A result of 1280, for example, gives a 1280-short array.
                int bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);//Define the minimum buffer size
                activity.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                short[] data = new short[bufferSize];
                int dataRecord = 0;
                activity.audioRecord.startRecording();
                activity.isRecording = true;
                // Tell the front end that recording has started
                JsonObject result = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(
                        JsonCode.SUCCESS.getCode() + "", JsonCode.SUCCESS.getName() + "");
                if (activity.audioCompletionHandler != null) {
                    activity.audioCompletionHandler.complete(result);
                }
                //Start the timer
                startTimer();
                // Only the number of shorts that read returned is written. A negative error code
                // from read makes the inner loop write nothing for that pass.
                while (activity.isRecording) {
                    dataRecord = activity.audioRecord.read(data, 0, bufferSize);
                    for (int i = 0; i < dataRecord; i++) {
                        dataOutputStream.writeShort(data[i]);
                    }
                }
                // The recorder is released and nulled after the loop so that cancelRecord or a
                // later start never touches a released instance.
                if (activity.audioRecord != null) {
                    activity.audioRecord.stop();
                    activity.audioRecord.release();
                    activity.audioRecord = null;
                }
                //Stop audio recording timer
                stopTimer();
                dataOutputStream.close();

                // The result carries errMsg, code, the absolute file path as url and the tick
                // count as duration. The handler is then cleared so a later recording cannot reuse
                // it.
                if (activity.audioResultCompletionHandler != null) {
                    JsonObject resultObj = new JsonObject();
                    resultObj.addProperty("errMsg", JsonCode.SUCCESS.getName() + "");
                    resultObj.addProperty("code", JsonCode.SUCCESS.getCode() + "");
                    resultObj.addProperty("url", activity.audioFilePath);
                    resultObj.addProperty("duration", activity.audioDuration);

                    activity.audioResultCompletionHandler.complete(resultObj);
                    activity.audioResultCompletionHandler = null;
                }
            } catch (Throwable t) {
                stopTimer();
                if (activity.audioRecord != null) {
                    activity.audioRecord.release();
                    activity.audioRecord = null;
                }
                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                JsonObject resultFailObj = com.jaldevo.lib.container.x5jsapi.JsApi.createTaroErrMsgJsonObject(
                        JsonCode.FAIL.getCode() + "", activity.getResources().getString(R.string.recordaudio_error));
                if (activity.audioCompletionHandler != null) {
                    activity.audioCompletionHandler.complete(resultFailObj);
                }
            }

            return null;
        }

    }

}
