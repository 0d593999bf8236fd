/*
 * Exercises the file bridge calls against the file routes served by shell.backend: uploads in two
 * forms, a download read back from disk, the checks that refuse a bad download name, and the
 * big-photo and print calls. A small UTF-8 text file written into the app's files folder is the
 * source for each upload, and the download route hands its content back. Answers are read through
 * reply, except bigPhoto, whose effect is a started activity. Each test gets a fresh Shell that
 * tearDown closes.
 */
package com.jaldevo.lib.container.jsapiDist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaldevo.lib.base.framework.BigPhotoActivity;
import com.jaldevo.lib.container.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** service.file on the main container screen, against the backend stand-in's file routes. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFileJsApiTest {

    private Shell shell;

    @Before
    public void setUp() throws Exception {
        shell = new Shell();
    }

    @After
    public void tearDown() {
        shell.close();
    }

    /**
     * Looks up a message by resource id so that answers can be matched against the exact text the
     * API puts in them.
     */
    private String error(int res) {
        return shell.app.getString(res);
    }

    @Test
    public void uploadsBothWaysThenDownloadsTheFileBack() throws Exception {
        File note = new File(shell.app.getFilesDir(), "note.txt");
        Files.write(note.toPath(), "巡查记录".getBytes(StandardCharsets.UTF_8));

        // Left without its closing brace so the two calls below can end it either bare or with a
        // permissions list; the params object should come back in the success data.
        String upload = "{\"fileUrl\":\"" + note + "\",\"destUrl\":\"" + shell.backend.url("/file/upload")
                + "\",\"mineType\":\"text/plain\",\"params\":{\"bizId\":\"b7\"}";
        // a page outside the web must name the permissions it needs
        assertTrue(new JSONObject(shell.reply("service.file.upload", upload + "}")).getJSONObject("fail").has("type"));
        JSONObject given = new JSONObject(shell.reply("service.file.upload", upload + ",\"permissions\":[\"4\"]}"))
                .getJSONObject("success");
        assertEquals("0", given.getString("code"));
        assertTrue(given.getString("data").contains("b7"));

        // The uploadFile answer is a JSON string that holds JSON, so it is wrapped as the value of
        // v, parsed once to get the string, and parsed again to reach code.
        JSONObject efs = new JSONObject(new JSONObject("{\"v\":" + shell.reply("service.file.uploadFile",
                "{\"type\":\"efs\",\"fileUrl\":\"" + note + "\"}") + "}").getString("v"));
        assertEquals("0", efs.getString("code"));

        JSONObject download = new JSONObject(shell.reply("service.file.download",
                "{\"url\":\"" + shell.backend.url("/file/download/note.txt") + "\",\"autoOpen\":false}"));
        assertEquals("0", download.getString("statusCode"));
        // filePath names the saved copy, which must hold the same UTF-8 text that was written to
        // note.txt.
        assertEquals("巡查记录", new String(Files.readAllBytes(new File(download.getString("filePath")).toPath()), StandardCharsets.UTF_8));

        // Each bad input gets its own message: an upload with no destUrl, an efs upload of a file
        // that does not exist, and one with no fileUrl at all.
        assertTrue(shell.reply("service.file.upload", "{\"fileUrl\":\"" + note + "\"}").contains(error(R.string.device_storagejsapi_keyerror25)));
        assertTrue(shell.reply("service.file.uploadFile", "{\"type\":\"efs\",\"fileUrl\":\"/nope.txt\"}").contains(error(R.string.device_storagejsapi_keyerror3)));
        assertTrue(shell.reply("service.file.uploadFile", "{\"type\":\"efs\"}").contains(error(R.string.device_storagejsapi_keyerror4)));
    }

    @Test
    public void downloadKeepsFilesInsideTheAppFolder() throws Exception {
        String url = shell.backend.url("/file/download/a.txt");
        // A title of .., a URL whose last segment is .., and a call with no URL all end in the
        // same error, so no file is written under those names.
        assertTrue(shell.reply("service.file.download", "{\"url\":\"" + url + "\",\"title\":\"..\"}").contains(error(R.string.device_storagejsapi_keyerror23)));
        assertTrue(shell.reply("service.file.download", "{\"url\":\"" + shell.backend.url("/file/download/..") + "\"}").contains(error(R.string.device_storagejsapi_keyerror23)));
        assertTrue(shell.reply("service.file.download", "{}").contains(error(R.string.device_storagejsapi_keyerror23)));
    }

    @Test
    public void bigPhotoAndPrint() throws Exception {
        shell.call("service.file.bigPhoto", "{\"fileUrl\":\"https://h5.example/p.png\"}");
        Intent photo = shadowOf(shell.app).getNextStartedActivity();
        assertEquals(BigPhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("https://h5.example/p.png", photo.getStringExtra("url"));
        // printPaper is called on the page object directly, whose answer carries the reply as an
        // escaped string, which is why the quotes are backslashed.
        assertTrue(shell.page.call("service.file.printPaper", "{}").contains("\\\"code\\\":\\\"0\\\""));
    }
}
