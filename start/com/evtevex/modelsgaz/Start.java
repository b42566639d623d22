/*
 * Starts the app in its host, Robolectric, the way Android would: it creates the manifest's
 * launcher activity and prints what its screen shows, its title and the texts of its views, a
 * list's rows among them. Each position given is tapped in turn on the current screen's list, and
 * the activity that the tap starts is followed and printed. Given an activity's class name first,
 * it starts that activity instead, with the name=value pairs after it as string extras.
 *
 * This is no test: JUnit only hands the run to Robolectric, which needs a runner.
 */
package com.evtevex.modelsgaz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public class Start {

    public static void main(String[] args) {
        // Robolectric loads Run anew in its own class loader, so the arguments go through a property.
        System.setProperty("start.args", String.join(" ", args));
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void run() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Deque<String> rest = new ArrayDeque<>(Arrays.asList(System.getProperty("start.args").split("\\s+")));
            rest.remove("");
            Intent intent;
            if (!rest.isEmpty() && !rest.peek().matches("\\d+")) {
                intent = new Intent().setClassName(context, rest.pop());
                while (!rest.isEmpty() && rest.peek().contains("=")) {
                    String[] extra = rest.pop().split("=", 2);
                    intent.putExtra(extra[0], extra[1]);
                }
            } else {
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            }
            Activity activity = show(intent);
            while (!rest.isEmpty()) {
                int position = Integer.parseInt(rest.pop());
                ListView list = find(activity.getWindow().getDecorView(), ListView.class);
                System.out.println("> tap " + position);
                list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    System.out.println("nothing started");
                    return;
                }
                activity = show(next);
            }
        }

        /**
         * Creates the activity, gives its banners and images three seconds to load, prints its
         * screen, and follows an activity that it hands over to.
         */
        private Activity show(Intent intent) throws Exception {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            System.out.println("== " + type.getSimpleName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (activity.isFinishing() && next != null && next.getComponent() != null) {
                return show(shadowOf(activity).getNextStartedActivity());
            }
            return activity;
        }

        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + ((TextView) view).getText());
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                System.out.println(indent + "[image]");
            }
            if (view instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view;
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    System.out.println(indent + i + ":");
                    print(((android.widget.Adapter) list.getAdapter()).getView(i, null, list), indent + "   ");
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
                }
            }
        }

        private static <T extends View> T find(View view, Class<T> type) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
    }
}
