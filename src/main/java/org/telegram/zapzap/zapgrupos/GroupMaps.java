/*
 * Centres a map on a place passed as text extras and marks the groups around it. onCreate asks the
 * map fragment for its map asynchronously; onMapReady marks the place, moves the camera, installs
 * the marker click listener and then fetches the nearby groups. Each reply row becomes a blue
 * marker whose id is stored in grupos against the group's id, and a click on a stored marker opens
 * that group's detail screen.
 */
package org.telegram.zapzap.zapgrupos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.R;
import org.telegram.zapzap.Variaveis;

/**
 * A place on the map (extras s_lat, s_lng, from the nearby-places ad) with the groups around it; a group's
 * marker opens its detail.
 */
public class GroupMaps extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Marker id to group id (id_app text); the place's own marker is never stored, so lookups for
     * it return null.
     */
    private final HashMap<String, String> grupos = new HashMap<>();
    /**
     * Set in onMapReady before the request goes out, so the reply handler can add markers to it.
     */
    private GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_location_demo);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        String lat = getIntent().getStringExtra("s_lat"), lng = getIntent().getStringExtra("s_lng");
        // Both extras are text; parseDouble throws if either is missing or not a number, before
        // any marker is placed.
        LatLng local = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        map.addMarker(new MarkerOptions().position(local));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(local, 15));
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only group markers are in the map; the place's marker gives null.
                String id = grupos.get(marker.getId());
                if (id != null) {
                    // The id_app text must parse as an int to become the chat_id extra.
                    startActivity(new Intent(GroupMaps.this, DescZapGrupos.class).putExtra("chat_id", Integer.parseInt(id)));
                }
                // True consumes the click on a group marker; false lets the map run its default
                // marker behaviour for the place's marker.
                return id != null;
            }
        });
        AsyncHttpClient client = new AsyncHttpClient();
        client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
        // The same text coordinates as received are sent, unparsed, in the query.
        client.get(this, "https://" + Variaveis.LOAD_BALANCE_WEB_LOAD + "/zapmapa_novo.php?lat=" + lat + "&lng=" + lng,
                new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONArray checkins = new JSONObject(new String(responseBody, "UTF-8")).getJSONArray("checkins");
                    for (int i = 0; i < checkins.length(); i++) {
                        JSONObject o = checkins.getJSONObject(i);
                        // The marker is added first because its id is only known once the map has
                        // created it.
                        Marker marker = map.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(o.getString("lat")), Double.parseDouble(o.getString("lng"))))
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
                        grupos.put(marker.getId(), o.getString("id_app"));
                    }
                } catch (Exception e) {
                    // A bad row ends the loop; markers added before it stay on the map.
                    FileLog.e("GroupMaps", e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                FileLog.e("GroupMaps", error.toString());
            }
        });
    }
}
