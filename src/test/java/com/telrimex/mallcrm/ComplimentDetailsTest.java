/*
 * Covers the details page of the first compliment, which the stub server starts with three
 * transactions, and the entrance and inventory forms that add to it. Each test signs in, opens row
 * 0 and waits for those three rows, then fills a form through send. A successful send returns to
 * the details with a fourth transaction, and the stock is then read back from the list page. A
 * refused input is recognised by the latest toast and by the form staying on top.
 */
package com.telrimex.mallcrm;

import android.widget.ListView;
import android.widget.TextView;

import com.telrimex.mallcrm.fragments.ComplimentDetailsFragment;
import com.telrimex.mallcrm.fragments.ComplimentEntranceFragment;
import com.telrimex.mallcrm.fragments.ComplimentsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A compliment's details, its entrance and its inventory. */
public class ComplimentDetailsTest extends AppTestBase {

    /**
     * Waits until the details page is on top and its list has an adapter holding exactly the given
     * number of rows.
     */
    private void openCoffee(int transactions) {
        signIn();
        ListView list = list(R.id.lvCompliments);
        list.performItemClick(null, 0, 0);
        idle();
        waitUntil(() -> topFragment() instanceof ComplimentDetailsFragment && list(R.id.lvTransactions).getAdapter() != null
                && list(R.id.lvTransactions).getCount() == transactions);
    }

    /**
     * Opens the form with the page button, fills the number and comment, and saves. It does not
     * wait for the reply.
     */
    private void send(int pageButton, String units, String comment) {
        click(pageButton);
        type(R.id.etEntranceNum, units);
        type(R.id.etDesc, comment);
        click(R.id.btSave);
    }

    /** Sends the page's form and waits for the details, reloaded with one more transaction. */
    private void sendAndReturn(int pageButton, String units, String comment) {
        send(pageButton, units, comment);
        // Four rows: the three starting transactions plus the one just sent.
        waitUntil(() -> topFragment() instanceof ComplimentDetailsFragment && list(R.id.lvTransactions).getCount() == 4);
    }

    /**
     * Checks a row's value text, its colour taken from resources and its description.
     */
    private void assertRow(int position, String value, int colour, String desc) {
        assertEquals(value, rowText(R.id.lvTransactions, position, R.id.tvValue));
        assertEquals(activity.getResources().getColor(colour),
                ((TextView) list(R.id.lvTransactions).getAdapter().getView(position, null, list(R.id.lvTransactions))
                        .findViewById(R.id.tvValue)).getCurrentTextColor());
        assertEquals(desc, rowText(R.id.lvTransactions, position, R.id.tvDesc));
    }

    /**
     * Goes back with the left button and waits until row 0's stock line matches. For example, a
     * stock of 16 waits for "В наличии: 16 шт.".
     */
    private void assertStockInList(String stock) {
        activity.findViewById(R.id.leftButton).performClick();
        waitUntil(() -> topFragment() instanceof ComplimentsFragment
                && rowText(R.id.lvCompliments, 0, R.id.tvStore).equals("В наличии: " + stock + " шт."));
    }

    @Test
    public void detailsListTransactionsNewestFirst() {
        openCoffee(3);
        assertEquals("Чашка кофе", title());
        assertRow(0, "-7", R.color.red, "Инвентаризация");
        assertRow(1, "-1", R.color.red, "Выдан по QR коду");
        assertRow(2, "+20", R.color.app_green_main, "Поставка");
        // The date is shown as day-month-year.
        assertEquals("03-01-2026", rowText(R.id.lvTransactions, 0, R.id.tvDate));
        assertEquals("Анна Смирнова", rowText(R.id.lvTransactions, 0, R.id.tvSeller));
    }

    @Test
    public void entranceAddsUnitsAndReturnsToDetails() {
        openCoffee(3);
        sendAndReturn(R.id.btEntrance, "4", "От поставщика");
        assertEquals("Данные отправлены", ShadowToast.getTextOfLatestToast());
        assertRow(0, "+4", R.color.app_green_main, "От поставщика");
        // The rows above give 20 delivered, 1 given and 7 removed by inventory, so the stock is
        // 12. Adding 4 makes 16.
        assertStockInList("16");
    }

    @Test
    public void inventorySetsCountedTotal() {
        openCoffee(3);
        // Eleven digits do not fit an int, whose maximum is 2147483647, so the form refuses the
        // number with the same toast as an empty field.
        send(R.id.btInventory, "99999999999", "");
        assertEquals("Укажите количество", ShadowToast.getTextOfLatestToast());
        // Leaves the refused form and returns to the details.
        activity.findViewById(R.id.leftButton).performClick();
        idle();
        sendAndReturn(R.id.btInventory, "9", "Пересчёт");
        // Inventory sends the counted total. Counting 9 against a stock of 12 is recorded as -3,
        // and the list then shows 9.
        assertRow(0, "-3", R.color.red, "Пересчёт");
        assertStockInList("9");
    }

    @Test
    public void emptyOrRefusedNumberStaysOnPage() {
        openCoffee(3);
        send(R.id.btEntrance, "", "");
        assertEquals("Укажите количество", ShadowToast.getTextOfLatestToast());
        // Both refusals show the same text, so counting toasts proves that the second refusal
        // showed a new one.
        int shown = ShadowToast.shownToastCount();
        type(R.id.etEntranceNum, "99999999999");
        click(R.id.btSave);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("Укажите количество", ShadowToast.getTextOfLatestToast());

        type(R.id.etEntranceNum, "0");
        click(R.id.btSave);
        // Zero passes the form's own check, and the error text arrives only with the server's
        // reply.
        waitUntil(() -> "Ошибка: Неверное количество".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(topFragment() instanceof ComplimentEntranceFragment);
        // After the failed reply, the form still shows its shop and compliment and can be saved
        // again.
        assertTrue(view(R.id.btSave).isEnabled());
        assertEquals("Магазин: Цветочная лавка", ((TextView) view(R.id.title1)).getText().toString());
        assertEquals("Чашка кофе", ((TextView) view(R.id.title2)).getText().toString());
    }
}
