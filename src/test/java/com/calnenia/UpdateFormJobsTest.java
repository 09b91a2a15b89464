package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.calnenia.model.dtConfig;
import com.calnenia.web.Webservices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.CompanyServer;

/** Job 5: confirm the unit's name when the server asks for it, with and without an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFormJobsTest extends JobTest {

    CompanyServer.Route route;

    @Before
    public void route() {
        // JUnit runs JobTest's @Before methods first, so server is already set up here.
        route = server.routes.get(Device.ROUTE);
    }

    @Test
    public void confirmsTheNameWithoutCode() throws Exception {
        UpdateFormActivity form = form("N");
        // The first click comes before any field is filled, so the form must refuse to save.
        form.findViewById(R.id.btUpdateFormSave).performClick();
        assertEquals(form.getString(R.string.updateFormErrorMissingData), ShadowToast.getTextOfLatestToast());
        saves(form);
        Device.stop(); // the server cannot be reached: the name is not taken
        // Without the server the update reports failure instead of taking the name.
        assertFalse(new Webservices(form).updateForm("Ruta Sur"));
    }

    @Test
    public void confirmsTheNameWithTheSmsCode() throws Exception {
        UpdateFormActivity form = form("Y");
        fill(form, R.id.etUpdateFormPhone, "5512340001");
        form.findViewById(R.id.btUpdateFormSave).performClick();
        assertEquals(1, server.outbox.size());
        assertEquals("5512340001", server.outbox.get(0).phone);
        assertEquals(View.VISIBLE, form.findViewById(R.id.etValidationCode).getVisibility());
        String text = server.outbox.get(0).text;
        // The SMS ends with the six-character code.
        String code = text.substring(text.length() - 6);

        fill(form, R.id.etUpdateFormNickname, "Ruta Norte");
        // The wrong code is picked so that it can never equal the real one.
        fill(form, R.id.etValidationCode, "AAAAAA".equals(code) ? "BBBBBB" : "AAAAAA");
        form.findViewById(R.id.btUpdateFormSave).performClick();
        assertEquals(form.getString(R.string.wrongValidationCode), ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the name on the server unchanged.
        assertEquals("Ruta Centro", route.nickName);

        // The lowercased code still saves, so letters in the code are compared ignoring case.
        fill(form, R.id.etValidationCode, code.toLowerCase());
        saves(form);
        // Saving with the code sends no second SMS.
        assertEquals(1, server.outbox.size());
    }

    /** Opens the route with the server's update flags, then the form the splash opens after the password. */
    UpdateFormActivity form(String validation) throws Exception {
        // The flags are set before the route opens, so its download carries them into the config.
        route.cfg.put("updateInfo", "Y").put("isOpenValidation", validation);
        Device.openRoute();
        dtConfig config = dao.getConfig();
        assertEquals("Y", config.getUpdateInfo());
        assertEquals(validation, config.getIsOpenValidation());
        // The password prompt is the host limit: the test starts on the screen the splash opens after it.
        return Robolectric.buildActivity(UpdateFormActivity.class).setup().get();
    }

    void saves(UpdateFormActivity form) throws Exception {
        fill(form, R.id.etUpdateFormNickname, "Ruta Norte");
        form.findViewById(R.id.btUpdateFormSave).performClick();
        // The save goes through the server, so the test waits until the form finishes.
        Device.until(form::isFinishing);
        assertEquals("Ruta Norte", route.nickName);
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }
}
