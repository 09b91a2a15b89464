package com.calnenia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.calnenia.maps.MapActivity;
import com.calnenia.model.dtRoute_Daily;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Job 18: the map of the route's customers with GPS data, and of one customer. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest extends JobTest {

    @Test
    public void marksTheCustomersWithGpsData() throws Exception {
        Device.openRoute();
        // GPS as a payment with UseGPS records it (Mary, Rosita); the others have none.
        for (dtRoute_Daily row : dao.getAllRoute_Daily()) {
            if (row.get_id_Customer() == 101 || row.get_id_Customer() == 103) {
                row.setDataGPS(row.get_id_Customer() == 101 ? "19.4336,-99.1386" : "20.6752,-103.3720");
                dao.updateClient(row);
            }
        }
        // Route menu 11/12 open the map after a password prompt the host cannot answer (design.md), so the map starts here.
        assertEquals(List.of("Mary 19.4336", "Rosita 20.6752"), markers(0));
        assertEquals(List.of("Rosita 20.6752"), markers(103));
        assertEquals(List.of(), markers(102));
    }

    private static List<String> markers(int customer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class);
        if (customer != 0) {
            intent.putExtra("customer", customer);
        }
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        List<String> found = new ArrayList<>();
        for (Marker m : ((GoogleMap) ReflectionHelpers.getField(map, "map")).getMarkers()) {
            found.add(m.getTitle() + " " + m.getPosition().latitude);
        }
        return found;
    }
}
