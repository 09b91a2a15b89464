package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.calnenia.classes.ExecStopDialogGenerator;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.sellvalidation.SellValidationProvider;
import com.calnenia.sellvalidation.SellValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.Timer;
import java.util.TimerTask;

import server.CompanyServer;

/** Jobs 11 and 12 on the new-sale tab (renewal from the route, sales to new and returning customers) and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class SaleJobsTest extends JobTest {

    MainActivity main;

    @Test
    public void renewsAPaidOffSaleFromTheRoute() throws Exception {
        // Before today Mary paid off her first loan but still owes on her second; Lucy owes 0.50.
        server.loans.get(9000L).finalValue = 1200.5;
        server.loans.get(9005L).finalValue = 60.5;
        main = Device.openMain();
        tabRouteActivity route = Device.tab(main, tabRouteActivity.class);
        // Mary has two rows; her loan id picks the exact one, since renew matches a nickname on
        // the first row that has it.
        assertFalse(renew(route, "9000"));
        assertEquals(route.getString(R.string.impossible_to_renew_customer_with_more_sales), message());
        assertEquals(2, main.getCurrentTab());

        assertTrue(renew(route, "Lucy"));
        TabNewsellActivity tab = saleTab();
        EditText name = tab.findViewById(R.id.edFName);
        // Her details load asynchronously; the form fills once they arrive.
        Device.until(() -> name.length() > 0);
        assertEquals(tab.getString(R.string.MOD_SELL_RENEW_SELL), text(tab, R.id.tvNewSellTitle));
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.optionnew1).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.edDoc1).getVisibility());
        assertEquals("Lucia Lucy 222 2212340005", name.getText() + " " + text(tab, R.id.edAlias) + " "
                + text(tab, R.id.edCodCelular) + " " + text(tab, R.id.edCelular));
        // A new key scanned for her before anything else on the tab is added.
        CheckBox add = tab.findViewById(R.id.chkInsNewKey);
        add.performClick();
        // The scan result arrives as a result with request code 0; the box then counts one key.
        tab.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "7001"));
        assertTrue(add.getText().toString().endsWith("(1)"));
        fill(tab, R.id.edValue, "800");
        press(tab);
        assertTrue(message().startsWith(tab.getString(R.string.sale_successfully_saved)));
        // Until synced, the sale holds a negative loan id; after the sync it is replaced by the
        // server's.
        assertEquals("105|800|20|1", q("SELECT id_Customer||'|'||Amount||'|'||Payment_Number||'|'||(id_Loan<0) FROM New_Customers"));
        // The route row is marked checked but not yet synchronized.
        assertEquals("Y|N", q("SELECT Checked||'|'||Synchronized FROM Route_Details WHERE id_Loan=(SELECT id_Loan FROM New_Customers)"));
        assertEquals("105|1|800", q("SELECT id_actor||'|'||action||'|'||amount FROM Action_Log"));
        // After saving, the host returns to tab 2.
        assertEquals(2, main.getCurrentTab());

        Device.sync(main);
        CompanyServer.Loan loan = server.loans.get(server.routes.get(Device.ROUTE).cash.sales.values().iterator().next());
        assertEquals("105|800.0|6", loan.customer + "|" + loan.amount + "|" + server.customers.size());
        assertEquals("105|" + loan.id, q("SELECT id_Customer||'|'||id_Loan FROM New_Customers"));
    }

    @Test
    public void sellsToANewAndAReturningCustomerAndUploadsTheSales() throws Exception {
        server.loans.get(9002L).finalValue = 180; // Juancho paid off his loan before today
        main = Device.openMain();
        TabNewsellActivity tab = saleTab();
        newCustomer(tab, "3312345678", "6000");
        fill(tab, R.id.edLName, "");
        press(tab);
        // Missing fields are listed after the message, one per line.
        assertTrue(message().endsWith("\n" + tab.getString(R.string.last_name)));
        fill(tab, R.id.edLName, "Garcia");
        press(tab);
        assertEquals(tab.getString(R.string.key_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Nothing is saved while the key is missing.
        assertEquals("0", q("SELECT count(*) FROM New_Customers"));
        // The automatic key comes from the server for this amount; the user confirms again.
        EditText key = tab.findViewById(R.id.edKeyAuth);
        // The key arrives asynchronously from the server; only then is the second confirm
        // accepted.
        Device.until(() -> key.length() > 0);
        press(tab);
        CompanyServer.KeyRequest request = server.keyRequests.values().iterator().next();
        assertEquals("S 6000", request.type + " " + request.value);
        long cash = server.routes.get(Device.ROUTE).cash.id;
        // The key is kept locally with the route's cash, the authorized value and type S.
        assertEquals(cash + "|6000|S", q("SELECT id_Cash||'|'||Value_Auth||'|'||Sale_Expense FROM KeysAuth WHERE Key=?", request.key));

        // Fresh tab reference with its yes/no override after the sale.
        tab = saleTab();
        fill(tab, R.id.edFindCustomerNewSale, "Juan");
        tab.findViewById(R.id.btnFindCustomerNewSale).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, picker.getListView().getCount());
        assertEquals("102-Juancho, Tel.55 5512340002", picker.getListView().getItemAtPosition(0));
        // The negative button takes the only listed customer; his name then fills the form.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EditText name = tab.findViewById(R.id.edFName);
        Device.until(() -> name.length() > 0);
        fill(tab, R.id.edValue, "1000");
        press(tab);
        // The new customer has id -1 until synced; the returning one keeps 102.
        assertEquals("-1|Anita|6000|Guadalajara|33 3312345678,102|Juancho|1000|Ciudad de Mexico|55 5512340002",
                q("SELECT group_concat(id_Customer||'|'||NickName||'|'||Amount||'|'||City||'|'||Celular) FROM New_Customers"));
        assertEquals("-1|1|6000,102|1|1000", q("SELECT group_concat(id_actor||'|'||action||'|'||amount) FROM Action_Log"));

        Device.sync(main);
        StringBuilder sold = new StringBuilder();
        for (long id : server.cashes.get(cash).sales.values()) {
            CompanyServer.Loan l = server.loans.get(id);
            sold.append(sold.length() > 0 ? "," : "").append(l.customer).append('|').append(l.id).append('|').append(l.amount);
        }
        // The server numbers the sales in the order they were made: 107/9007, then 9008.
        assertEquals("107|9007|6000.0,102|9008|1000.0", sold.toString());
        assertEquals("Ana Garcia", server.customers.get(107L).d.getString("Name") + " " + server.customers.get(107L).d.getString("SurName"));
        String local = "107|9007,102|9008";
        for (String table : new String[]{"New_Customers", "Route_Details WHERE id=0"}) {
            // Both tables get the server ids, in the same order.
            assertEquals(local, q("SELECT group_concat(c) FROM (SELECT id_Customer||'|'||id_Loan c FROM " + table + " ORDER BY _id)"));
        }
    }

    /** Issue 7 item 3: offline, the call code is checked as a key derived from the phone, and that key is the one used. */
    @Test
    public void offlineCallValidationUsesTheKeyDerivedFromThePhone() throws Exception {
        server.routes.get(Device.ROUTE).cfg.put("ValidationCall", "Y");
        main = Device.openMain();
        // No active network: the offline validation path.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TabNewsellActivity tab = saleTab();
        newCustomer(tab, "3312345678", "1000");
        press(tab);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.etValidationCode).getVisibility());
        assertEquals("0", q("SELECT count(*) FROM New_Customers"));
        // A phone of under six digits is refused; separators in it are no digits.
        fill(tab, R.id.etValidationCode, "2041", R.id.edCelular, "45678");
        press(tab);
        assertEquals(tab.getString(R.string.SELL_VALIDATION_INVALID_CELLPHONE), message());
        // Key 1357 is given as 1357 + 678 + 6 for the phone's last six digits 345678 (tools/Key).
        fill(tab, R.id.etValidationCode, "2041", R.id.edCelular, "331234-5678");
        press(tab);
        // The stored key is the derived 1357, not the 2041 typed, and the call is marked checked.
        assertEquals("1357|Y", q("SELECT KeyAuth||'|'||Check_Call FROM New_Customers"));
        assertEquals(server.routes.get(Device.ROUTE).cash.id + "|1000|S",
                q("SELECT id_Cash||'|'||Value_Auth||'|'||Sale_Expense FROM KeysAuth WHERE Key='1357'"));
    }

    /** Issue 18: details fetched for a customer the user turned away from stay out of the form; a key asked for again stops the earlier request, and a valid key typed meanwhile crashes nothing; a picked image without a path is refused. */
    @Test
    public void staleWorkGivesWayToTheNewerAndAPathlessImageIsRefused() throws Exception {
        crashes();
        // Keys stay unapproved, so each request keeps waiting on the server.
        server.routes.get(Device.ROUTE).cfg.put("autoApproveKeys", false);
        server.loans.get(9002L).finalValue = 180; // Juancho paid off his loan before today
        main = Device.openMain();
        TabNewsellActivity tab = saleTab();
        fill(tab, R.id.edFindCustomerNewSale, "Juan");
        tab.findViewById(R.id.btnFindCustomerNewSale).performClick();
        // The server answers only after the user's choices (it works under its own lock).
        synchronized (server) {
            // Juancho is chosen (his details are asked for), then the user turns to a new customer.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Device.idle();
            tab.findViewById(R.id.optionnew0).performClick();
            newCustomer(tab, "3312345678", "6000");
        }
        // Lets the server answer once the lock is released; the form must still show Ana.
        Thread.sleep(500);
        Device.idle();
        assertEquals("[] Ana", crashes + " " + text(tab, R.id.edFName));

        press(tab);
        // The second press replaces mTimer. Scheduling on the earlier, cancelled Timer throws
        // IllegalStateException.
        Timer first = tab.mTimer;
        press(tab);
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
        // A key the device holds, typed while the next request is still made, leaves that request nothing to poll.
        // It is typed as given for 6000 (tools/Key): the stored key plus 6 and the amount's 4 digits.
        synchronized (server) {
            press(tab);
            fill(tab, R.id.edKeyAuth, String.valueOf(Integer.parseInt(q("SELECT [Key] FROM KeysAuth WHERE id_Cash=0 LIMIT 1")) + 10));
            press(tab);
        }
        // Presses at 549, 551 and 559 make three requests; the press with a valid key makes none.
        Device.until(() -> server.keyRequests.size() == 3);
        Thread.sleep(500);
        assertEquals(List.of(), crashes);

        Robolectric.setupContentProvider(PhotoJobsTest.Media.class, MediaStore.AUTHORITY);
        // A pick with no path is refused like a non-JPG (request code 2).
        PhotoJobsTest.Media.path = null;
        tab.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("Solo se permiten imagenes en formato .JPG", message());
    }

    /** Issue 7 item 4: renewing today's sale shows its product (by list position, not id) and city, and keeps them. */
    @Test
    public void renewingTodaysSaleKeepsItsProductAndCity() throws Exception {
        main = Device.openMain();
        TabNewsellActivity tab = saleTab();
        newCustomer(tab, "3312345678", "1000");
        ((Spinner) tab.findViewById(R.id.lstProducts)).setSelection(2); // "Servicio", product id 3
        Device.idle();
        press(tab);
        // The route lists checked rows once the user ticks it in the route view settings.
        Robolectric.buildActivity(RouteConfigurationActivity.class).setup().get().findViewById(R.id.cbShowVerify).performClick();
        assertTrue(renew(Device.tab(main, tabRouteActivity.class), "Anita"));
        tab = saleTab();
        Device.idle();
        // Product at position 2 and city at position 1 (Guadalajara), as entered at sale time.
        assertEquals("2 1", ((Spinner) tab.findViewById(R.id.lstProducts)).getSelectedItemPosition() + " "
                + ((Spinner) tab.findViewById(R.id.lstCities)).getSelectedItemPosition());
        press(tab);
        assertEquals("3|Y|Guadalajara", q("SELECT group_concat(id_Product||'|'||Service||'|'||City) FROM New_Customers"));
    }

    /** The SMS sale code: a fresh code of upper-case letters and digits each time (the user's input is upper-cased); a failed send. */
    @Test
    public void smsSaleCodesAreFreshAndUpperCase() throws Exception {
        SellValidator sms = SellValidationProvider.getInstance("SMS").getValidator();
        Set<String> codes = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            String code = sms.createCode();
            assertTrue(code, code.matches("[A-Z0-9]{6}"));
            codes.add(code);
        }
        // 10 codes, 10 distinct: none repeats.
        assertEquals(10, codes.size());

        // Sent on the worker thread a network call needs, while the server cannot be reached.
        Device.openRoute();
        Device.stop();
        // A network call cannot run on the main thread; sendCode returns "exception" when the send
        // fails.
        FutureTask<String> send = new FutureTask<>(() -> sms.sendCode("5512340001", "ABC123", 1, -1, -1));
        new Thread(send).start();
        // The timeout bounds a hung send.
        assertEquals("exception", send.get(60, TimeUnit.SECONDS));
        // The toast is posted to the main looper, so it shows only after idling.
        Device.idle();
        assertEquals("Error al enviar el mensaje SMS. Intente de nuevo", ShadowToast.getTextOfLatestToast());
    }

    /** The new-sale tab as the host shows it; its yes/no prompts block the host (design.md), so the user's "yes" is given here. */
    TabNewsellActivity saleTab() {
        TabNewsellActivity tab = Device.tab(main, TabNewsellActivity.class);
        // Without this, each yes/no prompt would block the test thread.
        tab.dialogGenerator = new ExecStopDialogGenerator(tab) {
            @Override
            public boolean dialogYesNoWithExecutionStop(String title, String message) {
                return true;
            }
        };
        return tab;
    }

    /** Ana, a new customer in Guadalajara (second city). */
    static void newCustomer(TabNewsellActivity tab, String phone, String value) {
        tab.findViewById(R.id.optionnew1).performClick();
        fill(tab, R.id.edDoc1, "GAAN900101", R.id.edFName, "Ana", R.id.edLName, "Garcia", R.id.edAlias, "Anita",
                R.id.edAddress, "Calle Hidalgo 7", R.id.edCelular, phone, R.id.edValue, value);
        ((Spinner) tab.findViewById(R.id.lstCities)).setSelection(1);
        Device.idle();
    }

    /** Confirm, pressed once the tab's double-tap guard (1.5 s) has passed. */
    static void press(TabNewsellActivity tab) {
        // 2 s is past the 1.5 s guard, so the click is not dropped as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tab.findViewById(R.id.btnEnter).performClick();
    }

    /** Route menu 3 (renew sale) on the row with this nickname or loan id. */
    static boolean renew(tabRouteActivity route, String nickOrLoan) {
        int position = 0;
        // The first row whose nickname or loan id matches wins.
        for (dtRoute_Daily row; !nickOrLoan.equals((row = (dtRoute_Daily) route.getListAdapter().getItem(position)).get_NickName())
                && !nickOrLoan.equals(String.valueOf(row.get_id_Loan())); ) {
            position++;
        }
        return route.onContextItemSelected(RouteJobsTest.item(position, 3));
    }

}
