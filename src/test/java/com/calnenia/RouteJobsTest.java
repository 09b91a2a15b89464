/*
 * Exercises the route tab inside MainActivity: paging and search, the sort dialog, and menu items
 * that hand a customer to the charge or new-sale tab. Customers must be put on the server with
 * addCustomer before openRouteTab downloads the route. Menu picks go through choose and item,
 * which carry an adapter position in a menu item, and names reads whichever rows the adapter
 * holds. One test drives EndlessScrollListener directly, with no list.
 */
package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calnenia.adapters.EndlessScrollListener;
import com.calnenia.model.dtConfig;
import com.calnenia.model.dtRoute_Daily;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import server.CompanyServer;

/** Jobs 6 and 7 on the route tab, and its hand-over of a customer to the charge and new-sale tabs. */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest extends JobTest {

    /**
     * Set by openRouteTab; read after a hand-over for the current tab, action and client.
     */
    MainActivity main;

    @Test
    public void browsesTheRouteInPagesAndSearchesByNameOrId() throws Exception {
        for (int i = 1; i <= 8; i++) {
            // Customers 201 to 208, each owing 1200 in 12 payments of 100.
            addCustomer(200 + i, "Ana " + i, 1200, 12);
        }
        tabRouteActivity route = openRouteTab();
        // Ten rows per page in name order; the header's 13 is these eight plus the route's five.
        assertEquals(Arrays.asList("Ana 1", "Ana 2", "Ana 3", "Ana 4", "Ana 5", "Ana 6", "Ana 7", "Ana 8", "Juancho", "Lucy"),
                names(route));
        String header = text(route, R.id.route_tv_routecash);
        assertTrue(header, header.contains(route.getString(R.string.customers) + 0 + route.getString(R.string.of) + 13));

        // Scrolled to the end twice: the second page comes once, then no rows are left.
        ListView list = route.getListView();
        for (int i = 0; i < 2; i++) {
            // The second pass must show the same three trailing rows, so no page is fetched twice.
            list.setSelection(list.getCount() - 1);
            Device.idle();
            assertEquals(Arrays.asList("Mary", "Peter", "Rosita"), names(route).subList(10, names(route).size()));
        }

        EditText find = route.findViewById(R.id.edFind);
        // Search matches part of a nickname in any case, or part of a customer id.
        find.setText("ros");
        assertEquals(Arrays.asList("Rosita"), names(route));
        find.setText("10"); // customer ids 101-105
        assertEquals(Arrays.asList("Juancho", "Lucy", "Mary", "Peter", "Rosita"), names(route));
        find.setText("Ana 9");
        assertEquals(0, names(route).size());
    }

    @Test
    public void sortsTheRouteByNameOrCollectionOrder() throws Exception {
        tabRouteActivity route = openRouteTab();
        assertEquals(Arrays.asList("Juancho", "Lucy", "Mary", "Peter", "Rosita"), names(route));
        String[][] orders = {{"Mary", "Juancho", "Rosita", "Peter", "Lucy"}, {"Juancho", "Lucy", "Mary", "Peter", "Rosita"}};
        // Choice 1 (collection order) runs first so the second pass restores name order; orders is
        // indexed by 1 - choice.
        for (int choice = 1; choice >= 0; choice--) {
            // Item 4 returns false and leaves the single-choice sort dialog open.
            assertFalse(choose(route, "Lucy", 4));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(choice);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Device.idle();
            assertEquals(choice == 1 ? dtConfig.OrderByRoute.COLLECTION : dtConfig.OrderByRoute.CUSTOMERNAME, dao.getConfig().get_OrderByRoute());
            assertEquals(Arrays.asList(orders[1 - choice]), names(route));
        }
    }

    @Test
    public void handsTheChosenCustomerToTheChargeAndNewSaleTabs() throws Exception {
        addCustomer(210, "Rene", 90, 1);
        tabRouteActivity route = openRouteTab();
        // Mary still owes part of her loan: no renewal, and nothing is handed over.
        assertFalse(choose(route, "Mary", 3));
        assertEquals(route.getString(R.string.impossible_to_renew), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // A refused item leaves MainActivity on tab 2.
        assertEquals(2, main.getCurrentTab());

        // Each row is nickname, menu item id and the id the charge tab's tvIdCliIdLoan must
        // contain; the action equals the item id, and tlOption1 shows only for item 0.
        String[][] handOvers = {{"Mary", "0", "101"}, {"Juancho", "2", "102"}};
        for (String[] h : handOvers) {
            assertTrue(choose(route, h[0], Integer.parseInt(h[1])));
            tabChargemoneyActivity charge = Device.tab(main, tabChargemoneyActivity.class);
            assertEquals(h[0], text(charge, R.id.tvNickName));
            assertTrue(text(charge, R.id.tvIdCliIdLoan).contains(h[2]));
            assertEquals(Integer.parseInt(h[1]), main.getAction());
            assertEquals(h[1].equals("0"), charge.findViewById(R.id.tlOption1).getVisibility() == View.VISIBLE);
        }

        // Rene pays off his loan today, so it can be renewed: the new-sale tab gets him with a soft reset.
        dtRoute_Daily rene = dao.getRouteDay("Rene", true, false, 0, 10).get(0);
        // Paying the whole 90 clears Rene's one-payment loan; the find button is pressed before
        // item 3 is chosen on his row.
        rene.set_TAmount_paid(90);
        dao.updateClient(rene);
        route.findViewById(R.id.imgFind).performClick();
        assertTrue(choose(route, "Rene", 3));
        assertEquals(10, main.getCurrentTab());
        assertEquals(3, main.getAction());
        assertEquals("Rene", main.getClient().get_NickName());
    }

    @Test
    public void endlessScrollAsksForTheNextPageOncePerCountNearTheEnd() {
        List<String> asked = new ArrayList<>();
        boolean[] more = {true};
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public int getFooterViewType() {
                return -1;
            }

            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                asked.add(page + "@" + totalItemsCount);
                return more[0];
            }
        };
        // Triples are first visible, visible count and total. Traced: 0 at 10 asks page 1; 2 and 6
        // at 10 ask nothing; 16 at 20 asks page 2 and hears no more; the repeat at 20 asks
        // nothing; 21 asks page 2 again; a smaller total of 8 starts over at page 1.
        int[][] scrolls = {{0, 4, 10}, {2, 4, 10}, {6, 4, 10}, {16, 4, 20}, {16, 4, 20}, {17, 4, 21}, {0, 4, 8}};
        for (int[] s : scrolls) {
            // Only totals of 10 report that more rows exist.
            more[0] = s[2] == 10;
            listener.onScroll(null, s[0], s[1], s[2]);
        }
        // Far from the end: nothing; once per count; none left at 20 stops until 21; fewer rows restart paging.
        assertEquals(Arrays.asList("1@10", "2@20", "2@21", "1@8"), asked);
    }

    /** The route tab inside MainActivity, opened as after the password, once MainActivity's sync is done. */
    tabRouteActivity openRouteTab() throws Exception {
        // Opening main downloads the route, so call this after any addCustomer.
        main = Device.openMain();
        return Device.tab(main, tabRouteActivity.class);
    }

    /** A customer of the route with one loan due, on the server before the route is downloaded. */
    void addCustomer(long id, String nick, double finalValue, int payments) throws Exception {
        CompanyServer.Customer c = new CompanyServer.Customer();
        c.id = id;
        c.route = Device.ROUTE;
        // The phone is "55 55" followed by the id, e.g. "55 55201".
        c.d.put("NickName", nick).put("Celular", "55 55" + id);
        server.customers.put(id, c);
        CompanyServer.Loan l = new CompanyServer.Loan();
        // Loan ids are 9000 plus the customer id, e.g. 9201.
        l.id = 9000 + id;
        l.customer = id;
        l.route = Device.ROUTE;
        l.product = 1;
        l.amount = finalValue;
        l.payments = payments;
        l.finalValue = finalValue;
        l.periodValue = finalValue / payments;
        l.date = new Date(System.currentTimeMillis() - 5 * 86400000L);
        server.loans.put(l.id, l);
    }

    /**
     * Only rows the adapter holds count, so the list reflects loaded pages and the current search.
     */
    static List<String> names(tabRouteActivity route) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < route.getListAdapter().getCount(); i++) {
            names.add(((dtRoute_Daily) route.getListAdapter().getItem(i)).get_NickName());
        }
        return names;
    }

    /** Long-press menu item on the customer's row. */
    static boolean choose(tabRouteActivity route, String nick, int item) {
        // A nickname not among the loaded rows gives position -1.
        return route.onContextItemSelected(item(names(route).indexOf(nick), item));
    }

    /** The long-press menu item with this id on the row at this position. */
    static RoboMenuItem item(int position, int id) {
        // Target view is null and the row id equals the position; onContextItemSelected reads the
        // row from this info.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        // The override returns that info, as a real long-press item would carry it.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }
}
