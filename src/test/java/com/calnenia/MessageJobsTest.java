package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnenia.web.Webservices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 19: the messages tab shows the route's messages, confirms them to the server, and each arrives once. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends JobTest {

    @Test
    public void showsConfirmsAndReceivesEachMessageOnce() throws Exception {
        Device.openRoute();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(server.messages.stream().noneMatch(m -> m.confirmed));
        TabMessagesActivity tab = Device.tab(Device.main(), TabMessagesActivity.class);
        Device.until(() -> server.messages.stream().allMatch(m -> m.confirmed));
        Device.until(() -> dao.getQuickMessages().stream().allMatch(m -> m.getConfirmed().equals("Y")));

        ListView list = tab.findViewById(R.id.messagesLV);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        for (int i = 0; i < 2; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(server.messages.get(i).from, ((TextView) row.findViewById(R.id.messageSenderTV)).getText().toString());
            assertEquals(server.messages.get(i).text.replaceAll("<[^>]+>", ""),
                    ((TextView) row.findViewById(R.id.messageBodyTV)).getText().toString());
        }

        // A later fetch (job 24) brings nothing new: no notification, no extra row.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        new Webservices(app).getMessages();
        assertEquals(0, shadowOf(nm).size());
        assertEquals(2, dao.getQuickMessages().size());
    }
}
