package com.calnenia.maps;

import android.os.Bundle;

import com.calnenia.GenericActivity;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.persistence.DaoOpenHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of the route's customers that have GPS data, or of one customer (extra "customer").
 */
public class MapActivity extends GenericActivity implements OnMapReadyCallback {

    List<dtRoute_Daily> customers;
    GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaoOpenHelper dao = new DaoOpenHelper(this);
        customers = dao.getAllRouteDailyGPS();
        int customer = getIntent().getIntExtra("customer", 0);
        if (customer != 0) {
            List<dtRoute_Daily> one = new ArrayList<dtRoute_Daily>();
            for (dtRoute_Daily c : customers) {
                if (c.get_id_Customer() == customer) {
                    one = dao.getRouteDailyGPSDetail(c.getDataGPS());
                    break;
                }
            }
            customers = one;
        }
        MapView mapView = new MapView(this);
        setContentView(mapView);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        for (dtRoute_Daily c : customers) {
            String[] gps = c.getDataGPS().split(",");
            try {
                LatLng position = new LatLng(Double.parseDouble(gps[0].trim()), Double.parseDouble(gps[1].trim()));
                map.addMarker(new MarkerOptions().position(position).title(c.get_NickName()));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 14));
            } catch (RuntimeException e) {
                // A GPS text that is not "lat,lng" gets no marker.
            }
        }
    }
}
