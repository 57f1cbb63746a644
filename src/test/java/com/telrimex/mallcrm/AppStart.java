/*
 * Runs the app once inside Robolectric against the stub server and prints the visible view tree of
 * its first page. It asserts nothing and only shows what the page renders.
 */
package com.telrimex.mallcrm;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrimex.mallcrm.activity.ComplimentsActivity;
import com.telrimex.mallcrm.data.ComplimentsHelper;
import com.telrimex.mallcrm.server.MallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app here, as README says: the stub server, then ComplimentsActivity built by
 * Robolectric and pointed at that server; prints what its first page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The app is pointed at the server's own url(), so the app never needs to know the port
        // passed here.
        MallServer server = MallServer.start(0);
        // commit writes synchronously, so the override is in place before the activity is built
        // and makes its first request.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ComplimentsHelper.KEY_SERVER_URL, server.url()).commit();
        ComplimentsActivity activity = Robolectric.buildActivity(ComplimentsActivity.class).setup().get();
        // Runs the work queued on the main looper so far, so the page has updated before it is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ComplimentsActivity shows:");
        print(activity.findViewById(R.id.content_layout), "");
        server.stop();
    }

    /**
     * Walks the tree depth first, indenting each level by two more spaces. A view that is not
     * visible is skipped together with all its children. For example, a visible FrameLayout
     * holding a visible TextView prints "FrameLayout", then "  TextView" followed by its quoted
     * text.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text prints the hint instead, so an empty field shows what it asks for. A
            // missing hint prints as null.
            line += " \"" + (text.getText().length() > 0 ? text.getText() : text.getHint()) + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
