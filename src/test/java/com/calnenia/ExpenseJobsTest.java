/*
 * Robolectric tests for the expense, income and withdrawal screen. They check that records are
 * saved, that the minimum-amount and daily-limit gates refuse records, and how an authorization
 * key is requested from the server and used. They also check which picture a new record keeps and
 * how the upload behaves when the server refuses it. save fills and submits the form as a user
 * would, and refused checks the latest alert message and the local row count. The route is opened
 * before each test so the screen has the route's settings.
 */
package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.calnenia.classes.ExecStopDialogGenerator;
import com.calnenia.model.dtExpensesIncomes;
import com.calnenia.web.Webservices;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.CompanyServer;

/** Job 20: expenses, incomes and withdrawals, their amount and key gates, and their upload (SetRoute_v4 action 3). */
@RunWith(RobolectricTestRunner.class)
public class ExpenseJobsTest extends JobTest {

    @Before
    public void openRoute() throws Exception {
        Device.openRoute();
    }

    @Test
    public void recordsAnExpenseAnIncomeAndAWithdrawalWithItsKey() throws Exception {
        MainActivity main = Device.main();
        // Menu item 2 makes MainActivity start the screen; building it from the recorded intent
        // gives it exactly the extras MainActivity sends.
        main.onOptionsItemSelected(new RoboMenuItem(2));
        ExpensesIncoActivity screen = Robolectric.buildActivity(ExpensesIncoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // 0.5 is below the accepted amount, so the required-value message shows and no row exists
        // yet.
        save(screen, R.id.optionExpInc1, 0, "0.5", "");
        refused(screen, R.string.required_value_error, 0);
        // The first expense (120) and an income (500) are saved, giving two rows.
        save(screen, R.id.optionExpInc1, 0, "120", "");
        save(screen, R.id.optionExpInc2, 0, "500", "");
        // Over the daily expense limit (120 + 200 >= 300) with a wrong key, then a withdrawal over its limit without one.
        save(screen, R.id.optionExpInc1, 1, "200", "1111");
        // The refused expense adds no row, so the count stays at 2.
        refused(screen, R.string.expeninco_pass_daylimit, 2);
        save(screen, R.id.optionExpInc3, 0, "2500", "");
        // The withdrawal is refused without a key and also adds no row.
        refused(screen, R.string.expeninco_pass_daylimit, 2);

        // The key asked for automatically arrives in the key field; saving again uses it.
        EditText key = screen.findViewById(R.id.edKeyAuthExpInc);
        // The screen asks the server for a key in the background, and the field fills only when
        // the answer arrives.
        Device.until(() -> key.getText().length() > 0);
        CompanyServer.KeyRequest request = server.keyRequests.values().iterator().next();
        // The recorded request carries the withdrawal's type and amount.
        assertEquals("W 2500", request.type + " " + request.value);
        screen.findViewById(R.id.btnSaveExpInc).performClick();

        CompanyServer.Cash cash = server.routes.get(Device.ROUTE).cash;
        // Waits until the server holds all three records and no local record is still pending
        // upload.
        Device.until(() -> cash.expenses.size() == 3 && dao.GetMissingExpensesInc().isEmpty());
        List<String> got = new ArrayList<>();
        for (JSONObject e : cash.expenses.values()) {
            got.add(e.getString("typeOfTran") + " " + e.getString("description") + " " + e.getInt("amount"));
        }
        assertEquals(List.of("E Comida 120", "I Aporte de caja 500", "W Retiro 2500"), got);
        // An expense and a withdrawal subtract from the route's cash and an income adds to it:
        // initial - 120 + 500 - 2500.
        assertEquals(cash.initial - 120 + 500 - 2500, server.balance(cash).doubleValue(), 0.001);
        // The server marks the key it issued as used once the withdrawal arrives with it.
        assertEquals("used", server.routes.get(Device.ROUTE).keys.get(request.key));
        ListView list = screen.findViewById(R.id.lvExpenses);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(0)).endsWith(", -$120")); // amounts in whole units
    }

    /** Issue 18: a key asked for again replaces the earlier request; closing the screen before the server answers crashes nothing. */
    @Test
    public void aKeyAskedForAgainReplacesTheEarlierRequestAndClosingCrashesNothing() throws Exception {
        // Collects uncaught exceptions from background threads instead of letting them end the
        // run, for the check at the end.
        crashes();
        // The controller is kept so the screen can be paused, stopped and destroyed while a
        // request is pending.
        ActivityController<ExpensesIncoActivity> controller = Robolectric.buildActivity(ExpensesIncoActivity.class).setup();
        ExpensesIncoActivity screen = controller.get();
        // The server answers only after the user's presses (it works under its own lock).
        synchronized (server) {
            // Two requests for the same withdrawal, both sent while the server is held back.
            save(screen, R.id.optionExpInc3, 0, "2500", "");
            save(screen, R.id.optionExpInc3, 0, "2500", "");
        }
        EditText key = screen.findViewById(R.id.edKeyAuthExpInc);
        Device.until(() -> key.getText().length() > 0);
        // The pause lets any late answer land before the requests with a key are counted.
        Thread.sleep(500);
        // Only one recorded request still holds a key, so the second request replaced the first
        // instead of adding a second live key.
        assertEquals(1, server.keyRequests.values().stream().filter(k -> k.key != null).count());
        synchronized (server) {
            save(screen, R.id.optionExpInc3, 0, "2500", "");
            // The screen is destroyed before the server can answer, so the answer reaches a
            // destroyed screen.
            controller.pause().stop().destroy();
        }
        // The server has recorded the third request, and the pause gives its answer time to reach
        // the app before the crash list is checked.
        Device.until(() -> server.keyRequests.size() == 3);
        Thread.sleep(500);
        assertEquals(List.of(), crashes);
    }

    /** Issue 18: a new expense keeps no picture of the record shown before; a picked picture's path is read in any case, or its absence told. */
    @Test
    public void aNewExpenseTakesOnlyItsOwnPicture() throws Exception {
        // A stored expense with a picture path; clicking row 0 shows that record in the form.
        dao.updateExpensesIncomesRoute(new dtExpensesIncomes(0, 1, "Gasolina", new Date(), 40, "", "E", "N", "", "Y", "Y", "/sdcard/DCIM/fuel.jpg"));
        ExpensesIncoActivity screen = Robolectric.buildActivity(ExpensesIncoActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lvExpenses);
        list.performItemClick(null, 0, 0);
        // Add new then save must store HasPic "N" and an empty path, not the picture of the record
        // shown before.
        save(screen, R.id.optionExpInc1, 0, "50", "");
        assertEquals("N|", q("SELECT HasPic||'|'||PathPic FROM Route_Expenses_Incomes WHERE Amount=50"));

        // Turns on the picture prompt for expenses.
        dao.getWritableDatabase().execSQL("UPDATE Config SET imageExpense='Y'");
        // The prompt would block for a user's answer; this one always answers 2, the gallery
        // choice.
        screen.dialogGenerator = new ExecStopDialogGenerator(screen) {
            @Override
            public int dialogYesNoNeutralWithExecutionStop(String title, String message) {
                return 2; // from the gallery
            }
        };
        // Registers the test's media provider under the MediaStore authority, so the returned
        // gallery Uri resolves to Media.path.
        Robolectric.setupContentProvider(PhotoJobsTest.Media.class, MediaStore.AUTHORITY);
        // The first pick resolves to no path and the second to a real one.
        for (String picked : new String[] {null, "/sdcard/DCIM/TICKET.JPG"}) {
            PhotoJobsTest.Media.path = picked;
            save(screen, R.id.optionExpInc1, 0, "60", "");
            // Delivers the gallery result to the activity for the request it started.
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        }
        // The result holds only the second record's values; the pick with no path leaves no entry.
        assertEquals("Y|/sdcard/DCIM/TICKET.JPG", q("SELECT group_concat(HasPic||'|'||PathPic) FROM Route_Expenses_Incomes WHERE Amount=60"));
    }

    /** Issue 7 item 8: an error or another count from the server stops the upload until the next sync. */
    @Test
    public void aRefusedUploadStopsUntilTheNextSync() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 2; i++) {
            // Two pending expenses, 40 and 41, with Synchronized "N".
            dao.updateExpensesIncomesRoute(new dtExpensesIncomes(0, 1, "Gasolina", new Date(), 40 + i, "", "E", "N", "", "N", "", ""));
        }
        // An error text, then a count that differs from the two records sent, then null as the
        // server's normal answer.
        for (String answer : new String[] {"E: rejected", "1", null}) {
            server.expensesAnswer = answer;
            // Each upload runs on its own thread with a 60-second join, so an upload that never
            // ends fails the assertion instead of hanging the test.
            Thread sync = new Thread(() -> new Webservices(app).sendtoServer());
            sync.start();
            sync.join(60000);
            assertFalse("still uploading after " + answer, sync.isAlive());
            // After either refused answer both records stay pending; after the normal answer none
            // do.
            assertEquals(answer, answer == null ? 0 : 2, dao.GetMissingExpensesInc().size());
        }
        // The server ends up holding both expenses.
        assertEquals(2, server.routes.get(Device.ROUTE).cash.expenses.size());
    }

    /**
     * Add new clears the form, then the type button, spinner item, amount and key are set before
     * saving.
     */
    private static void save(ExpensesIncoActivity screen, int type, int item, String amount, String key) {
        screen.findViewById(R.id.btnAddNew).performClick();
        screen.findViewById(type).performClick();
        ((Spinner) screen.findViewById(R.id.spOptionExpInc)).setSelection(item);
        ((EditText) screen.findViewById(R.id.edAmountExpInc)).setText(amount);
        ((EditText) screen.findViewById(R.id.edKeyAuthExpInc)).setText(key);
        screen.findViewById(R.id.btnSaveExpInc).performClick();
    }

    /**
     * Checks the latest alert's message and that the row count has not grown past rows.
     */
    private void refused(ExpensesIncoActivity screen, int message, int rows) {
        assertEquals(screen.getString(message), message());
        assertEquals(rows, dao.getExpensesIncomesRoute().length);
    }
}
