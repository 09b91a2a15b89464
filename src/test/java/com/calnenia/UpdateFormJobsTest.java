package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.calnenia.model.dtConfig;
import com.calnenia.persistence.DaoOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.CompanyServer;

/** Job 5: confirm the unit's name when the server asks for it, with and without an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFormJobsTest {

    CompanyServer server;
    CompanyServer.Route route;

    @Before
    public void setUp() throws Exception {
        server = Device.start();
        route = server.routes.get(Device.ROUTE);
    }

    @After
    public void tearDown() {
        Device.stop();
    }

    @Test
    public void confirmsTheNameWithoutCode() throws Exception {
        UpdateFormActivity form = form("N");
        form.findViewById(R.id.btUpdateFormSave).performClick();
        assertEquals(form.getString(R.string.updateFormErrorMissingData), ShadowToast.getTextOfLatestToast());
        saves(form);
    }

    @Test
    public void confirmsTheNameWithTheSmsCode() throws Exception {
        UpdateFormActivity form = form("Y");
        set(form, R.id.etUpdateFormPhone, "5512340001");
        form.findViewById(R.id.btUpdateFormSave).performClick();
        assertEquals(1, server.outbox.size());
        assertEquals("5512340001", server.outbox.get(0).phone);
        assertEquals(View.VISIBLE, form.findViewById(R.id.etValidationCode).getVisibility());
        String text = server.outbox.get(0).text;
        String code = text.substring(text.length() - 6);

        set(form, R.id.etUpdateFormNickname, "Ruta Norte");
        set(form, R.id.etValidationCode, "AAAAAA".equals(code) ? "BBBBBB" : "AAAAAA");
        form.findViewById(R.id.btUpdateFormSave).performClick();
        assertEquals(form.getString(R.string.wrongValidationCode), ShadowToast.getTextOfLatestToast());
        assertEquals("Ruta Centro", route.nickName);

        set(form, R.id.etValidationCode, code.toLowerCase());
        saves(form);
        assertEquals(1, server.outbox.size());
    }

    /** Opens the route with the server's update flags, then the form the splash opens after the password. */
    UpdateFormActivity form(String validation) throws Exception {
        route.cfg.put("updateInfo", "Y").put("isOpenValidation", validation);
        Device.openRoute();
        dtConfig config = new DaoOpenHelper(RuntimeEnvironment.getApplication()).getConfig();
        assertEquals("Y", config.getUpdateInfo());
        assertEquals(validation, config.getIsOpenValidation());
        // The password prompt is the host limit: the test starts on the screen the splash opens after it.
        return Robolectric.buildActivity(UpdateFormActivity.class).setup().get();
    }

    void saves(UpdateFormActivity form) throws Exception {
        set(form, R.id.etUpdateFormNickname, "Ruta Norte");
        form.findViewById(R.id.btUpdateFormSave).performClick();
        Device.until(form::isFinishing);
        assertEquals("Ruta Norte", route.nickName);
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    static void set(UpdateFormActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }
}
