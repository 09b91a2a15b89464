/*
 * Drives the pending-payment alarm from MainActivity's options menu through the time-picker
 * screen, the stored alarm time, the scheduled AlarmManager entry, the receiver's notification and
 * the notification's tap intent. setUp shifts the default time zone so the local hour is near 10,
 * and tearDown restores it, so the test's hour arithmetic stays inside one day. Each of two
 * customers gets an alarm one hour apart from the other, and the first also tries an hour already
 * past.
 */
package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TimePicker;

import com.calnenia.model.dtRoute_Daily;
import com.calnenia.persistence.DaoOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.TimeZone;

/** Job 25: a pending-payment alarm programmed from MainActivity's menu, and its notification. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

    TimeZone zone;

    @Before
    public void setUp() throws Exception {
        // A zone where it is now about 10:00, so there are earlier and later hours today.
        zone = TimeZone.getDefault();
        // (34 - UTC hour) mod 24 is the offset that makes local time 10:xx. For example, at 15:xx
        // UTC, off is 19, which is turned into -5 below, so GMT-05:00 puts local time at 10:xx.
        // Offsets over 14 wrap to negatives, which keeps the offset within -9 to +14.
        long off = (34 - System.currentTimeMillis() / 3600000 % 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", off > 14 ? off - 24 : off)));
        Device.start();
    }

    @After
    public void tearDown() {
        Device.stop();
        // Restores the zone saved in setUp, so later tests see the machine's own zone.
        TimeZone.setDefault(zone);
    }

    @Test
    public void programsPendingPaymentAlarmsThatNotify() throws Exception {
        MainActivity main = Device.openMain();
        DaoOpenHelper dao = new DaoOpenHelper(main);
        AlarmManager alarms = main.getSystemService(AlarmManager.class);
        NotificationManager notices = main.getSystemService(NotificationManager.class);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String[] nicks = {"Mary", "Juancho"};
        for (int i = 0; i < nicks.length; i++) {
            dtRoute_Daily row = dao.getRouteDay(nicks[i], true, false, 0, 10).get(0);
            main.setClient(row);
            RoboMenu menu = new RoboMenu(main);
            main.onCreateOptionsMenu(menu);
            main.onPrepareOptionsMenu(menu);
            // Menu item 6 is the alarm entry, and it must be visible once a customer is set.
            assertTrue(menu.findItem(6).isVisible());
            main.onOptionsItemSelected(menu.findItem(6));
            ProgramPedingActivity screen = Robolectric.buildActivity(ProgramPedingActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            TimePicker picker = screen.findViewById(R.id.timePicker);
            picker.setMinute(0);
            if (i == 0) {
                // With the local hour near 10 this is about 8:00, already past. The screen refuses
                // it with a message and schedules nothing.
                picker.setHour(hour - 2);
                screen.findViewById(R.id.btnSaveProgram).performClick();
                assertEquals(screen.getString(R.string.pending_alarm_post), JobTest.message());
                assertNull(shadowOf(alarms).getNextScheduledAlarm());
            }
            // Two hours ahead, plus one for the second customer, so the two alarms fall at
            // distinct times, about 12:00 and 13:00.
            picker.setHour(hour + 2 + i);
            screen.findViewById(R.id.btnSaveProgram).performClick();
            ChargeJobsTest.confirm();
            // The stored time has no zero padding on the minutes, e.g. "12:0".
            assertEquals((hour + 2 + i) + ":0", dao.findClientby_id(row.get_id0()).getAlarm());
            // It closes; its teardown is the system's, not run while it is alive.
            assertTrue(screen.isFinishing());
            assertTrue(ShadowLog.getLogsForTag("ProgramPedingActivity").stream().noneMatch(l -> l.msg.equals("onDestroy")));

            // Alarms are read by index, so the i-th customer's alarm must be the i-th one
            // scheduled.
            ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(i);
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, hour + 2 + i);
            at.set(Calendar.MINUTE, 0);
            at.set(Calendar.SECOND, 0);
            // Compared in whole seconds, so leftover milliseconds in either time do not matter.
            assertEquals(at.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
            new AlarmReceiver().onReceive(main, shadowOf(alarm.operation).getSavedIntent());
            // The notification id is the route row's id0 cast to int.
            Notification notice = shadowOf(notices).getNotification((int) row.get_id0());
            assertEquals("Pago pendiente", shadowOf(notice).getContentTitle().toString());
            assertTrue(shadowOf(notice).getContentText().toString().endsWith(nicks[i]));
            // Its tap opens MainActivity on the charge tab with this customer.
            Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
            MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).create().get();
            assertEquals(nicks[i], opened.getClient().get_NickName());
            assertEquals(0, opened.getCurrentTab());
        }
    }
}
