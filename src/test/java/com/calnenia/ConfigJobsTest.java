/*
 * Tests the configuration screen, the route display options and the seller data form. Each is
 * opened from MainActivity's menu through SyncJobsTest.fromMenu, with index 3 for config, 4 for
 * route display and 0 for sync. Checks go to the local config and tables through dao and rows, and
 * to the fake server's route record.
 */
package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calnenia.model.dtConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import server.CompanyServer;

/** Jobs 27 and 29: the configuration and route display screens, the reset code, the seller's data. */
@RunWith(RobolectricTestRunner.class)
public class ConfigJobsTest extends JobTest {

    Context app = RuntimeEnvironment.getApplication();

    @Test
    public void configScreenShowsTheRouteChoosesTheBarcodeAndResetsOnlyWithTheCode() throws Exception {
        MainActivity main = Device.openMain();
        ConfigActivity config = SyncJobsTest.fromMenu(main, 3, ConfigActivity.class);
        assertEquals(dao.getConfig().getUser(), text(config, R.id.edUser));
        // The route field shows route 12, and the server field shows the route's sales and expense
        // limits.
        assertEquals("12", text(config, R.id.edRoute));
        assertEquals("Ventas lim: 5000.0, Gastos Lim: 300.0", text(config, R.id.edServer));
        // The two barcode options set CodBar to 1 and 2.
        config.optioncfg1.performClick();
        assertEquals(1, config.CodBar);
        config.optioncfg2.performClick();
        assertEquals(2, config.CodBar);

        config.edCfgPassw.setText("13579");
        // A wrong code shows the error, clears the field and leaves the day's six rows in place.
        config.btnReset.performClick();
        assertEquals("Clave errada !", SyncJobsTest.latestMessage());
        assertEquals("", text(config, R.id.edCfgPassw));
        assertEquals(6, rows("Route_Details"));

        config.edCfgPassw.setText("24680");
        // The right code resets route and cash to 0, closes the route, empties Route_Details and
        // refreshes the route field.
        config.btnReset.performClick();
        assertEquals("Reiniciado la Base de datos", SyncJobsTest.latestMessage());
        dtConfig reset = dao.getConfig();
        assertEquals(0, reset.getRoute());
        assertEquals(0, reset.get_id_Cash());
        assertFalse(reset.isOpen());
        assertEquals(0, rows("Route_Details"));
        assertEquals("0", text(config, R.id.edRoute));
    }

    @Test
    public void routeDisplayOptionsAreSaved() throws Exception {
        MainActivity main = Device.openMain();
        RouteConfigurationActivity screen = SyncJobsTest.fromMenu(main, 4, RouteConfigurationActivity.class);
        CheckBox verified = screen.findViewById(R.id.cbShowVerify);
        CheckBox all = screen.findViewById(R.id.cbShowAllCustomers);
        // Both options start off, stored as "N" each.
        assertFalse(verified.isChecked() || all.isChecked());
        assertEquals("NN", dao.getConfig().get_insViewVerified() + dao.getConfig().getShowAllCustomers());
        // Each click is saved at once: the config reads "YY", then "YN" after all customers is
        // unchecked.
        verified.performClick();
        all.performClick();
        assertEquals("YY", dao.getConfig().get_insViewVerified() + dao.getConfig().getShowAllCustomers());
        all.performClick();
        assertEquals("YN", dao.getConfig().get_insViewVerified() + dao.getConfig().getShowAllCustomers());
    }

    @Test
    public void sellerDataIsSentOnlyWithTheRequiredFields() throws Exception {
        MainActivity main = Device.openMain();
        SynchronizeActivity sync = SyncJobsTest.fromMenu(main, 0, SynchronizeActivity.class);
        sync.findViewById(R.id.btnUpdateSellerData).performClick();
        SellerUpdateActivity seller = Robolectric.buildActivity(SellerUpdateActivity.class, shadowOf(sync).getNextStartedActivity()).setup().get();
        CompanyServer.Route route = server.routes.get(Device.ROUTE);
        seller.name.setText("Luis");
        // With only the name filled, the message lists each missing required field on its own
        // line. The name is not among them, and nothing is stored locally or on the server.
        seller.updateSellerInfoBtn.performClick();
        List<String> missing = Arrays.asList(SyncJobsTest.latestMessage().split("\n"));
        assertTrue(missing.containsAll(Arrays.asList("Documento tributario", app.getString(R.string.last_name), app.getString(R.string.phone_number))));
        assertFalse(missing.contains(app.getString(R.string.name)));
        assertNull(seller.seller);
        assertNull(route.seller);

        // The values follow the order of the fields below, with the document first.
        String[] values = {"RALU800101", "Luis", "Ramos", "5598765432", "luis@correo.example", "Calle 1", "Toluca", "Mexico"};
        EditText[] fields = {seller.document, seller.name, seller.lastName, seller.phoneNumber, seller.email, seller.address, seller.city, seller.state};
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText(values[i]);
        }
        seller.updateSellerInfoBtn.performClick();
        // The save finishes in the background, and its result shows as a toast.
        Device.until(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.ok), ShadowToast.getTextOfLatestToast());
        String[] keys = {"name", "lastName", "phoneNumber", "email", "address", "city", "state"};
        for (int i = 0; i < keys.length; i++) {
            // values[i + 1] skips the document, which has no entry in keys.
            assertEquals(values[i + 1], route.seller.getString(keys[i]));
        }
    }
}
