/*
 * Robolectric tests for four customer screens: detail, data update, a loan's payments and a
 * customer's sales. Each screen is started directly with the int extra it reads, after the route
 * has been opened against the company server replacement that JobTest starts fresh for each test.
 * Each test waits for the screen's background load with Device.until, then checks its views or
 * adapter against the server's fixed data. For an unknown id, the test checks that the screen
 * finishes after a toast or after a dialog is confirmed. updRow follows an update's local row from
 * saved to uploaded.
 */
package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnenia.model.temporal.ReportLoan;
import com.calnenia.payments.HistoryPayments;
import com.calnenia.payments.HistoryPaymentsView;
import com.calnenia.route.CustomerDetail;
import com.calnenia.web.Webservices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 13-16: the screens the route tab's long-press menu opens for a customer. Each sits behind
 * the menu's password prompt (host limit), so the tests open them with the extras the menu passes.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerScreensTest extends JobTest {

    @Before
    public void openRoute() throws Exception {
        Device.openRoute();
    }

    @Test
    public void showsTheCustomerDetailFromTheServer() throws Exception {
        // Each row holds id, name, document, phone and address; the phone feeds the dial Uri check
        // and the other fields the text views.
        String[][] customers = {{"101", "Maria Lopez", "LOMA800101", "55 5512340001", "Calle Madero 12"},
                {"103", "Rosa Martinez", "MARO820303", "33 3312340003", "Av. Vallarta 150"}};
        for (String[] c : customers) {
            // The extra key is passed exactly as each screen reads it: "idCustomer" here,
            // "IDCUSTOMER" for UpdateCustomer, "id_loan" for payments.
            CustomerDetail detail = open(CustomerDetail.class, "idCustomer", Integer.parseInt(c[0]));
            TextView name = detail.findViewById(R.id.tvCustomerDetailName);
            // The name is only filled once the background load ends, so a non-empty name is the
            // sign that the rest of the detail is shown too.
            Device.until(() -> name.getText().length() > 0);
            assertEquals(c[1], name.getText().toString());
            assertEquals(c[2], text(detail, R.id.tvCustomerDetailDoc));
            assertEquals(c[4], text(detail, R.id.tvCustomerDetailAddress));
            detail.findViewById(R.id.imgCustomerDetailBtnCall).performClick();
            // Robolectric records the dial intent rather than launching it. For customer 101 its
            // data is "tel:55 5512340001", with the stored space kept.
            Intent dial = shadowOf(detail).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + c[3], dial.getData().toString());
        }
        // Id 999 is not among the server's customers, so the screen closes and toasts the title
        // followed by ": " and the not-available text.
        CustomerDetail unknown = open(CustomerDetail.class, "idCustomer", 999);
        Device.until(unknown::isFinishing);
        assertEquals(unknown.getString(R.string.customer_info_title) + ": " + unknown.getString(R.string.not_available),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updatesCustomerDataAndUploadsIt() throws Exception {
        UpdateCustomer update = open(UpdateCustomer.class, "IDCUSTOMER", 102);
        EditText name = update.findViewById(R.id.update_et_name);
        Device.until(() -> name.getText().length() > 0);
        assertEquals("Juan", name.getText().toString());
        assertEquals("PEJU750505", text(update, R.id.update_et_doc1));

        // A name of a single space is refused as empty: the required-field dialog shows and no
        // Upd_Customers row is written, so updRow returns "".
        name.setText(" ");
        update.findViewById(R.id.update_btn_confirm).performClick();
        assertEquals(update.getString(R.string.required_field), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("", updRow(102));

        name.setText("Juan Carlos");
        ((EditText) update.findViewById(R.id.update_et_address)).setText("Av. Juarez 42");
        update.findViewById(R.id.update_btn_confirm).performClick();
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(update.getString(R.string.customer_updated_exclamation), shadowOf(done).getTitle());
        // The change is saved locally with Synchronized "N" until an upload sends it.
        assertEquals("Juan Carlos N", updRow(102));

        // sendtoServer runs on the test thread here, so when it returns the server already holds
        // the new name and address, and the local row has turned to "Y".
        new Webservices(update).sendtoServer();
        assertEquals("Juan Carlos", server.customers.get(102L).d.getString("Name"));
        assertEquals("Av. Juarez 42", server.customers.get(102L).d.getString("Address"));
        assertEquals("Juan Carlos Y", updRow(102));
        // Confirming the dialog and idling the looper lets the screen finish.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(update.isFinishing());
    }

    @Test
    public void listsALoansPaymentsOrClosesWithoutAny() throws Exception {
        HistoryPayments history = open(HistoryPayments.class, "id_loan", 9001);
        ListView list = history.findViewById(R.id.listhistory);
        Device.until(() -> list.getAdapter() != null);
        // Each balance is the previous one minus this row's payment: 2300-100=2200, 2200-200=2000,
        // 2000-100=1900.
        String[] paid = {"100", "100", "200", "100"}, balance = {"2300", "2200", "2000", "1900"};
        assertEquals(paid.length, list.getAdapter().getCount());
        for (int i = 0; i < paid.length; i++) {
            HistoryPaymentsView row = (HistoryPaymentsView) list.getAdapter().getItem(i);
            assertEquals(paid[i], row.getPayment_value());
            assertEquals(balance[i], row.getFinal_value());
        }
        // Loan 9004 has no payments, so the screen closes with a toast instead of listing
        // anything.
        HistoryPayments none = open(HistoryPayments.class, "id_loan", 9004);
        Device.until(none::isFinishing);
        assertEquals(none.getString(R.string.not_historypayments), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsACustomersSalesOrSaysTheCustomerIsNotFound() throws Exception {
        // Each row holds a customer id, then "id status" for each of its loans in adapter order.
        // Customer 101 has two loans and 104 has one.
        String[][] customers = {{"101", "9000 Pagado", "9001 Activo"}, {"104", "9004 Activo"}};
        for (String[] c : customers) {
            SellHistoryActivity sales = open(SellHistoryActivity.class, "idCustomer", Integer.parseInt(c[0]));
            Device.until(() -> sales.getListView().getAdapter() != null);
            // The row's first cell is the customer id, so the loan count is c.length - 1.
            assertEquals(c.length - 1, sales.getListView().getAdapter().getCount());
            for (int i = 1; i < c.length; i++) {
                ReportLoan loan = (ReportLoan) sales.getListView().getAdapter().getItem(i - 1);
                assertEquals(c[i], loan.getId() + " " + loan.getStatusLoan());
                // Only the first loan in the list comes up selected.
                assertEquals(i == 1, loan.getSelected());
            }
        }
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog(); // the splash's rating prompt, still showing
        SellHistoryActivity unknown = open(SellHistoryActivity.class, "idCustomer", 999);
        // The rating prompt stays the latest dialog until the screen's own dialog appears, so a
        // change of the latest dialog marks the not-found answer.
        Device.until(() -> ShadowAlertDialog.getLatestAlertDialog() != rate);
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(unknown.getString(R.string.MsgClientnotFound), shadowOf(notFound).getTitle());
        notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertTrue(unknown.isFinishing());
    }

    /**
     * Builds the screen with an intent carrying one int extra and takes it through create, start
     * and resume with setup().
     */
    static <T extends Activity> T open(Class<T> screen, String extra, int value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Name and Synchronized of the customer's Upd_Customers row, "" when there is none. */
    String updRow(int idCustomer) {
        try (Cursor c = dao.getReadableDatabase().rawQuery("SELECT Name, Synchronized FROM Upd_Customers WHERE id_Customer = ?",
                new String[]{String.valueOf(idCustomer)})) {
            // Returns for example "Juan Carlos N"; moveToFirst is false when there is no row. The
            // try-with-resources block closes the cursor on both paths.
            return c.moveToFirst() ? c.getString(0) + " " + c.getString(1) : "";
        }
    }
}
