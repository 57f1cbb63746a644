/*
 * Gives each test a fresh stub server and stores its address as the app's server override before
 * any activity starts. The helpers drive the top page's views the way a user would. start builds
 * ComplimentsActivity through a controller that tests keep for lifecycle steps. signIn, click and
 * type act on the fragment that topFragment picks. waitUntil keeps running the main looper while
 * replies arrive from other threads. Tests must call start or signIn before any view helper,
 * because those helpers read activity.
 */
package com.telrimex.mallcrm;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrimex.mallcrm.activity.ComplimentsActivity;
import com.telrimex.mallcrm.data.ComplimentsHelper;
import com.telrimex.mallcrm.fragments.ComplimentsFragment;
import com.telrimex.mallcrm.server.MallServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from ComplimentsActivity against the stub server, started anew for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Set anew for each test, by startServer and by start.
     */
    protected MallServer server;
    protected ActivityController<ComplimentsActivity> controller;
    protected ComplimentsActivity activity;

    @Before
    public void startServer() throws Exception {
        server = MallServer.start(0);
        // Stored before any activity exists, so the request helper builds its client against this
        // test's server.
        preferences().edit().putString(ComplimentsHelper.KEY_SERVER_URL, server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
        // The image loader is a process-wide singleton that the application initialises.
        // Destroying it stops one test's loader from carrying into the next.
        ImageLoader.getInstance().destroy();
    }

    protected static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected ComplimentsActivity start() {
        controller = Robolectric.buildActivity(ComplimentsActivity.class);
        // setup takes the activity through creation to resume and makes it visible.
        activity = controller.setup().get();
        idle();
        return activity;
    }

    /** Signs in through the login page and waits for the loaded list. */
    protected void signIn() {
        start();
        type(R.id.etEmail, "anna@shop.example");
        type(R.id.etPassword, "anna2015");
        click(R.id.btRegister);
        // Waits for both the page switch and a non-empty list, because the list fills only after
        // the compliments reply arrives.
        waitUntil(() -> topFragment() instanceof ComplimentsFragment && list(R.id.lvCompliments).getCount() > 0);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run replies from the server until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Ten seconds in nanoseconds. The condition is checked right after each idle, so one that
        // already holds returns without sleeping.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < deadline) {
            idle();
            if (condition.getAsBoolean())
                return;
            try {
                // The pause lets background threads deliver replies, which the next idle then
                // runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Throws an AssertionError once the ten seconds pass without the condition holding.
        fail("timed out waiting");
    }

    protected Fragment topFragment() {
        // Keeps the last non-null entry of the manager's fragment list as the top page, skipping
        // null slots. Returns null when there is none.
        Fragment top = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment != null)
                top = fragment;
        return top;
    }

    /** The view of the page on top, as the user sees it. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // Fails with a NullPointerException when there is no top fragment or its view has not been
        // created yet.
        return (T) topFragment().getView().findViewById(id);
    }

    protected void click(int id) {
        // The idle after the click runs anything the click posted before the next step.
        view(id).performClick();
        idle();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected ListView list(int id) {
        return view(id);
    }

    /** A text of the given row of a list on the top page. */
    protected String rowText(int listId, int position, int textId) {
        ListView list = list(listId);
        // Builds the row with no recycled view, so it reflects the adapter's current data even
        // when the row is off screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    protected String title() {
        // Reads the title from the activity's action bar, not from the top page.
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }
}
