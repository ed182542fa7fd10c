/*
 * Checks AppActivity's device features under Robolectric: rating on a market, finding, opening and
 * downloading other apps, saving and sharing images, sending feedback mail and reporting analytics
 * events. A GreenMail rule runs a local SMTP server on port 587 with one user, whose credentials
 * the app's mail settings must match. The package manager shadow is given the installed apps and
 * resolvable intents that each test needs.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.calvemex.logical.R;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit4.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;
import com.umeng.commonsdk.UMConfigure;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes Bitmap compression produce real encoded bytes, which the save test
 * inspects.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest extends GameTest {

    // smtp.qq.com points at 127.0.0.1 (src/test/hosts)
    @Rule
    public final GreenMailRule mail = new GreenMailRule(new ServerSetup(587, "127.0.0.1", "smtp"))
            .withConfiguration(GreenMailConfiguration.aConfig().withUser("feedback.sender@mail.example", "YOUR_SMTP_AUTH_CODE"));

    /**
     * The toast text shown when nothing can handle the market link.
     */
    private static final String NO_MARKET = "您的手机没有安装Android应用市场";

    /**
     * Builds a resolvable activity for a package, named after the package plus .Main, so intents
     * aimed at that package find a target.
     */
    private static ResolveInfo activityOf(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }

    /**
     * Takes the next started activity intent, or null when none is left.
     */
    private static Intent started(AppActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Writes an 8 by 8 PNG into the cache dir to serve as the source image for saving and sharing.
     */
    private static File image(AppActivity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void rateTheAppOnTheMarket() {
        AppActivity activity = launch();
        Uri page = Uri.parse("market://details?id=com.calvemex.logical");
        // With checkActivities on, starting an intent that nothing resolves fails, so the
        // no-market path is taken.
        shadowOf(activity.getApplication()).checkActivities(true);
        AppActivity.GetGoodevaluate("rate");
        assertEquals(NO_MARKET, ShadowToast.getTextOfLatestToast());
        // Resetting here ensures the second toast check cannot pass on the toast from the first
        // call.
        ShadowToast.reset();
        AppActivity.GetGoodevaluatee(activity);
        assertEquals(NO_MARKET, ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));

        // Once a market activity resolves the details link, each of the two calls starts one VIEW
        // intent for that link.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), activityOf("com.market"));
        AppActivity.GetGoodevaluate("rate");
        AppActivity.GetGoodevaluatee(activity);
        for (int i = 0; i < 2; i++) {
            Intent intent = started(activity);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(page, intent.getData());
        }
    }

    @Test
    public void otherAppsFoundOpenedAndOffered() {
        AppActivity activity = launch();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // The package is both installed and given a launcher activity; openAppCall needs the
        // launcher activity to start it.
        shadowOf(activity.getPackageManager()).installPackage(other);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(other.packageName), activityOf(other.packageName));

        // The result JSON is escaped inside a single-quoted script string, and an empty package
        // name reports false just like an absent one.
        AppActivity.cheeckApkIntall("5", "com.other.game");
        AppActivity.cheeckApkIntall("6", "com.not.there");
        AppActivity.cheeckApkIntall("7", "");
        assertEquals(List.of(
                "cc.AndroidCallBack.getApkIntallCall('{\\\"stateNum\\\":\\\"5\\\",\\\"cunzai\\\":true}')",
                "cc.AndroidCallBack.getApkIntallCall('{\\\"stateNum\\\":\\\"6\\\",\\\"cunzai\\\":false}')",
                "cc.AndroidCallBack.getApkIntallCall('{\\\"stateNum\\\":\\\"7\\\",\\\"cunzai\\\":false}')"), evals());

        AppActivity.openAppCall("com.not.there");
        assertNull(started(activity));
        AppActivity.openAppCall("com.other.game");
        assertEquals("com.other.game.Main", started(activity).getComponent().getClassName());
        // Only the market page link of the started intent is checked, not the download URL.
        AppActivity.downApkcall("com.not.there", "https://download/not.apk");
        assertEquals(Uri.parse("market://details?id=com.not.there"), started(activity).getData());
    }

    @Test
    public void saveImageAsksForStorageThenWritesIt() throws Exception {
        AppActivity activity = launch();
        File album = new File(Environment.getExternalStorageDirectory(), "Boohee");
        // Without the storage permissions, the first call only requests them and writes nothing to
        // the album folder.
        AppActivity.localbaocun(image(activity).getPath(), "pic");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                request.requestedPermissions);
        assertFalse(album.exists());

        // After the grant, the same call saves one .jpg file, inserts it into MediaStore and
        // broadcasts a media scan for the saved path.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppActivity.localbaocun(image(activity).getPath(), "pic");
        File[] saved = album.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        // The scan broadcast is the first one sent in this test.
        Intent scan = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getAbsolutePath(), scan.getDataString());
    }

    @Test
    public void shareImageThroughAChooser() throws Exception {
        AppActivity activity = launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Sharing writes the image under the renji folder as the given name plus .jpg, then starts
        // a chooser that wraps a SEND intent with a Uri stream.
        AppActivity.localshare(image(activity).getPath(), "poster");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "renji/poster.jpg").isFile());
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
    }

    @Test
    public void feedbackArrivesAsMail() throws Exception {
        launch();
        AppActivity.localfeedback("第三关太难了", "qq 12345");
        // The mail is sent on a background thread, so the test waits until GreenMail has received
        // it.
        await(() -> mail.getReceivedMessages().length == 1);
        MimeMessage message = mail.getReceivedMessages()[0];
        assertEquals("feedback.inbox@mail.example", message.getAllRecipients()[0].toString());
        assertEquals("feedback.sender@mail.example", message.getFrom()[0].toString());
        // The body is decoded from its transfer encoding and read as UTF-8 before the check that
        // it holds both the text and the contact.
        String body = new String(MimeUtility.decode(message.getRawInputStream(), message.getEncoding()).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("第三关太难了") && body.contains("qq 12345"));
    }

    @Test
    public void analyticsEventReachesUmeng() throws Exception {
        launch();
        UMConfigure.setLogEnabled(true);
        // Consent is accepted and the log cleared first, so only entries produced by the two event
        // calls are inspected.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        ShadowLog.clear();
        AppActivity.setBuriedPoint("level_done");
        // A non-empty event id produces no UMLog entry, while an empty id logs an error about an
        // empty event id.
        assertTrue(ShadowLog.getLogsForTag("UMLog").isEmpty());
        AppActivity.setBuriedPoint("");
        assertTrue(ShadowLog.getLogsForTag("UMLog").stream().anyMatch(i -> i.msg.contains("事件ID为null或者为空字符串")));
    }
}
