/*
 * Runs the plug-in as a game would under Robolectric and prints each outcome. After launch and
 * after every call, it lists the activities the plug-in started, answers any sign-in screen, then
 * prints and clears the recorded callbacks. The calls come from one system property read as JSON
 * tokens, and settle follows each call so that posted tasks have run before printing.
 */
package com.meltalix.googleiosservice.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts HostActivity as a game does and makes the calls of -Dcalls in order, each a method name
 * and its JSON params; a sign-in screen is answered with the account of -Daccount (JSON named by
 * GoogleSignIn's extras), or cancelled when none is given.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        HostActivity host = launch();
        print(host);
        // Calls are read as a name followed by a JSON object, repeated; for example, doLogin {}
        // doPay {"productId":"gold_100"} gives doLogin with {} and then doPay with its productId.
        // With no property set, the loop never runs.
        JSONTokener calls = new JSONTokener(System.getProperty("calls", ""));
        // nextClean skips whitespace and returns 0 at the end of input; back un-reads the
        // character it took, so nextTo starts at the name's first letter.
        while (calls.nextClean() != 0) {
            calls.back();
            String method = calls.nextTo('{').trim();
            JSONObject params = (JSONObject) calls.nextValue();
            System.out.println("invoke " + method + " " + params + " -> " + host.plugin.invoke(method, params));
            settle();
            print(host);
        }
    }

    /** Starts the host and lets the ads set-up thread and the main looper finish. */
    public static HostActivity launch() throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads that appeared during setup and share this thread group are joined;
            // threads that existed before are left running.
            if (!before.contains(thread) && thread.getThreadGroup() == Thread.currentThread().getThreadGroup()) {
                thread.join();
            }
        }
        settle();
        return host;
    }

    /** Runs what the main looper holds, delayed tasks too. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** Answers the sign-in screen that the last call started, if any, with -Daccount or a cancel. */
    public static void answerSignIn(HostActivity host, String account) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        if (started == null || !GoogleSignInClient.ACTION_SIGN_IN.equals(started.intent.getAction())) {
            return;
        }
        Intent answer = null;
        if (account != null) {
            answer = new Intent();
            JSONObject extras = new JSONObject(account);
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                answer.putExtra(key, extras.getString(key));
            }
        }
        // A null account answers RESULT_CANCELED with no data intent.
        shadowOf(host).receiveResult(started.intent, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        settle();
    }

    private static void print(HostActivity host) throws Exception {
        Intent started;
        while ((started = shadowOf(host).peekNextStartedActivity()) != null) {
            System.out.println("started " + started.toUri(0));
            answerSignIn(host, System.getProperty("account"));
            // Pops the intent that was just peeked, so the loop moves on to the next started
            // activity.
            shadowOf(host).getNextStartedActivity();
        }
        for (String callback : host.callbacks) {
            System.out.println("callback " + callback);
        }
        // Cleared so that the next print shows only the callbacks of the following call.
        host.callbacks.clear();
    }
}
