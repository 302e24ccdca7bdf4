/*
 * Shows a map around the device's location and marks nearby users on it, fetched from a web
 * service. onCreate reads the mode flags from the intent, sends the user to Form when no gender
 * preference is stored, and asks for the map asynchronously. When the map is ready, onMapReady
 * wires the listeners. The first location fix is reverse-geocoded into city, state and country,
 * triggers a single CheckUsuarios request, and centers the camera. CheckUsuarios fills seven
 * parallel lists whose indexes line up with the markers it adds, so the marker click handler can
 * turn a marker id into a list index and open a dialog for that entry.
 */
package org.telegram.zapzap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.stephentuso.welcome.WelcomeScreenHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.zapzap.zapgrupos.DescZapGrupos;
import org.telegram.zapzap.tinder.Form;
import org.telegram.zapzap.tinder.ZapTinder2;
import org.telegram.zapzap.welcome.WelcomeMapa;

/**
 * Acts as its own map-ready callback, my-location button listener and permission-result receiver,
 * so the map, the location layer and the permission flow all report back to this activity.
 */
public class ZapMapaDescubra2 extends AppCompatActivity implements
        GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback {


    /**
     * Request code for location permission request.
     *
     * @see #onRequestPermissionsResult(int, String[], int[])
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Flag indicating whether a requested permission has been denied after returning in
     * {@link #onRequestPermissionsResult(int, String[], int[])}.
     */
    private boolean mPermissionDenied = false;

    /**
     * Stays null until onMapReady runs; the listeners and CheckUsuarios dereference it, so they
     * only work after the map is ready.
     */
    private GoogleMap mMap;

    /**
     * Radar mode comes from the "radar" extra: the first fix zooms out to level 5 instead of 16,
     * and a tap on the map opens ZapTinder2 at the tapped point.
     */
    boolean Radar;

    /**
     * Read from the "sexoNovo" preference, where the default "0" means no value has been stored
     * yet; it is also sent as a query parameter to the server.
     */
    String Sexo;

    /**
     * The device user's own marker, added first by CheckUsuarios; its id is the base from which
     * other markers' list indexes are computed.
     */
    Marker usuario;

    private float[] mRotationMatrix = new float[16];

    boolean mostraGrupos = true;

    boolean mostraUsers = true;

    boolean bussola = false;

    /**
     * City, state and country names are URL-encoded for the request query. They become "0" if
     * UTF-8 is unsupported, and keep their earlier value if geocoding throws.
     */
    String m_Cidade;

    String m_Estado;

    String m_Pais;

    /**
     * Coordinates of the first location fix, reused for the own marker, the request URL and
     * updateCamera.
     */
    double m_lat;

    double m_lng;

    /**
     * Lets the anonymous listeners build dialogs and load images with the activity as their
     * context.
     */
    final Context context = this;

    String TAG = "ZAPDESCUBRA";

    /**
     * Set before calling CheckUsuarios, so the location listener starts at most one server
     * request.
     */
    boolean carregouGrupos = false;

    boolean carregouUsuarios = false;

    /**
     * Guards the camera move, so the first fix centers the map once and later fixes never pull the
     * camera back.
     */
    boolean primeiraVez = false;

    /**
     * Guards all first-fix handling (geocoding, request, camera); location updates after the first
     * are ignored.
     */
    boolean PrimeiraVez = false;

    boolean NovaLoc = false;

    /**
     * Parallel lists: the same index in every list describes one entry, in the order its marker
     * was added after the own marker.
     */
    public List<String> id_app_grupo;
    public List<String> fone_grupo;
    public List<String> nome_grupo;
    public List<String> qtd_grupo;
    public List<String> link_grupo;
    public List<String> imagem_grupo;
    public List<String> tipo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.my_location_demo);

        Bundle extras = getIntent().getExtras();

        // Without extras the map opens in normal mode, with both groups and users shown.
        if (extras == null) {
            Radar = false;
            mostraGrupos = true;
            mostraUsers = true;
        }
        else {
            // Bundle.getBoolean returns false for a missing key, so an intent carrying extras but
            // not "grupos" or "usuarios" turns that category off.
            Radar =  extras.getBoolean("radar");
            mostraGrupos =  extras.getBoolean("grupos");
            mostraUsers =  extras.getBoolean("usuarios");
        }



        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(ru.ifsoft.network.R.drawable.ic_ab_back);

        Sexo = PreferenceManager.getDefaultSharedPreferences(this).getString("sexoNovo", "0");

        // "0" means the profile form was never completed, so Form is opened instead; finish() does
        // not return early, so the rest of onCreate still runs.
        if (Sexo.equals("0")){



            Intent socialIntent = new Intent(this, Form.class);
            startActivity(socialIntent);
            this.finish();
        }

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);

        // onMapReady is called later. The lists allocated below must exist before CheckUsuarios
        // appends to them.
        mapFragment.getMapAsync(this);


        id_app_grupo = new ArrayList<String>();
        fone_grupo = new ArrayList<>();
        fone_grupo = new ArrayList<String>();
        nome_grupo = new ArrayList<String>();
        link_grupo = new ArrayList<String>();
        qtd_grupo = new ArrayList<String>();
        imagem_grupo = new ArrayList<String>();
        tipo = new ArrayList<String>();



        // The "mapa11" flag is written before the welcome screen is forced, so the screen appears
        // only on the first visit, even if it is dismissed early.
        boolean wizardShown =  PreferenceManager.getDefaultSharedPreferences(this).getBoolean("mapa11", false);

        if (!wizardShown){
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("mapa11", true).apply();

            WelcomeScreenHelper welcomeScreen = new WelcomeScreenHelper(this, WelcomeMapa.class);
            welcomeScreen.forceShow();
        }






    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        // The action bar's up arrow just closes this screen; other items go to the default
        // handling.
        switch (item.getItemId()) {

            case android.R.id.home:

                finish();

                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }



    @Override
    public void onMapReady(GoogleMap map) {

        mMap = map;


        // Taps do nothing outside radar mode. In radar mode, the tapped coordinates and the flag
        // are handed to ZapTinder2, and this screen closes.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {


                if (Radar){
                    Intent socialIntent = new Intent(ZapMapaDescubra2.this, ZapTinder2.class);
                    socialIntent.putExtra("minhaLong", latLng.longitude);
                    socialIntent.putExtra("minhaLat", latLng.latitude);
                    socialIntent.putExtra("Radar", Radar);
                    startActivity(socialIntent);

                    ZapMapaDescubra2.this.finish();
                }

            }
        });

        // Shows the built-in my-location button, zoom controls and compass on the map.
        mMap.getUiSettings().setMyLocationButtonEnabled(true);



        mMap.getUiSettings().setZoomControlsEnabled(true);




        mMap.getUiSettings().setCompassEnabled(true);




        mMap.setOnMyLocationButtonClickListener(this);


        // May only request the permission at this point; the location layer is switched on later
        // through onRequestPermissionsResult.
        enableMyLocation();



        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener(){






            @Override
            public void onMyLocationChange(Location arg0) {

                // Only the first fix is processed; PrimeiraVez is flipped right away, so a second
                // callback skips this block.
                if (PrimeiraVez==false){

                    PrimeiraVez = true;

                    LatLng loc = new LatLng(arg0.getLatitude(),arg0.getLongitude());

                    m_lat = arg0.getLatitude();
                    m_lng = arg0.getLongitude();

                    Geocoder geoCoder = new Geocoder(
                            ZapMapaDescubra2.this, Locale.getDefault());
                    StringBuilder builder = new StringBuilder();


                    try {
                        List<Address> address = null;
                        // Asks for at most one address. An empty result throws
                        // IndexOutOfBoundsException at get(0), and a null one throws
                        // NullPointerException; both are caught below, and the location fields
                        // keep whatever was assigned before the throw.
                        address = geoCoder.getFromLocation(m_lat, m_lng,1);

                        int maxLines = address.get(0).getMaxAddressLineIndex();
                        for (int iaa=0;iaa<maxLines; iaa++) {

                            String addressStr = address.get(0).getAddressLine(iaa);
                            builder.append(addressStr);
                            builder.append(" ");



                        }

                        String fnialAdress =  builder.toString(); //This is the complete address.
                        String update = address.get(0).getLocality()+" - "+address.get(0).getAdminArea()+" - "+address.get(0).getCountryName();



                        m_Cidade =  address.get(0).getLocality();
                        m_Estado =  address.get(0).getAdminArea();
                        m_Pais =  address.get(0).getCountryName();




                        // Encoding makes the names safe inside the query string; for example "São
                        // Paulo" becomes "S%C3%A3o+Paulo". A null locality throws
                        // NullPointerException here, which the outer catch absorbs.
                        try {
                            m_Cidade = URLEncoder.encode(m_Cidade, "utf-8");
                            m_Estado = URLEncoder.encode(m_Estado, "utf-8");
                            m_Pais = URLEncoder.encode(m_Pais, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();

                            m_Cidade = "0";
                            m_Estado = "0";
                            m_Pais = "0";
                        }








                    } catch (IOException e) {
                    } catch (NullPointerException | IndexOutOfBoundsException e) { // no address for the place
                    }




                    // Runs even when geocoding failed, so the request can go out with unresolved
                    // city, state and country values.
                    if (mostraUsers==true && carregouUsuarios==false){
                        carregouUsuarios = true;
                        CheckUsuarios();
                    }




                    if (mMap != null) {

                        if (primeiraVez==false){

                            primeiraVez = true;

                            // Radar mode shows a regional view at zoom 5; normal mode shows street
                            // level at zoom 16.
                            if (Radar){

                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 5));
                            }
                            else{
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 16));
                            }




                        }


                    }


                }
            }
        });




        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker arg0) {


                FileLog.e(TAG,"Clicou: " + arg0.getId());
                // Returning false for the own marker leaves the map's default marker behavior in
                // place.
                if (arg0.equals(usuario)) {
                    return false;
                }



                // Maps marker ids have the form "m" plus a counter. The index is taken relative to
                // the own marker's id, because counting continues after mMap.clear(). Example: own
                // marker "m5" and clicked "m7" give 7 - 5 - 1 = 1, the second list entry.
                String id_app_click = arg0.getId().replace("m", "");



                // the user's own marker comes first, then one marker per entry of the lists
                final int id_app_int = Integer.parseInt(id_app_click) - Integer.parseInt(usuario.getId().replace("m", "")) - 1;

                // Entries typed "1" get the group dialog; every other type, including the "2" that
                // CheckUsuarios stores, gets the user dialog.
                if (tipo.get(id_app_int).equals("1")){


                    final Dialog dialog = new Dialog(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
                    dialog.setContentView(R.layout.janela_zap);
                    dialog.setTitle(nome_grupo.get(id_app_int));





                    TextView text = (TextView) dialog.findViewById(R.id.titulo);
                    text.setText(nome_grupo.get(id_app_int));

                    // For groups, qtd_grupo holds a member count, shown with " users" appended.
                    String membros = qtd_grupo.get(id_app_int) + " users";

                    TextView textb = (TextView) dialog.findViewById(R.id.desc);
                    textb.setText(membros);


                    ImageView image = (ImageView) dialog.findViewById(R.id.image);

                    // Only values containing "http" are loaded with Picasso; anything else falls
                    // back to the bundled placeholder icon.
                    if (imagem_grupo.get(id_app_int).contains("http")){
                        Picasso.with(context).load(imagem_grupo.get(id_app_int)).into(image);
                    }
                    else{
                        image.setImageResource(R.drawable.ic_friend_dark);
                    }


                    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    // if button is clicked, close the custom dialog
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });



                    Button dialogButtonEntrar = (Button) dialog.findViewById(R.id.dialogButtonEntrar);
                    // opens the group details screen
                    dialogButtonEntrar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The stored id must parse as an int to be passed as "chat_id"; this
                            // screen closes once the group screen is started.
                            startActivity(new Intent(ZapMapaDescubra2.this, DescZapGrupos.class)
                                    .putExtra("chat_id", Integer.parseInt(id_app_grupo.get(id_app_int))));
                            ZapMapaDescubra2.this.finish();

                        }
                    });

                    dialog.show();


                }

                else{ //Usuário


                    FileLog.e(TAG,"Clicou USUARIO: " + arg0.getId());



                    Integer.parseInt(id_app_grupo.get(id_app_int));

                    final Dialog dialog = new Dialog(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
                    dialog.setContentView(R.layout.janela_zap);
                    dialog.setTitle(nome_grupo.get(id_app_int));


                    TextView text = (TextView) dialog.findViewById(R.id.titulo);
                    text.setText(nome_grupo.get(id_app_int));

                    // For users, qtd_grupo holds the server's "status" text, not a count.
                    String membros = qtd_grupo.get(id_app_int);

                    TextView textb = (TextView) dialog.findViewById(R.id.desc);

                    // Status text of four characters or fewer is hidden instead of shown; for
                    // example "ok" (length 2) hides the line, while "hello there" is displayed.
                    if (membros.length() > 4){
                        textb.setText(membros);
                    }
                    else{
                        textb.setVisibility(View.GONE);
                    }




                    ImageView image = (ImageView) dialog.findViewById(R.id.image);

                    if (imagem_grupo.get(id_app_int).contains("http")){
                        Picasso.with(context).load(imagem_grupo.get(id_app_int)).into(image);
                    }
                    else{
                        image.setImageResource(R.drawable.ic_friend_dark);
                    }


                    Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    // if button is clicked, close the custom dialog
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });



                    Button dialogButtonEntrar = (Button) dialog.findViewById(R.id.dialogButtonEntrar);
                    // The same layout is reused; only the button label changes to the chat action.
                    dialogButtonEntrar.setText(LocaleController.getString("Z_ConversarUsuarioMenu", R.string.Z_ConversarUsuarioMenu));
                    // opens a chat with the user through the app's own link scheme
                    dialogButtonEntrar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {




                            // link_grupo holds the server's "username" field, which becomes the
                            // domain parameter of the app's own link scheme.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("zap:resolve?profile=n&domain="+link_grupo.get(id_app_int)));
                            startActivity(browserIntent);
                            ZapMapaDescubra2.this.finish();




                        }
                    });

                    dialog.show();

                }



                // Returning true consumes the click, so the map neither shows the marker's info
                // window nor moves the camera.
                return true;
            }
        });



    }


    /**
     * Enables the My Location layer if the fine location permission has been granted.
     */
    private void enableMyLocation() {
        // When the permission is missing it is requested, and the answer arrives in
        // onRequestPermissionsResult, which calls back here. Once granted, the layer is enabled
        // only if the map already exists.
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing.
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (mMap != null) {
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);

        }
    }

    @Override
    public boolean onMyLocationButtonClick() {

        if (bussola){


        }


        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for other request codes are not handled here.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
        } else {
            // Display the missing permission error dialog when the fragments resume.
            mPermissionDenied = true;
        }
    }

    /**
     * Shows two dialogs in a row: pressing OK on this one opens avisaVerde.
     */
    public void avisaAzul(){





        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle));
        builder.setTitle(LocaleController.getString("Z_AvisaAzul", R.string.Z_AvisaAzul));
        builder.setIcon(R.drawable.ic_mark_g);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {


                avisaVerde();

            }
        });


        AlertDialog alerta = builder.create();
        alerta.show();

    }

    public void avisaVerde(){




        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle));
        builder.setTitle(LocaleController.getString("Z_AvisaVerde", R.string.Z_AvisaVerde));
        builder.setIcon(R.drawable.ic_mark_u);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {






            }
        });


        AlertDialog alerta = builder.create();
        alerta.show();

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // The flag is cleared after the dialog is shown, so the error appears once per denial.
        if (mPermissionDenied) {
            // Permission was not granted, display error dialog.
            showMissingPermissionError();
            mPermissionDenied = false;
        }

        // The "azazaaaa" flag is set to true the first time this screen resumes; nothing else
        // reads it in this class.
        boolean azul =  PreferenceManager.getDefaultSharedPreferences(this).getBoolean("azazaaaa", false);

         if (!azul){
             PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("azazaaaa", true).apply();
         }




        // Any failure while tracking the screen view is swallowed, so analytics problems cannot
        // break resuming.
        try {
            ApplicationLoader.getInstance().trackScreenView(getClass().getSimpleName());
            FileLog.e("NEWTRACKER", getClass().getSimpleName());
        }
        catch (Exception ee) {

        }
    }

    /**
     * Displays a dialog with error message explaining that the location permission is missing.
     */
    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Requires mMap to be set, since the own marker is added through it even after the null check.
     * Clearing first and then adding the own marker makes it precede every server marker, which
     * the click index arithmetic relies on.
     */
    public void CheckUsuarios(){

        if (mMap!=null){
            mMap.clear();
        }


        LatLng position = new LatLng(m_lat,m_lng);
        usuario = mMap.addMarker(new MarkerOptions()
                .position(position));





        TLRPC.User user = UserConfig.getCurrentUser();



        // Puts the gender, location flag, coordinates, encoded place names and the current user's
        // id into the query string of a request to the load-balanced host.
        final String url_a = "https://" + Variaveis.LOAD_BALANCE_WEB_LOAD +"/zapmapa_novo_users2.php?sexo="+Sexo+"&novaloc="+NovaLoc+"&sexo="+Sexo+"&lat="+m_lat+"&lng="+m_lng+"&cidade="+m_Cidade+"&estado="+m_Estado+"&pais="+m_Pais+"&id="+user.id;


        FileLog.e("FULANO SYNC GERAL", url_a);


        AsyncHttpClient client = new AsyncHttpClient();
        // Sends HTTP basic authentication with the credentials held in Variaveis.
        client.setBasicAuth(Variaveis.USUARIO_ZAPZAP,Variaveis.SENHA_ZAPZAP);
        client.get(ZapMapaDescubra2.this, url_a, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try{

                    // The body is decoded as UTF-8 and is expected to be a JSON object with a
                    // "checkins" array.
                    String str = new String(responseBody, "UTF-8");

                    FileLog.e(TAG,str);

                    String result = str;

                    FileLog.e(TAG,"Checkin: "+ result);

                    try {
                        JSONObject jObj = new JSONObject(result);
                        JSONArray jArr = jObj.getJSONArray("checkins");


                        FileLog.e(TAG,"Checkin: "+ jArr.length());

                        // Each entry is appended to all seven lists and then gets one marker, so
                        // the list index and the marker order stay in step.
                        for (int i=0; i < jArr.length(); i++) {
                            JSONObject obj = jArr.getJSONObject(i);

                            String s_numero = obj.getString("fone");
                            // The phone number is stored without any "+" sign.
                            s_numero = s_numero.replace("+", "");


                            double lat = Double.parseDouble(obj.getString("lat"));
                            double lng = Double.parseDouble(obj.getString("lng"));

                            LatLng position = new LatLng(lat,lng);


                            String id_app_u = obj.getString("id");

                            String nome_grupo_u = obj.getString("nome");
                            String qtd_u = obj.getString("status");
                            String link_u = obj.getString("username");
                            String imagem_u = obj.getString("foto");
                            String dono_fone_u = s_numero;




                            id_app_grupo.add(id_app_u);
                            fone_grupo.add(dono_fone_u);
                            qtd_grupo.add(qtd_u);
                            nome_grupo.add(nome_grupo_u);
                            link_grupo.add(link_u);
                            imagem_grupo.add(imagem_u);
                            tipo.add("2");

                            int icone;
                            // "H" gets the male icon and "M" the female icon; any other value gets
                            // the generic user marker.
                            if (obj.getString("sexo").equals("H")){
                                icone = R.drawable.ic_homem;
                            }
                            else if (obj.getString("sexo").equals("M")){ //Mulher
                                icone = R.drawable.ic_mulher;
                            }
                            else{
                                icone = R.drawable.ic_mark_u;
                            }
                            
                            mMap.addMarker(new MarkerOptions().position(position).title(nome_grupo_u).icon(BitmapDescriptorFactory.fromResource(icone)));








                        }


                    } catch (JSONException e) {

                        // A malformed entry ends the loop, but entries and markers added before it
                        // stay on the map.
                        FileLog.e(TAG,"Error: "+ e.toString());


                    }
                    catch (Exception eee) {
                    }


                } catch (Exception e){

                }




            }



            // On failure the error is only logged, so the map keeps just the own marker.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

                FileLog.e(TAG,error.toString());



            }


        });

    }

    /**
     * Sets the bearing with a zoom of max level minus 10 (for example 21 - 10 = 11) in one instant
     * move. It then animates to the stored fix at zoom 16, which replaces that zoom.
     */
    private void updateCamera(float bearing) {

        CameraPosition oldPos = mMap.getCameraPosition();

        CameraPosition pos = CameraPosition.builder(oldPos).bearing(bearing).zoom(mMap.getMaxZoomLevel() - 10).build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
        LatLng loc = new LatLng(m_lat,m_lng);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 16));

    }

}
