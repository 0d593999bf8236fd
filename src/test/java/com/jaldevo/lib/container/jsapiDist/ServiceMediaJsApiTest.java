/*
 * Checks the media bridge calls on the main container screen: a camera photo handed back through
 * the activity result, and a record, finish, play cycle. The Shell is built with the camera and
 * record-audio permissions that these calls use. Replies from call fill in as answers arrive, so
 * the camera reply is read only after the result has been fed back. The recording test also checks
 * that a clip stays inside the app's files folder and that a path leading out of it is refused.
 */
package com.jaldevo.lib.container.jsapiDist;

import static com.jaldevo.testing.Async.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jaldevo.lib.base.framework.water.TakeCameraActivity;
import com.jaldevo.lib.container.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

/** service.media on the main container screen, called through the bridge as a page calls it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMediaJsApiTest {

    private Shell shell;

    @Before
    public void setUp() throws Exception {
        shell = new Shell(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        shell.close();
    }

    @Test
    public void cameraPhotoGoesBackToThePage() throws Exception {
        // Type 2 asks for the camera, with hideAlert and the permissions list going along; the
        // test expects the screen to be started with request code 7788.
        List<String> replies = shell.call("service.media.openLib", "{\"type\":2,\"hideAlert\":\"1\",\"permissions\":[\"2\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(shell.activity).getNextStartedActivityForResult();
        assertEquals(TakeCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(7788, camera.requestCode);
        // The camera screen answers with the saved photo's path under the extra result.
        shadowOf(shell.activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("result", "/sdcard/p1.jpg"));
        JSONObject reply = new JSONObject(replies.get(0));
        // list holds a JSON array as a string; Android's org.json writes slashes as \/, so they
        // are put back before comparing with the plain path.
        assertEquals("[\"/sdcard/p1.jpg\"]", new JSONArray(reply.getString("list")).toString().replace("\\/", "/"));

        // With no arguments the call answers at once with an error instead of opening the camera.
        assertTrue(shell.reply("service.media.openLib", "{}").contains(shell.app.getString(R.string.device_storagejsapi_keyerror77)));
    }

    @Test
    public void recordsStopsAndPlaysAudio() throws Exception {
        assertEquals("0", new JSONObject(shell.reply("service.media.startRecord", "{}")).getString("errMsg"));
        JSONObject done = new JSONObject(shell.reply("service.media.finishRecord", "{}"));
        File clip = new File(done.getString("url"));
        assertTrue(clip.exists());
        // The clip is saved straight into the app's files folder, not in a subfolder.
        assertTrue(clip.getParentFile().equals(shell.app.getFilesDir()));
        assertTrue(done.getInt("duration") >= 0);

        // Its answer arrives later and is read only after the next call.
        List<String> play = shell.call("service.media.playRecord", "{\"url\":\"" + clip + "\"}");
        String bad = shell.app.getString(R.string.audio_url_faile);
        // A path that climbs out of the folder with .. is refused with the bad-URL message.
        assertTrue(shell.reply("service.media.playRecord", "{\"url\":\"" + clip.getParent() + "/../x.pcm\"}").contains(bad));
        assertTrue(play.get(0).contains("\"errMsg\":\"0\""));
        // Once the recording has been finished, finishing or cancelling again answers errMsg 1.
        assertTrue(shell.reply("service.media.finishRecord", "{}").contains("\"errMsg\":\"1\""));
        assertTrue(shell.reply("service.media.cancelRecord", "{}").contains("\"errMsg\":\"1\""));
    }
}
