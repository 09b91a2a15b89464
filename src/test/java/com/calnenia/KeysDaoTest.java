package com.calnenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;


import com.calnenia.model.dtRoute_Daily;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;

/** Saved_Keys, the key history that finds a returning customer: what registration and the route writers keep. */
@RunWith(RobolectricTestRunner.class)
public class KeysDaoTest extends JobTest {

    @Test
    public void registrationKeepsEveryKeyTheServerSends() throws Exception {
        Device.press(Device.splash());
        String[][] keys = {{"4411", "101"}, {"4413", "103"}, {"4414", "103"}, {"4416", "106"}};
        for (String[] k : keys) {
            assertEquals(k[0], Long.parseLong(k[1]), dao.findClientHistbyKey(k[0]).get_id_Customer());
        }
    }

    @Test
    public void routeRowKeysFillTheNextEmptySlots() {
        dtRoute_Daily row = new dtRoute_Daily();
        row.set_id_Customer(201);
        row.set_NickName("Ana");
        row.set_Phone("");
        row.set_LastDPayment(new Date());
        row.setDateOfSale(new Date());
        row.set_NewKeys_id("B1,B2,B3");
        dao.addRoute_Daily(Collections.singletonList(row));
        assertEquals("B1 B2 B3", q("SELECT Keys_id1||' '||Keys_id2||' '||Keys_id3 FROM Saved_Keys WHERE id_Customer=201"));

        // A list with a row that cannot be stored (no sale date) is not stored; the next list is.
        row.setDateOfSale(null);
        assertThrows(NullPointerException.class, () -> dao.addRoute_Daily(Collections.singletonList(row)));
        row.setDateOfSale(new Date());
        row.set_id_Customer(202);
        dao.addRoute_Daily(Collections.singletonList(row));
        assertEquals("201 202", q("SELECT group_concat(id_Customer, ' ') FROM Route_Details"));
    }
}
