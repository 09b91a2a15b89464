package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.calnenia.model.dtConfig;
import com.calnenia.web.Webservices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.CompanyServer;

/** Jobs 21 and 22: close the route at the end of the day; force the sync and reconcile the cash. */
@RunWith(RobolectricTestRunner.class)
public class CloseRouteJobsTest extends JobTest {

    Context app = RuntimeEnvironment.getApplication();

    CloseRouteActivity close(MainActivity main, String amount) {
        CloseRouteActivity close = SyncJobsTest.fromMenu(main, 1, CloseRouteActivity.class);
        close.edAmountClose.setText(amount);
        close.btnCloseRoute.performClick();
        return close;
    }

    @Test
    public void closesTheRouteOnlyFullySyncedAndWithTheRightBalance() throws Exception {
        MainActivity main = Device.openMain();
        CompanyServer.Cash cash = server.routes.get(Device.ROUTE).cash;
        // With nothing synced yet, closing is refused.
        close(main, "20000");
        assertEquals(app.getString(R.string.not_100_percent_sync), SyncJobsTest.latestMessage());

        // Two payments and three visits without payment cover the day's five customers.
        for (long id0 = 1; id0 <= 5; id0++) {
            // Customers 1 and 2 pay 100 and 90, and 3 to 5 are visits with 0. "N" leaves them
            // unsent for sendtoServer to upload.
            SyncJobsTest.visit(dao, id0, id0 == 1 ? 100 : id0 == 2 ? 90 : 0, "N");
        }
        new Webservices(app).sendtoServer();
        // 20100 falls short of 20190 by the 90. 20190 is 20000 plus the two payments of 100 and
        // 90.
        close(main, "20100");
        assertEquals(app.getString(R.string.invalid_value), SyncJobsTest.latestMessage());
        assertFalse(cash.closed);

        CloseRouteActivity close = close(main, "20190");
        // The "route closed" prompt blocks the host; a screen already finishing makes it return at once.
        close.finish();
        // Closing ends by zeroing the cash id in the config, so the test waits for that before
        // checking.
        Device.until(() -> dao.getConfig().get_id_Cash() == 0);
        assertTrue(cash.closed);
        assertEquals(20190, cash.closedBalance, 0);
        new Webservices(app).closeRouteCash(20190); // its request is logged without the password
        String logged = ShadowLog.getLogsForTag("closeRouteCash").toString();
        assertTrue(logged, logged.contains("<id_Cash") && !logged.contains("Password"));
        dtConfig config = dao.getConfig();
        assertFalse(config.isOpen());
        assertEquals(0, rows("Route_Details"));
        // Result code 1, handed back to the main screen, makes it finish.
        assertEquals(1, shadowOf(close).getResultCode());
        shadowOf(main).receiveResult(new Intent(main, CloseRouteActivity.class), shadowOf(close).getResultCode(), null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void forcedSyncResendsWhatTheServerLacks() throws Exception {
        MainActivity main = Device.openMain();
        // The first payment was marked sent, but its upload never reached the server.
        SyncJobsTest.visit(dao, 1, 100, "Y");
        SyncJobsTest.visit(dao, 2, 90, "N");
        CloseRouteActivity close = SyncJobsTest.fromMenu(main, 1, CloseRouteActivity.class);
        close.btnSyncForce.performClick();
        // The progress dialog closing marks the end of the forced sync.
        Device.until(() -> !close.dialog.isShowing());
        CompanyServer.Cash cash = server.routes.get(Device.ROUTE).cash;
        assertEquals(100, cash.visits.get("101,9001").getDouble("TAmountpaid"), 0);
        assertEquals(90, cash.visits.get("102,9002").getDouble("TAmountpaid"), 0);
        assertTrue(dao.getCashToForce(new Webservices(app).getCashServer()));
    }
}
