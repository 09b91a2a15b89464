/*
 * Tests MainActivity's charge tab: payments, the authorization-key rule for amounts over the fee
 * limit, visits without payment, and adding new customer keys. chargeTab picks the customer's
 * first route row and switches MainActivity to tab 0 with an action code, then returns the tab's
 * controller. The tests use 0 for a payment, 1 for new keys and 2 for a visit. confirm presses the
 * positive button of the latest dialog and lets pending work run. Results are checked in the local
 * tables through q, and on the fake server's loans and key requests.
 */
package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.calnenia.web.Webservices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Jobs 8, 9 and 10 on the charge tab: collect payments (with an authorization key), visits without payment, new keys. */
@RunWith(RobolectricTestRunner.class)
public class ChargeJobsTest extends JobTest {

    /** The charge tab with a route customer handed over as the route tab's menu does. */
    tabChargemoneyActivity charge(MainActivity main, String nick, int action) {
        return chargeTab(main, nick, action).get();
    }

    ActivityController<tabChargemoneyActivity> chargeTab(MainActivity main, String nick, int action) {
        // Uses the same lookup as the route tab and takes the first row, so the nick must match at
        // least one row.
        main.setClient(dao.getRouteDay(nick, true, false, 0, 10).get(0));
        main.switchTab(0, action);
        return Device.tabController(main, tabChargemoneyActivity.class);
    }

