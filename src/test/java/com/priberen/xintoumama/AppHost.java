/*
 * Runs the app's startup on a plain JVM and prints what each screen shows. main starts
 * BackendServer, passes its URL to the Robolectric run through the app.server system property,
 * prints any failure traces and exits with 0 or 1 by the JUnit result. Run.start points ApiConfig
 * at that URL, grants storage and camera permissions and launches StartupPageActivity. It then
 * follows up to three started activities, tapping through a guide pager when a screen starts
 * nothing, and prints each screen's visible texts.
 */
package com.priberen.xintoumama;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberen.xintoumama.activity.StartupPageActivity;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.standin.BackendServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start in its host: starts the backend stand-in on this machine, then has Robolectric launch the
 * manifest's launcher activity through AppController and follow the start, printing each screen it reaches
 * with its visible texts. Run by the README's start command.
 */
public class AppHost {
    public static void main(String[] args) throws Exception {
        // Port 0 lets the server take any free port; baseUrl then reports the one it got.
        BackendServer server = BackendServer.start(0);
        // Run is started by JUnitCore and gets no arguments, so it reads the URL back with
        // System.getProperty.
        System.setProperty("app.server", server.baseUrl());
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The server is stopped before exit; the exit code is 0 only when every test passed.
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            ApiConfig.apiBaseUrl = System.getProperty("app.server") + "/api/";
            ApiConfig.webBaseUrl = System.getProperty("app.server");
            Application app = RuntimeEnvironment.getApplication();
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            // windowFocusChanged(true) follows setup, as a window that is really shown would
            // receive it.
            Activity activity = Robolectric.buildActivity(StartupPageActivity.class).setup().windowFocusChanged(true).get();
            print(activity);
            // At most three screens after the start one; the loop also ends when a screen starts
            // nothing and has no pager.
            for (int i = 0; i < 3 && activity != null; i++) {
                // Four seconds of looper time let delayed transitions posted by the current screen
                // fire.
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    // the guide: its last page's button leads on
                    ViewPager pager = activity.findViewById(R.id.mViewPager);
                    if (pager == null) {
                        break;
                    }
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                    Shadows.shadowOf(Looper.getMainLooper()).idle();
                    activity.findViewById(R.id.btnProceed).performClick();
                    next = Shadows.shadowOf(activity).getNextStartedActivity();
                }
                // The class is loaded by the name in the intent's component, and the intent is
                // passed along so its extras reach the new screen.
                activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
                waitForReplies();
                print(activity);
            }
        }

        private void waitForReplies() throws InterruptedException {
            // Fifty rounds of idling with 20 ms sleeps give about a second of real time for
            // replies from other threads to be posted and run on the main looper.
            for (int i = 0; i < 50; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }

        private static void print(Activity activity) {
            List<String> texts = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), texts);
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        }

        private static void collect(View view, List<String> texts) {
            // A view that is not shown is skipped together with all its children, so only what a
            // user would see is printed.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
