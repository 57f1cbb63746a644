/*
 * Covers the sliding menu shared by the pages. It checks which entry is highlighted on each page,
 * that the purchases entry starts PurchasesActivity and the compliments entry finishes it, and
 * that the left button works as back while a page is stacked over the list. Both tests recreate an
 * activity to check that the page it shows survives recreation.
 */
package com.telrimex.mallcrm;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.telrimex.mallcrm.activity.ActionBarWithMenuActivity;
import com.telrimex.mallcrm.activity.PurchasesActivity;
import com.telrimex.mallcrm.fragments.ComplimentDetailsFragment;
import com.telrimex.mallcrm.fragments.ComplimentsFragment;
import com.telrimex.mallcrm.fragments.PurchasesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sliding menu and the purchases page. */
public class SideMenuTest extends AppTestBase {

    /**
     * The current entry must have a ColorDrawable background in the selection colour, and the
     * other entry no background at all. A different drawable type fails the cast.
     */
    private static void assertHighlighted(ActionBarWithMenuActivity activity, int entry, int other) {
        assertEquals(activity.getResources().getColor(R.color.menu_selection_color),
                ((ColorDrawable) activity.findViewById(entry).getBackground()).getColor());
        assertNull(activity.findViewById(other).getBackground());
    }

    @Test
    public void menuOpensPurchasesAndComesBack() {
        signIn();
        activity.findViewById(R.id.leftButton).performClick();
        // With no page stacked, the left button opens the menu.
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_frame).getVisibility());
        assertHighlighted(activity, R.id.menu_compliments, R.id.menu_purchases);

        activity.findViewById(R.id.menu_purchases).performClick();
        // Reads the started intent without launching anything. The test then builds the activity
        // from that intent itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchasesActivity.class.getName(), started.getComponent().getClassName());

        // Made anew, as on rotation, the page keeps its one purchases fragment.
        PurchasesActivity purchases = Robolectric.buildActivity(PurchasesActivity.class, started).setup().recreate().get();
        idle();
        assertTrue(purchases.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PurchasesFragment);
        // Counting makes sure recreation did not add a second PurchasesFragment beside the
        // restored one.
        assertEquals(1, purchases.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PurchasesFragment).count());
        assertHighlighted(purchases, R.id.menu_purchases, R.id.menu_compliments);
        purchases.findViewById(R.id.menu_compliments).performClick();
        // Choosing compliments from purchases finishes that activity instead of starting a new
        // compliments page.
        assertTrue(purchases.isFinishing());

        // Back on the compliments page, its resume closes the menu.
        controller.pause().resume();
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void leftButtonGoesBackWhilePagesAreStacked() {
        signIn();
        list(R.id.lvCompliments).performItemClick(null, 0, 0);
        idle();
        // Made anew, as on rotation, the activity keeps the stacked page on top.
        activity = controller.recreate().get();
        idle();
        // After recreation, the details page is restored as the content with its back-stack entry,
        // and the left button shows the back icon.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof ComplimentDetailsFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(R.drawable.back_icon,
                shadowOf(((ImageView) activity.findViewById(R.id.leftButton)).getDrawable()).getCreatedFromResId());

        // With one page stacked, the left button pops it instead of opening the menu.
        activity.findViewById(R.id.leftButton).performClick();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(topFragment() instanceof ComplimentsFragment);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
    }
}
