/*
 * Lets the user pick a time later today for a visit to one client, confirms how long until then,
 * and schedules a one-shot broadcast to AlarmReceiver at that time. onCreate loads the client
 * whose id arrives as the long extra "_id0". The save button runs validateSelectedHour, which only
 * opens a confirmation dialog for times after now. Confirming calls programAlarm, which sets the
 * system alarm, stores the alarm time and order index on the client through DaoOpenHelper, and
 * closes the screen. The launching intent's extras bundle is reused as the receiver's extras, with
 * the client's nickname added.
 */
package com.calnenia;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.calnenia.model.dtRoute_Daily;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.tools.Misc;

import java.util.Calendar;

public class ProgramPedingActivity extends GenericActivity {

    private final static String TAG = "ProgramPedingActivity";
    private Button saveTime;
    private TimePicker timePicker;
    /**
     * Client record loaded in onCreate and later updated in programAlarm; it must be non-null by
     * the time the user confirms.
     */
    dtRoute_Daily Client = null;
    AlarmManager aMan;
    PendingIntent pIntent;
    Context context;
    /**
     * Extras of the launching intent; kept so programAlarm can forward them, plus the nickname, to
     * the receiver.
     */
    Bundle bundle;
    long _id_client;
    DaoOpenHelper dao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_pending);
        Log.d(TAG, "onCreate");

        context = this;

        dao = new DaoOpenHelper(this);
        saveTime = findViewById(R.id.btnSaveProgram);
        timePicker = findViewById(R.id.timePicker);
        // 24-hour mode keeps the picker's hour in the same 0-23 range as Calendar.HOUR_OF_DAY used
        // in the checks.
        timePicker.setIs24HourView(true);

        Calendar currentDate = Calendar.getInstance();
        // Only the hour is preset to now; the minute keeps the picker's own starting value.
        timePicker.setCurrentHour(currentDate.get(Calendar.HOUR_OF_DAY));

        bundle = getIntent().getExtras();
        // The launching intent must carry extras with the long "_id0" naming the client to
        // schedule.
        _id_client = bundle.getLong("_id0");
        Client = dao.findClientby_id(_id_client);

        saveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateSelectedHour(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            }
        });

    }

    /**
     * Metodo que valida el rango de la hora seleccionada por el usuario
     */
    public void validateSelectedHour(final int hour, final int minute) {

        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.getTime().getHours();
        int currentMinute = calendar.getTime().getMinutes();

        // Accepts only a time strictly later on the same day; an equal or earlier time is rejected
        // rather than moved to tomorrow.
        if ((hour > currentHour) || (hour == currentHour && minute > currentMinute)) {

            int rHoras = hour - currentHour;
            int rMinutos;

            // Borrows an hour when the target minute is below the current one, e.g. now 10:50 and
            // target 12:10 gives rHoras 2-1=1 and rMinutos 60-50+10=20, so "1 Horas 20 minutos".
            if (minute >= currentMinute) {
                rMinutos = minute - currentMinute;
            } else {
                rMinutos = 60 - currentMinute + minute;
                rHoras = rHoras - 1;
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle("Confirmar visita")
                    .setMessage("La visita al cliente será en " + rHoras + " Horas " + rMinutos + " minutos.")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The alarm is scheduled only after the user accepts; choosing no
                            // leaves everything unchanged.
                            programAlarm(hour, minute);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        } else {
            // A time that is not after now shows a message and schedules nothing.
            Misc.ShowMessage(getString(R.string.pending_program), getString(R.string.pending_alarm_post), this);
        }
    }

    /**
     * Metodo que programa la alarma para la hora seleccionada
     */
    public void programAlarm(int hour, int minute) {

        //Configura el Calendario en curso
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Log.i(TAG, "" + calendar.getTime());

        //Asigna la Hora y minuto al calendario
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds are zeroed so the alarm fires at the start of the chosen minute.
        calendar.set(Calendar.SECOND, 0);
        Log.i(TAG, "" + calendar.getTime());

        // Adds the client's nickname so the alarm receiver can name the client.
        bundle.putString("nickname", Client.get_NickName());

        //Alarm Manager
        Intent intent = new Intent(getBaseContext(), AlarmReceiver.class);
        intent.putExtras(bundle);

        Log.i(TAG, "currentTime " + (int) System.currentTimeMillis());
        // Using the truncated current time as request code gives each scheduled alarm its own
        // PendingIntent, so a new one does not replace an earlier alarm for another client;
        // FLAG_ONE_SHOT lets it be sent once.
        pIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        aMan = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        aMan.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);

        // Stored without zero padding, e.g. hour 9 and minute 5 become "9:5".
        Client.setAlarm(hour + ":" + minute);
        // 9999 is treated as "no order index yet", so the client gets the next index from the
        // database.
        if (Client.get_OrderIndex_New() == 9999) {
            Client.set_OrderIndex_New(dao.nextOrderIndex());
        }
        // Persists the alarm text and order index on the client record.
        dao.updateAlarmPedingPayment(Client);

        // The screen closes once the alarm is saved.
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        finish();
    }

}