    static AlertDialog confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation starts before the caller checks its effects.
        Device.idle();
        return dialog;
    }

    @Test
    public void collectsPaymentsOverMaxFeesOnlyWithAKeyAndUploadsThemOnce() throws Exception {
        MainActivity main = Device.openMain();
        double before1 = server.loans.get(9001L).paid(), before2 = server.loans.get(9002L).paid();

        tabChargemoneyActivity tab = charge(main, "Mary", 0);
        tab.findViewById(R.id.btnSave).performClick();
        assertTrue(message().contains(q("SELECT TransactionID FROM Route_Details WHERE id_Customer=101")));
        // With the default amount, Mary's payment is number 1 for 100, and the message carries its
        // transaction id.
        assertEquals("Y 1 100", q("SELECT Checked||' '||Payment_number||' '||TAmount_paid FROM Route_Details WHERE id_Customer=101"));
        // After a save, MainActivity moves to tab 2.
        assertEquals(2, main.getCurrentTab());

        // 400 is more than maxFees (3) installments of 90: refused without a key.
        tab = charge(main, "Juancho", 0);
        tab.findViewById(R.id.option2).performClick();
        ((EditText) tab.findViewById(R.id.edValue)).setText("400");
        tab.findViewById(R.id.btnSave).performClick();
        assertEquals(tab.getString(R.string.key_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("N", q("SELECT Checked FROM Route_Details WHERE id_Customer=102"));
        // The automatic key comes from the server; the amount then needs the user's confirmation.
        EditText key = tab.findViewById(R.id.edKeyAuthPay);
        // Waits for the server's automatic key to reach the field. The next Save needs the
        // confirmation dialog because 400 differs from the fee.
        Device.until(() -> key.length() > 0);
        tab.findViewById(R.id.btnSave).performClick();
        assertTrue(shadowOf(confirm()).getMessage().toString().contains(tab.getString(R.string.different_from_fee)));
        assertEquals("Y 5 400", q("SELECT Checked||' '||Payment_number||' '||TAmount_paid FROM Route_Details WHERE id_Customer=102"));
        // The only key request so far supplies the key that KeysAuth must record against cash 1001
        // with the amount 400.
        String used = server.keyRequests.values().iterator().next().key;
        assertEquals("1001 400 P", q("SELECT id_Cash||' '||Value_Auth||' '||Sale_Expense FROM KeysAuth WHERE Key=?", used));
        // Both payments are logged under action 0, in save order.
        assertEquals("100,400", q("SELECT group_concat(amount) FROM Action_Log WHERE action=0"));

        // A typed key with an amount under 1 (no whole part): Save returns and asks to confirm the amount.
        tab = charge(main, "Rosita", 0);
        tab.findViewById(R.id.option2).performClick();
        fill(tab, R.id.edValue, "0.5", R.id.edKeyAuthPay, "1234");
        tab.findViewById(R.id.btnSave).performClick();
        assertTrue(message().contains(tab.getString(R.string.different_from_fee)));

        // Syncs, then sends what the server lacks. Each loan's paid total grows by exactly its
        // payment, so nothing is counted twice.
        Device.sync(main);
        new Webservices(main).sendRouteMissing(dao.GetRoutetoForce());
        assertEquals(before1 + 100, server.loans.get(9001L).paid(), 0.001);
        assertEquals(before2 + 400, server.loans.get(9002L).paid(), 0.001);
    }

    /** Issue 18: a key asked for again replaces the earlier request; leaving the tab before the server answers crashes nothing. */
    @Test
    public void aKeyAskedForAgainReplacesTheEarlierRequestAndLeavingCrashesNothing() throws Exception {
        crashes();
        MainActivity main = Device.openMain();
        ActivityController<tabChargemoneyActivity> controller = chargeTab(main, "Juancho", 0);
        tabChargemoneyActivity tab = controller.get();
        tab.findViewById(R.id.option2).performClick();
        EditText key = tab.findViewById(R.id.edKeyAuthPay);
        // The server answers only after the user's presses (it works under its own lock).
        synchronized (server) {
            // Two presses while the server is held produce two key requests, and only one of them
            // may end with a key.
            for (int i = 0; i < 2; i++) {
                ((EditText) tab.findViewById(R.id.edValue)).setText("400");
                tab.findViewById(R.id.btnSave).performClick();
            }
        }
        Device.until(() -> key.length() > 0);
        // Gives any late answer time to arrive before counting.
        Thread.sleep(500);
        assertEquals(1, server.keyRequests.values().stream().filter(k -> k.key != null).count());
        // Clearing the key makes the next Save ask for a new one.
        key.setText("");
        synchronized (server) {
            tab.findViewById(R.id.btnSave).performClick();
            // The tab is paused while the third request is still unanswered, so the answer arrives
            // at a paused tab.
            controller.pause();
        }
        // Waits for the third request, then gives its answer time to be handled.
        Device.until(() -> server.keyRequests.size() == 3);
        Thread.sleep(500);
        // No crash may be recorded since crashes() began collecting at the start.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void recordsVisitsWithoutPayment() throws Exception {
        MainActivity main = Device.openMain();
        String[] reasons = main.getResources().getStringArray(R.array.reasons_array);
        // Each entry is the nick, the reason's index in the spinner, and the free text.
        String[][] visits = {{"Rosita", "1", "vuelve a las 5"}, {"Peter", "3", ""}};
        for (String[] v : visits) {
            tabChargemoneyActivity tab = charge(main, v[0], 2);
            ((Spinner) tab.findViewById(R.id.lstReasons)).setSelection(Integer.parseInt(v[1]));
            ((EditText) tab.findViewById(R.id.tfReason)).setText(v[2]);
            tab.findViewById(R.id.btnSave).performClick();
            confirm();
            // Comments join the spinner reason and the text with " / ". For Peter, that is the
            // reason at index 3 followed by " / " and nothing else. The amount is 0 and the row is
            // checked.
            assertEquals(reasons[Integer.parseInt(v[1])] + " / " + v[2] + "|0|Y",
                    q("SELECT Comments||'|'||TAmount_paid||'|'||Checked FROM Route_Details WHERE NickName=?", v[0]));
        }
    }

    @Test
    public void addsNewKeysToACustomerKeepingHerEarlierKey() throws Exception {
        MainActivity main = Device.openMain();
        ActivityController<tabChargemoneyActivity> controller = chargeTab(main, "Mary", 1);
        tabChargemoneyActivity tab = controller.get();
        CheckBox add = tab.findViewById(R.id.chkInsNewKey);
        // 4412 sits between two free keys, so the refusal must not stop the third scan.
        for (String scanned : new String[]{"7001", "4412", "7002"}) {
            // Unchecks the box first, so each click below checks it and starts the scanner.
            if (add.isChecked()) {
                add.performClick();
            }
            add.performClick();
            assertEquals("com.google.zxing.client.android.SCAN", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
            // The host pauses the tab while the scanner is in front; the scanner's answer comes before the resume.
            controller.pause();
            tab.onActivityResult(0, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", scanned));
            controller.resume();
        }
        // 4412 is Juancho's: refused.
        assertTrue(message().contains(tab.getString(R.string.key_already_assigned)));
        // The box label counts the accepted keys, 7001 and 7002.
        assertTrue(add.getText().toString().endsWith("(2)"));
        tab.findViewById(R.id.btnSave).performClick();
        assertEquals("7001,7002", q("SELECT NewKeys_id FROM Route_Details WHERE id_Customer=101"));
        // Customer 101 keeps its earlier key 4411 besides the two new ones.
        for (String k : new String[]{"4411", "7001", "7002"}) {
            assertEquals(k, 101, dao.findClientHistbyKey(k).get_id_Customer());
        }
        assertEquals(102, dao.findClientHistbyKey("4412").get_id_Customer());
    }
}
