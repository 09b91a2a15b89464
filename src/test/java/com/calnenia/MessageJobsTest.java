/*
 * Robolectric tests for the messages tab. Opening the tab confirms the route's messages to the
 * server and marks the local copies "Y". The list shows each message's sender and its body without
 * markup, and a later fetch adds neither rows nor a notification. The second test queues the tab's
 * background tasks instead of running them. It then opens and closes the route through the
 * RouteStatus preference around pause, resume and recreate, to check the list and that no dialog
 * is left showing.
 */
package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnenia.persistence.PrefManager;
import com.calnenia.web.Webservices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Job 19: the messages tab shows the route's messages, confirms them to the server, and each arrives once. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends JobTest {

    @Test
    public void showsConfirmsAndReceivesEachMessageOnce() throws Exception {
        Device.openRoute();
        Context app = RuntimeEnvironment.getApplication();
        // Nothing is confirmed before the tab opens, so the confirmation checked next comes from
        // the tab.
        assertTrue(server.messages.stream().noneMatch(m -> m.confirmed));
        TabMessagesActivity tab = Device.tab(Device.main(), TabMessagesActivity.class);
        Device.until(() -> server.messages.stream().allMatch(m -> m.confirmed));
        // The server side and the local rows are each waited on, since they are updated at
        // different points.
        Device.until(() -> dao.getQuickMessages().stream().allMatch(m -> m.getConfirmed().equals("Y")));

        ListView list = tab.findViewById(R.id.messagesLV);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        for (int i = 0; i < 2; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(server.messages.get(i).from, ((TextView) row.findViewById(R.id.messageSenderTV)).getText().toString());
            // The body shows without tags: removing every "<...>" turns "<b>Hola</b>" into "Hola".
            assertEquals(server.messages.get(i).text.replaceAll("<[^>]+>", ""),
                    ((TextView) row.findViewById(R.id.messageBodyTV)).getText().toString());
        }

        // A later fetch (job 24) brings nothing new: no notification, no extra row.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing notifications first means the count afterwards reflects only this fetch.
        nm.cancelAll();
        new Webservices(app).getMessages();
        assertEquals(0, shadowOf(nm).size());
        assertEquals(2, dao.getQuickMessages().size());
    }

    @Test
    public void tabOpenedWhileTheRouteIsClosedWorksOnceItOpensAndLeavesNoDialog() throws Exception {
        MainActivity main = Device.openMain();
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks are queued in tasks rather than run, so the tab's confirmation stays pending
        // until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        PrefManager.setPrefString("RouteStatus", "no", main);
        ActivityController<TabMessagesActivity> controller = Device.tabController(main, TabMessagesActivity.class);
        controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));

        // The route opens; the tab is left and comes back while its confirmation runs.
        PrefManager.setPrefString("RouteStatus", "yes", main);
        // Pause then resume, now with the route open, makes the tab show its list.
        controller.pause().resume();
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(2, ((ListView) controller.get().findViewById(R.id.messagesLV)).getAdapter().getCount());

        // Closed again, the tab is turned: the screen left behind keeps no dialog, the new one lists the messages.
        PrefManager.setPrefString("RouteStatus", "no", main);
        // recreate destroys this instance and builds a new one, as a screen turn does.
        controller.recreate();
        assertFalse(first.isShowing() || ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ((ListView) controller.get().findViewById(R.id.messagesLV)).getAdapter().getCount());

        // Runs the first queued task, the confirmation, on a real thread; idling then delivers its
        // result on the main looper.
        Thread worker = new Thread(tasks.get(0));
        worker.start();
        worker.join();
        Device.idle();
        assertTrue(server.messages.stream().allMatch(m -> m.confirmed));
    }
}
