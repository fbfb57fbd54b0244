package com.priberen.xintoumama;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.standin.Account;
import com.priberen.xintoumama.standin.BackendServer;
import com.priberen.xintoumama.ui.LoadingDialog;
import com.priberen.xintoumama.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Runs the real app under Robolectric against the backend stand-in, started in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        ApiConfig.apiBaseUrl = server.apiBaseUrl();
        ApiConfig.webBaseUrl = server.baseUrl();
        AppController.versionChecked = false;
    }

    @After
    public void stopServer() throws Exception {
        // a loading dialog left showing would post its 10 s timeout into a later test
        Field activities = AppController.class.getDeclaredField("activities");
        activities.setAccessible(true);
        for (Object activity : (List<?>) activities.get(AppController.getInstance())) {
            for (Class<?> c = activity.getClass(); c != Activity.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    f.setAccessible(true);
                    if (f.getType() == LoadingDialog.class && f.get(activity) != null) {
                        ((LoadingDialog) f.get(activity)).dismiss();
                    }
                }
            }
        }
        AppController.getInstance().getRequestQueue().stop();
        server.stop();
    }

    /** Idles the main looper until the condition holds (Volley replies arrive on it), for at most 10 s. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Starts an activity through its whole visible lifecycle. */
    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /** The activity that the given one started last, as the system would open it next. */
    protected Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view is not shown", view.isShown());
        view.performClick();
    }

    /** Setup, not a job: the token and flags as LoginActivity and the "my" tab save them. */
    protected Account login(String phone) {
        Account a = server.state().account(phone);
        SharedPreferencesUtil.SetAuthToken(server.state().newToken(a), app);
        SharedPreferencesUtil.SetIdentitystate(a.identityState, app);
        SharedPreferencesUtil.SetUserType(a.userType, app);
        SharedPreferencesUtil.SetBankStatus(!a.cards.isEmpty(), app);
        SharedPreferencesUtil.SetPaypwdStatus(a.tradePassword != null, app);
        return a;
    }

    /** The text of the latest toast (ToastUtil shows it in a view of its own). */
    protected String toastText() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        View v = t.getView();
        return v != null ? ((TextView) v.findViewById(R.id.tv_content)).getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
