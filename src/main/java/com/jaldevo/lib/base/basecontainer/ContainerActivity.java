/*
 * Base activity for container screens. onCreate reads the TYPE, LEVEL, ENV, ID and NAME intent
 * extras into fields, and the Container accessors env(), level() and type() return those fields.
 * The public fields hold views, callbacks and audio recording state for subclasses to fill and
 * use. This class touches only the audio ones: onDestroy releases the recorder and cancels the
 * timer and its task. onActivityResult passes two request codes that came back with RESULT_OK to
 * the update helpers.
 */
package com.jaldevo.lib.base.basecontainer;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioRecord;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaldevo.lib.base.update.UpdateHelper2;
import com.jaldevo.lib.base.update.downloaddistmanager.DownloadManagerHelper;
import com.jaldevo.lib.base.view.rightmenu.TopRightMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public abstract class ContainerActivity extends AppCompatActivity implements Container {


    /**
     * The three container descriptors are set in onCreate from the TYPE, LEVEL and ENV extras, and
     * the setters at the end of the class can replace them later.
     */
    protected ContainerType type;
    protected ContainerLevel level;
    protected ContainerEnv env;
    public ImageView ivClose;
    public String appId;

    public View common_single_line;
    public ImageView rightImageView;
    public ProgressBar progressBar;
    public TextView tvNum;
    public LinearLayout llSelecttext;
    public String name;
    public TextView toolbarTitleTextView;
    public Toolbar toolbar;
    public Boolean isBindBackBtn;
    public TextView tvClose;
    public TextView tvRight;
    public TextView tvThreeApptypel;
    public TextView tvThreeApptyper;
    public TopRightMenu mTopRightMenu;
    public boolean isCancelSonIcon = false;
    public boolean isOneMenu = false;
    public AudioRecord audioRecord;
    public FrameLayout flOther;
    public FrameLayout flNewWebview;

    public FrameLayout flWebview;
    public String audioFilePath;
    public File audioFile;
    /**
     * Both colours start as black.
     */
    public int backColor = Color.BLACK;
    public int closeColor = Color.BLACK;
    public String url;
    public boolean isClickBack = false;
    public CompletionHandler commonCompletionHandler;
    public CompletionHandler locationCompletionHandler;
    public CompletionHandler audioCompletionHandler;
    public CompletionHandler audioResultCompletionHandler;
    public Timer audioTimer;
    public TimerTask audioTimerTask;
    /**
     * Reset to zero in onDestroy together with the timer and its task, so a later recording starts
     * counting from zero.
     */
    public int audioDuration;
    public String callbackName;
    public String callbackNameRight;
    public ArrayList<JSONObject> rightCallbackNames;
    public boolean isRecording = false;

    @Override
    public ContainerEnv env() {
        return env;
    }

    @Override
    public ContainerLevel level() {
        return level;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 999 with RESULT_OK reruns the update without a dialog, passing this
        // activity as both arguments. An install request that came back OK resumes the app
        // install. Any other result is left to the superclass.
        if (resultCode == RESULT_OK && requestCode == 999) {
            UpdateHelper2.doUpdateNodialog(false, this, this);
        } else if (resultCode == RESULT_OK && requestCode == DownloadManagerHelper.REQUEST_CODE_INSTALL) {
            DownloadManagerHelper.installApp();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. A missing extra makes getStringExtra return null, so
        // getByCode receives null and appId or name stays null.
        type = ContainerType.getByCode(getIntent().getStringExtra("TYPE"));
        level = ContainerLevel.getByCode(getIntent().getStringExtra("LEVEL"));
        env = ContainerEnv.getByCode(getIntent().getStringExtra("ENV"));
        appId = getIntent().getStringExtra("ID");
        name = getIntent().getStringExtra("NAME");
    }

    @Override
    public ContainerType type() {
        return type;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder is released before the reference is dropped so its native audio resources
        // are freed. Cancelling the timer and its task stops any further tick from running after
        // the activity is gone.
        if (audioRecord != null)
            audioRecord.release();
        audioRecord = null;
        if (audioTimer != null) {
            audioTimer.cancel();
            audioTimer = null;
        }
        if (audioTimerTask != null) {
            audioTimerTask.cancel();
            audioTimerTask = null;
        }
        audioDuration = 0;
    }

    public void setEnv(ContainerEnv env) {
        this.env = env;
    }

    public void setLevel(ContainerLevel level) {
        this.level = level;
    }

    public void setType(ContainerType type) {
        this.type = type;
    }


}
