// Stand-in for the C++ half of the game (cocos2d-x engine and game code): a console that starts AppActivity
// under Robolectric and does the engine's part. Each line of standard input is one request, the name of a
// CallJava.CallJava* method and its arguments (for example "CallJavaChar1 31 remove_ad"); each callback the
// engine receives is printed (for example "nativeCppChar1 13 remove_ad"). A screen of Google's services that
// was started for a result is answered as the player would: "result ok" or "result cancel".
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.CallJava;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameConsole.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric's main looper thread would keep the program up once the input has ended.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            try {
                if (words[0].equals("result")) {
                    ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
                    if (screen == null) throw new IllegalStateException("no screen is waiting for the player");
                    boolean ok = words.length > 1 && words[1].equals("ok");
                    shadowOf(activity).receiveResult(screen.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? screen.intent : null);
                } else if (!words[0].isEmpty()) {
                    call(words);
                }
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Exception e) {
                System.out.println("not understood: " + line + " (" + e + ")");
            }
            for (String callback : ShadowCallJava.received) System.out.println(callback);
            ShadowCallJava.received.clear();
        }
    }

    private static void call(String[] words) throws Exception {
        for (Method method : CallJava.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(words[0]) || types.length != words.length - 1) continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String word = words[i + 1];
                args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == float.class ? Float.valueOf(word) : word;
            }
            method.invoke(null, args);
            return;
        }
        throw new NoSuchMethodException(words[0]);
    }
}
