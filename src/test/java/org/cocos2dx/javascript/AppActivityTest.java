/*
 * Launches AppActivity under Robolectric and checks the consent dialog on first run, the texts and
 * flags the static bridge methods send to the game, the screen-size answer, back-key handling, and
 * that each lifecycle step reaches SDKWrapper. The results of evals() are compared with the exact
 * script strings the game should receive.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvemex.logical.R;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class AppActivityTest extends GameTest {

    /**
     * Reads the text of a TextView in the dialog; a wrong id or view type throws.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void firstLaunchAsksConsentOnceAgreed() {
        AppActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.summary), text(dialog, R.id.tv_content));

        // The agreement and privacy links replace the title and content inside the same dialog
        // instead of opening a new one.
        dialog.findViewById(R.id.useragreement).performClick();
        assertEquals(activity.getString(R.string.title_useragreement), text(dialog, R.id.tv_title));
        assertEquals(activity.getString(R.string.useragreement_content), text(dialog, R.id.tv_content));
        dialog.findViewById(R.id.privacy).performClick();
        assertEquals(activity.getString(R.string.title_privacy), text(dialog, R.id.tv_title));
        assertEquals(activity.getString(R.string.privacy_content), text(dialog, R.id.tv_content));

        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing stores boot_count as 1, and the next launch then keeps running without a
        // dialog.
        assertEquals(1, SettingsValus.getValusInt(activity, "boot_count", 0));

        // Resetting first means the null check below shows that the second launch opened no dialog
        // at all.
        ShadowDialog.reset();
        assertFalse(launch().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingConsentClosesTheGame() {
        AppActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
        assertTrue(activity.isFinishing());
        // Refusing leaves boot_count at its default of 0.
        assertEquals(0, SettingsValus.getValusInt(activity, "boot_count", 0));
    }

    @Test
    public void gameGetsItsTexts() {
        AppActivity activity = launch();
        AppActivity.setAppNameShow();
        AppActivity.setAppYhxyShow();
        AppActivity.setAppYszcShow();
        AppActivity.setAppYueduShow();
        // Each text is passed as a single-quoted string argument to a call on cc.AndroidCallBack.
        assertEquals(List.of(
                "cc.AndroidCallBack.GetAppNameShow('" + activity.getString(R.string.app_name) + "')",
                "cc.AndroidCallBack.GetAppYhxyShow('" + activity.getString(R.string.app_yhxy) + "')",
                "cc.AndroidCallBack.GetAppYszcShow('" + activity.getString(R.string.app_yszc) + "')",
                "cc.AndroidCallBack.GetAppYueduShow('" + activity.getString(R.string.app_yuedu) + "')"), evals());
    }

    @Test
    public void gameGetsItsFlags() {
        launch();
        AppActivity.setGuanggaoShow();
        AppActivity.getvipCountDown();
        AppActivity.getHandPainted();
        AppActivity.gameMoreState();
        AppActivity.getLockState();
        AppActivity.getSatisfied();
        AppActivity.getSatisfied1();
        AppActivity.getVipMonthly();
        // GetGuanggaoShow receives a boolean and the other calls receive quoted strings; the
        // expected values are the ones these methods send in this build.
        assertEquals(List.of(
                "cc.AndroidCallBack.GetGuanggaoShow(true)",
                "cc.AndroidCallBack.getvipCountDown('1')",
                "cc.AndroidCallBack.getHandPainted('1')",
                "cc.AndroidCallBack.gameMoreState('1')",
                "cc.AndroidCallBack.GetLockStateCall('0')",
                "cc.AndroidCallBack.getSatisfied('0')",
                "cc.AndroidCallBack.getSatisfied1('1')",
                "cc.AndroidCallBack.getVipMonthly('0')"), evals());
    }

    @Test
    public void phoneLayoutOnAPhone() {
        launch();
        AppActivity.getadapt();
        // A normal phone screen answers 1, while the xlarge qualifier in the next test gives 0.
        assertEquals(List.of("cc.AndroidCallBack.getadaptCallBack('1')"), evals());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void padLayoutOnALargeScreen() {
        launch();
        AppActivity.getadapt();
        assertEquals(List.of("cc.AndroidCallBack.getadaptCallBack('0')"), evals());
    }

    @Test
    public void backKeyGoesToTheGameOnRelease() {
        AppActivity activity = launch();
        // Both the key press and the release are consumed, but only the release calls the game.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of(), evals());
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of("cc.AndroidCallBack.AndroidCB()"), evals());
    }

    @Test
    public void changeLogsTheGameIn() {
        launch();
        AppActivity.change("user-7");
        // change passes its argument unchanged to LoginCallBack.
        assertEquals(List.of("cc.AndroidCallBack.LoginCallBack('user-7')"), evals());
    }

    @Test
    public void lifecycleReachesSDKWrapperAndTheGLViewIsShown() {
        // setup runs create, start and resume; the chain below adds pause, stop, restart and
        // destroy, so every logged lifecycle method is exercised.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        controller.pause().stop().restart().resume().pause().stop().destroy();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKWrapper")) {
            calls.add(item.msg);
        }
        // setGLSurfaceView is logged before init, and onRestart falls between the first onStop and
        // the second onStart.
        assertEquals(List.of("setGLSurfaceView", "init", "onStart", "onResume", "onPause", "onStop",
                "onRestart", "onStart", "onResume", "onPause", "onStop", "onDestroy"), calls);
    }
}
