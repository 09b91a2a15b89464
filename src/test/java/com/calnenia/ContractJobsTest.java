package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import com.calnenia.model.dtConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.CompanyServer;

/** Job 4: accept the contract the splash asks for after the password. */
@RunWith(RobolectricTestRunner.class)
public class ContractJobsTest extends JobTest {

    @Test
    public void acceptsTheServersContract() throws Exception {
        // The server also asks for the route's info update: that form follows the contract, as after the password.
        server.routes.get(Device.ROUTE).cfg.put("updateInfo", "Y");
        Device.openRoute();
        assertEquals("N", dao.getConfig().getContract());
        // The password prompt is the host limit: the test starts on the screen the splash opens after it.
        ContractActivity contract = Robolectric.buildActivity(ContractActivity.class).setup().get();
        TextView text = ReflectionHelpers.getField(contract, "tvContract");
        Button accept = ReflectionHelpers.getField(contract, "btnAccept");
        Device.until(accept::isEnabled);
        assertTrue(text.getText().toString().startsWith("Terms of use"));

        CompanyServer.Route route = server.routes.get(Device.ROUTE);
        route.password = "0000";
        accept.performClick();
        Device.until(accept::isEnabled);
        assertEquals("N", dao.getConfig().getContract());
        assertNull(route.contractAccepted);
        assertNull(shadowOf(contract).getNextStartedActivity());

        route.password = Device.PASSWORD;
        accept.performClick();
        Device.until(contract::isFinishing);
        dtConfig config = dao.getConfig();
        assertEquals("Y", config.getContract());
        assertNotNull(config.getContractDate());
        assertNotNull(route.contractAccepted);
        assertEquals(UpdateFormActivity.class.getName(), shadowOf(contract).getNextStartedActivity().getComponent().getClassName());
    }
}
