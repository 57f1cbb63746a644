/*
 * Runs the app's sign-in flow under Robolectric and checks it against the texts and values of
 * MallServer's seeded data: its shop name, its two compliments and its login error message. Each
 * test begins with the base class's start or signIn helper. It then checks the top fragment, the
 * latest toast, which views are visible, and whether ComplimentsHelper reports the user as
 * authorized.
 */
package com.telrimex.mallcrm;

import android.content.Intent;
import android.view.View;

import com.telrimex.mallcrm.data.ComplimentsHelper;
import com.telrimex.mallcrm.fragments.ComplimentsFragment;
import com.telrimex.mallcrm.fragments.LoginFragment;
import com.telrimex.mallcrm.server.MallServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, sign in, the compliments list and sign out. */
public class SignInTest extends AppTestBase {

    @Test
    public void startWithoutLoginShowsLoginPage() {
        start();
        assertTrue(topFragment() instanceof LoginFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_action_bar).getVisibility());
    }

    @Test
    public void signInSavesLoginAndShowsShopList() {
        signIn();
        assertEquals("Вход выполнен", ShadowToast.getTextOfLatestToast());
        assertEquals(MallServer.SHOP_NAME, title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exitButton).getVisibility());
        // MallServer seeds two compliments in insertion order, coffee (id 1) and then chocolate
        // (id 2). So row 0 is coffee, with cost 50 and store 12.
        assertEquals(2, list(R.id.lvCompliments).getCount());
        assertEquals("Чашка кофе", rowText(R.id.lvCompliments, 0, R.id.tvTitle));
        assertEquals("50 баллов", rowText(R.id.lvCompliments, 0, R.id.tvCost));
        assertEquals("В наличии: 12 шт.", rowText(R.id.lvCompliments, 0, R.id.tvStore));

        // The saved login opens the list on the next start.
        start();
        // This is polled with waitUntil because the fragment and its two rows need not be ready as
        // soon as start returns.
        waitUntil(() -> topFragment() instanceof ComplimentsFragment && list(R.id.lvCompliments).getCount() == 2);
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() {
        start();
        type(R.id.etEmail, "anna@shop.example");
        // Only the e-mail is filled, and the refusal toast is checked at once, without the waiting
        // the wrong-password case below needs.
        click(R.id.btRegister);
        assertEquals("Все поля должны быть заполнены", ShadowToast.getTextOfLatestToast());

        type(R.id.etPassword, "wrong");
        click(R.id.btRegister);
        // MallServer answers a known e-mail with a wrong password with error code 3 and this
        // message, which the toast shows after "Ошибка: ". The toast is awaited because it comes
        // only after the reply.
        waitUntil(() -> "Ошибка: Неверный e-mail или пароль".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(topFragment() instanceof LoginFragment);
        assertFalse(ComplimentsHelper.getInstance().isUserAuthorized(activity));
    }

    @Test
    public void restorePasswordOpensBrowser() {
        start();
        click(R.id.tvRestorePassword);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://mobile.shopcenter.example/sellers/password/new", browser.getDataString());
    }

    @Test
    public void unknownTokenReturnsToLoginPage() {
        // MallServer never issues this token, since it knows only the UUIDs handed out by
        // /sellers/login. The list request therefore gets error code 1, and the saved login is
        // expected to be dropped.
        ComplimentsHelper.getInstance().saveLoginData(RuntimeEnvironment.getApplication(), true, "expired");
        start();
        waitUntil(() -> topFragment() instanceof LoginFragment);
        assertFalse(ComplimentsHelper.getInstance().isUserAuthorized(activity));
    }

    @Test
    public void exitButtonSignsOut() {
        signIn();
        activity.findViewById(R.id.exitButton).performClick();
        idle();
        assertTrue(topFragment() instanceof LoginFragment);
        assertFalse(ComplimentsHelper.getInstance().isUserAuthorized(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.exitButton).getVisibility());
    }
}
