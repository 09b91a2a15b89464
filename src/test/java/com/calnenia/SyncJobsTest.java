/*
 * Covers the Synchronize screen reached from MainActivity's menu and MainActivity's background
 * upload, checking results in the in-process CompanyServer and the local database. fromMenu clicks
 * a menu item and builds the screen it started; visit turns a route client into a checked visit
 * with a given sync flag; pressAndWait clicks a button and polls until its progress dialog closes,
 * so the assertions after it see the finished work.
 */
package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;

import com.calnenia.model.dtClientFull;
import com.calnenia.model.dtConfig;
import com.calnenia.model.dtExpensesIncomes;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.persistence.DaoOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.CompanyServer;

/** Jobs 23 and 24: the Synchronize screen's buttons and MainActivity's background upload. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest extends JobTest {

    /** The screen MainActivity's options menu item opens. */
    static <T extends Activity> T fromMenu(MainActivity main, int item, Class<T> screen) {
        // The click only records the started intent; the class check fails early if the item opens
        // another screen.
        shadowOf(main).clickMenuItem(item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A visit saved on the charge tab (amount 0 = no payment), not yet uploaded. */
    static void visit(DaoOpenHelper dao, long id0, double amount, String sync) {
        dtRoute_Daily c = dao.findClientby_id(id0);
        c.set_TAmount_paid(amount);
        // Amount 0 gives a missed visit with payment number 0 and the missed-visit comment; the
        // transaction id is TX plus the id, e.g. TX1.
        c.set_Payment_number(amount > 0 ? 1 : 0);
        c.set_Comments(amount > 0 ? "" : "No estaba / ");
        c.set_Checked("Y");
        c.set_Synchronized(sync);
        c.set_TransactionID("TX" + id0);
        dao.updateClient(c);
    }

    static String latestMessage() {
        // Fails with a cast error if the newest dialog is not an AlertDialog.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** Clicks a button that works behind a progress dialog and waits until the dialog is gone. */
    static void pressAndWait(Activity screen, int button) throws InterruptedException {
        screen.findViewById(button).performClick();
        // The dialog must be taken right after the click, before another dialog becomes the
        // latest.
        Dialog progress = ShadowDialog.getLatestDialog();
        Device.until(() -> !progress.isShowing());
    }

    @Test
    public void synchronizeButtonsRefreshTheDeviceFromTheServer() throws Exception {
        MainActivity main = Device.openMain();
        // Item 0 of the options menu opens SynchronizeActivity.
        SynchronizeActivity sync = fromMenu(main, 0, SynchronizeActivity.class);
        CompanyServer.Route route = server.routes.get(Device.ROUTE);

        // The local lists emptied first, so what the buttons load is seen.
        dao.recreateProducts();
        dao.recreateSaved_Keys();
        pressAndWait(sync, R.id.btnSyncGoods);
        // The reloaded counts are what the server serves: 3 products, then 6 saved keys.
        assertEquals(3, dao.getListProducts().size());
        pressAndWait(sync, R.id.btnSyncCustomers);
        assertEquals(6, rows("Saved_Keys"));

        // The splash's keys are still unused on the server: none are handed out; once used, five more come.
        pressAndWait(sync, R.id.btnSyncKeys);
        assertEquals(sync.getString(R.string.not_keys_available), ShadowToast.getTextOfLatestToast());
        assertEquals(5, rows("KeysAuth"));
        // Marking every issued key used on the server lets the next press fetch five more, from 5
        // rows to 10.
        route.keys.replaceAll((k, state) -> state.equals("issued") ? "used" : state);
        pressAndWait(sync, R.id.btnSyncKeys);
        assertEquals(10, rows("KeysAuth"));

        route.cfg.put("Limit_LoanValue", 7000).put("Limit_ExpenseDaily", 450);
        pressAndWait(sync, R.id.btnSyncConfig);
        assertEquals(7000, dao.getConfig().get_Limit_LoanValue(), 0);
        assertEquals(450, dao.getConfig().get_Limit_ExpenseDaily(), 0);

        // A new message for this route: after the press the device lists 3 quick messages and the
        // server marks it confirmed.
        CompanyServer.Message message = new CompanyServer.Message();
        message.id = 503;
        message.route = Device.ROUTE;
        message.from = "Oficina";
        message.date = "2024-01-01 08:00:00";
        message.text = "Pase por la oficina";
        server.messages.add(message);
        pressAndWait(sync, R.id.btnSyncMessages);
        assertEquals(3, dao.getQuickMessages().size());
        assertTrue(message.confirmed);

        // Two pending visits, one paid 100 and one missed; the server keys them as "101,9001" and
        // "102,9002".
        visit(dao, 1, 100, "N");
        visit(dao, 2, 0, "N");
        pressAndWait(sync, R.id.btnSyncApp);
        assertEquals(100, route.cash.visits.get("101,9001").getDouble("TAmountpaid"), 0);
        assertTrue(route.cash.visits.containsKey("102,9002"));

        // Dropbox can't be reached here: no backup is made, and the user is told so.
        pressAndWait(sync, R.id.btnBackup);
        assertEquals(sync.getString(R.string.error_saving), latestMessage());
    }

    @Test
    public void synchronizeScreenOpensHelpAndSellerDataAndPanicReleasesTheRoute() throws Exception {
        MainActivity main = Device.openMain();
        SynchronizeActivity sync = fromMenu(main, 0, SynchronizeActivity.class);
        sync.findViewById(R.id.btnHelp).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        sync.findViewById(R.id.btnUpdateSellerData).performClick();
        assertEquals(SellerUpdateActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());

        // Declining the warning keeps the route.
        sync.findViewById(R.id.btnPanicButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining leaves the six route rows and keeps the screen open.
        Device.idle();
        assertEquals(6, rows("Route_Details"));
        assertFalse(sync.isFinishing());

        sync.findViewById(R.id.btnPanicButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming clears the cash id, the open flag and the route rows, and finishes the screen
        // with result code 1.
        Device.idle();
        dtConfig config = dao.getConfig();
        assertEquals(0, config.get_id_Cash());
        assertFalse(config.isOpen());
        assertEquals(0, rows("Route_Details"));
        assertTrue(sync.isFinishing());
        assertEquals(1, shadowOf(sync).getResultCode());
        // The result is handed to main by hand, and main must finish on receiving it.
        shadowOf(main).receiveResult(new Intent(main, SynchronizeActivity.class), shadowOf(sync).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backgroundSyncUploadsPendingWorkOneRunAtATime() throws Exception {
        Device.openRoute();
        visit(dao, 1, 100, "N");
        visit(dao, 2, 90, "N");
        // A new client sale with id_Loan -1; updateFullClient must return above 0 for it to count
        // as saved.
        dtClientFull sale = new dtClientFull();
        sale.setName("Ana");
        sale.setSurName("Diaz");
        sale.setNickName("Anita");
        sale.setCelular("5512345678");
        sale.setId_Product(1);
        sale.setAmount(1000);
        sale.setPayment_Number(10);
        sale.setInterest_rate(20);
        sale.setId_Loan(-1);
        assertTrue(dao.updateFullClient(sale, "") > 0);
        // An expense of 50 still marked unsynced, so the background run uploads it.
        dao.updateExpensesIncomesRoute(new dtExpensesIncomes(0, 1, "Gasolina", new Date(), 50, "", "E", "N", "", "N", "N", ""));

        // Background tasks are held until the test runs them, to see how many MainActivity starts.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The progress bar shows while the first sync is queued.
        assertEquals(View.VISIBLE, main.pbSync.getVisibility());
        // A pause and resume while a run is pending must not queue another: still one task.
        controller.pause().resume();
        assertEquals(1, tasks.size());

        Thread worker = new Thread(tasks.get(0));
        worker.start();
        worker.join();
        Device.idle();
        // After the run the bar is gone, both visits, the sale with its customer and the expense
        // are on the server, and no checked row is left unsynced.
        assertEquals(View.GONE, main.pbSync.getVisibility());
        CompanyServer.Cash cash = server.routes.get(Device.ROUTE).cash;
        assertEquals(100, cash.visits.get("101,9001").getDouble("TAmountpaid"), 0);
        assertEquals(90, cash.visits.get("102,9002").getDouble("TAmountpaid"), 0);
        assertEquals(1, cash.sales.size());
        assertEquals("Anita", server.customers.get(server.loans.get(cash.sales.values().iterator().next()).customer).d.getString("NickName"));
        assertEquals(50, cash.expenses.values().iterator().next().getDouble("amount"), 0);
        assertEquals(0, DatabaseUtils.queryNumEntries(dao.getReadableDatabase(), "Route_Details", "Synchronized='N' AND Checked='Y'"));

        // Once the first run has finished, the next resume queues a new sync: two tasks.
        controller.pause().resume();
        assertEquals(2, tasks.size());
    }

    @Test
    public void serverResetSeenByTheBackgroundSyncWipesTheDevice() throws Exception {
        Device.openRoute();
        visit(dao, 1, 100, "N");
        // Issue 7 item 7 (AsyncTaskSync's own reset) isn't visible here: Webservices.isOpenRoute has already reset alike.
        server.routes.get(Device.ROUTE).order = "reset";
        // Opening MainActivity starts the background sync, which meets the reset order; route,
        // cash, password, route rows and keys are then cleared on the device, and the server
        // records the reset task for this IMEI.
        MainActivity main = Device.main();
        Device.until(() -> main.pbSync.getVisibility() == View.GONE);
        dtConfig config = dao.getConfig();
        assertEquals(0, config.getRoute());
        assertEquals(0, config.get_id_Cash());
        assertEquals("", config.get_Password());
        assertEquals(0, rows("Route_Details"));
        assertEquals(0, rows("KeysAuth"));
        assertTrue(server.tasks.contains(Device.IMEI + " 0 reset"));
    }
}
