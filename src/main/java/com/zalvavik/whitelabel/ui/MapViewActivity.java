/*
 * Shows a single map with a marker at a latitude and longitude passed as strings in the parameter
 * bundle. generateParameterBundle adds the coordinates to the base title bundle, and
 * unpackParamBundle refuses a bundle missing either one. Once the map fragment reports ready, a
 * posted task places the marker and zooms the camera onto it.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.gtbase.GTDetailActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapViewActivity extends GTDetailActivity {

    private static final int FRAGMENT_COUNT = 1;
    private static final int LOADING = 0;

    /**
     * Bundle keys for the coordinates, which are stored as strings and parsed only when the map is
     * drawn.
     */
    private static String LATITUDE = "latitude";
    private static String LONGITUDE = "longitude";

    private String latitude;
    private String longitude;

    @Override
    protected String getAnalyticsScreenName() {
        return getString(R.string.analytics_key_view_map);
    }

    public static Bundle generateParameterBundle(String title, String latitude, String longitude) {
        Bundle b = generateParameterBundle(title);

        // A null coordinate is left out of the bundle, which makes unpackParamBundle reject the
        // bundle later.
        if (latitude != null) b.putString(LATITUDE, latitude);
        if (longitude != null) b.putString(LONGITUDE, longitude);

        return b;
    }

    @Override
    protected boolean unpackParamBundle(Bundle b) {
        // Base fields are unpacked first; both coordinate keys must then be present, or the bundle
        // is refused.
        if (!super.unpackParamBundle(b)) return false;

        if (b == null)
            return false;

        if (b.containsKey(LATITUDE)) {
            latitude = b.getString(LATITUDE);
        } else
            return false;

        if (b.containsKey(LONGITUDE)) {
            longitude = b.getString(LONGITUDE);
        } else
            return false;

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The fragment comes from the map_view_fragment layout; getMapAsync delivers the map to
        // the callback on the main thread.
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.frgFullMapView);
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(final GoogleMap map) {


                // Posting runs the marker and camera code later on the view's UI thread, instead
                // of inside the ready callback.
                mapFragment.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        // A bundle without both coordinates was refused when unpacked; no marker.
                        if (latitude == null || longitude == null) return;
                        // Coordinates must be decimal strings; for example, "51.5" and "-0.12"
                        // place a marker at 51.5, -0.12.
                        double latitudeVal = Double.parseDouble(latitude);
                        double longitudeVal = Double.parseDouble(longitude);

                        LatLng venueLatLng = new LatLng(latitudeVal, longitudeVal);

                        map.addMarker(new MarkerOptions().position(venueLatLng));
                        // Zoom level 18 gives a close, building-level view centred on the marker.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(venueLatLng, 18.0f));
                    }
                });

            }

        });
    }

    @Override
    protected void setupFragments(FragmentManager fm) {
        setContentView(R.layout.map_view_fragment);
    }
}
