/*
 * Base for the Robolectric tests: each test starts with an empty ShadowLog and launches
 * AppActivity through its lifecycle. It then reads the scripts the game would run from the
 * "evalString" log lines that the bridge stub writes. Scripts queued with runOnGLThread only reach
 * that log once the main looper runs, which is why evals() and await idle the looper before they
 * look.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts AppActivity as Android does and reads what the game hears through evalString. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    /**
     * Public so a test can empty the log midway, as QQLoginTest does between two logins.
     */
    @Before
    public void clearLog() {
        ShadowLog.clear();
    }

    protected static AppActivity launch() {
        // setup() takes the activity through create, start, resume and visible, so onCreate and
        // the view are in place before a test calls in.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    protected static List<String> evals() {
        // Runs the tasks queued on the main looper first, so scripts posted with runOnGLThread are
        // already in the log.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("evalString")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** Lets background threads and the main looper run until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to ten seconds; past that, the assertion fails the test with
        // "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static void awaitEval(String script) throws InterruptedException {
        await(() -> evals().contains(script));
    }

    /** The JSON of the latest cc.AndroidCallBack.LoginCallBack('…') the game got, once there is one. */
    protected static JSONObject awaitLogin() throws Exception {
        String prefix = "cc.AndroidCallBack.LoginCallBack('";
        await(() -> evals().stream().anyMatch(s -> s.startsWith(prefix)));
        List<String> scripts = evals();
        String script = scripts.stream().filter(s -> s.startsWith(prefix)).reduce((a, b) -> b).get();
        // Cuts the prefix and the closing "')" (two characters), then turns each backslash plus
        // character into that character alone, so {\"a\":1} becomes {"a":1}.
        return new JSONObject(script.substring(prefix.length(), script.length() - 2).replaceAll("\\\\(.)", "$1"));
    }
}
