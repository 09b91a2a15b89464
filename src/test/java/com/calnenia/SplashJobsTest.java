package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.calnenia.model.dtConfig;
import com.calnenia.persistence.DaoOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CompanyServer;

/** Jobs 1 and 2: register the device and download the day's route, from the splash screen's button. */
@RunWith(RobolectricTestRunner.class)
public class SplashJobsTest {

    CompanyServer server;
    DaoOpenHelper dao;

    @Before
    public void setUp() throws Exception {
        server = Device.start();
        dao = new DaoOpenHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Device.stop();
    }

    @Test
    public void registersTheDeviceThenDownloadsTheRoute() throws Exception {
        SplashScreen01 splash = Device.splash();
        Device.press(splash);
        Device.idle();
        dtConfig config = dao.getConfig();
        assertEquals(Device.ROUTE, config.getRoute());
        assertEquals(Device.PASSWORD, config.get_Password());
        assertFalse(config.isOpen());
        assertEquals(splash.getString(R.string.consult), ((Button) splash.findViewById(R.id.btnAction)).getText().toString());

        Device.press(splash);
        config = dao.getConfig();
        assertTrue(config.isOpen());
        assertEquals(server.routes.get(Device.ROUTE).cash.id, config.get_id_Cash());
        assertEquals(5, dao.countClients(false));
    }
}
