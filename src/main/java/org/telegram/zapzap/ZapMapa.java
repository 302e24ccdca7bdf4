/*
 * Shows a Google map of check-ins left by users, follows the device's position, and lets the user
 * post a check-in or open a chat with a check-in's author. createView builds the map and the
 * action bar, seeds a position from LocationManager's last known fix, and then takes fixes from
 * the map's my-location listener; every fix passes through mudouLocal. The first fix triggers one
 * fetch of nearby check-ins, and each check-in becomes a green marker whose packed details wait in
 * markerMap until a tap opens a dialog that can lead to chamaUsuario. Posting goes through
 * PostaCheckin, which reopens the map on success. The proximos flag, read from the fragment
 * arguments, is sent with the fetch and picks the hint toast shown on each resume.
 */
package org.telegram.zapzap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.R;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;
import org.w3c.dom.Document;

/**
 * Map fragment that also registers itself as the LocationManager listener, so the same instance
 * must be passed to removeUpdates when it stops listening.
 */
@SuppressWarnings({"rawtypes", "unused"})

public class ZapMapa extends BaseFragment implements LocationListener {

	
// The arguments Bundle must carry the boolean "proximos"; onFragmentCreate reads it from here.
public ZapMapa(Bundle args) {
		super(args);
	} 

	// Action-bar menu ids handled in createView's click callback. The menu and submenu items are
	// registered with these same values, so changing one means changing both places.
	private static final int map_to_my_location = 1; 
	private static final int edit_name = 1;
	private static final int logout = 2;
	private static final int map_list_menu_map = 2; 
	private static final int map_list_menu_satellite = 3;
	private static final int map_list_menu_hybrid = 4;

	private static final int messages_list_menu_checkin = 5;
	private static final int map_instrucoes = 6;
	private static final int map_rotas = 7;
	private static final int pais = 8;
	private static final int tipos = 9;
	// Destination of a driving route. ParseXML reads it together with userLocation, so both must
	// be set before that task is executed.
	LatLng toPosition;
	ProgressDialog barProgressDialog;
	private LocationManager lm;
	String provider;
	String distancia;
	// The route polyline currently drawn. ParseXML replaces it, and the map_rotas menu id removes
	// it and hides msg.
	Polyline line;
	private Location lastLocation;
	private int lastReqId;
	LatLng userLocation; 
	// Set to true in both branches of createView's provider check, so every later gpsOK test
	// passes.
	boolean gpsOK;
	ImageView camera_bt, carro_bt;
	Document mDoc;
	// Coordinates of the latest fix. mudouLocal writes them before CheckinLibera2 builds its query
	// URL from them.
	double m_lat = 0.0;
	double m_lng = 0.0;
	TextView msg,mensagem,tvLatitude,tvLongitude;
	private MapView mapView;
	// Previous fix as seen by mudouLocal until that method overwrites it near its end. It is null
	// until the first fix, and the menu and buttons use that null to show the "wait for location"
	// toast.
	private Location myLocation;
	AsyncTask<String, String, String> mTask;	
	// Anchor fix for the car-mode bearing. The heading is measured from this point to each new
	// fix, and the anchor only moves after the camera is re-oriented.
	private Location ultimoBearing;		
	private GoogleMap googleMap;
	private InputStream respostainp;
	
	private CameraPosition currentPlace;
	
	
	private boolean attGoogle = true;
	// True until the second fix. The first fix is handled by the userMarker == null branch, and
	// the second one clears this flag after re-centring.
	boolean primeiravez = true;
	// Read from the arguments. It is sent to the server as "&proximos=true/false", flipped by the
	// tipos menu item, and it selects the resume toast in mtipos.
	boolean proximos; 
	// Follow mode: while true and car mode is off, positionMarker keeps the camera centred on
	// every fix.
	boolean segue = false;
	private String TAG = "ZAPMAPA";			
	private AsyncTask<String, String, String> libera;
	// Makes sure only the first fix in this fragment instance starts the check-in fetch.
	boolean pegou_ckeckin;
	MeuPais meupais = new MeuPais(getParentActivity());
	private boolean achouGoogle = true;
	// Car mode: a tilted camera that is re-oriented to the travel bearing. It also switches the
	// location request to the larger carro distance.
	private boolean cameraON = false;
	// Counts qualifying car-mode fixes. Values 0 and 1 only increment; at 2 the camera turns and
	// the count goes back to 0.
	int contaB = 0;
	private Marker userMarker;

	// Distance on GPS
	float andando = 10;
	// Minimum distance in metres between LocationManager updates: andando (10) on foot and in
	// follow mode, carro (30) in car mode; update() switches between them.
	float carro = 30;
	
	private int respostab = 0;
	JSONObject json = null;
	JSONArray jsonarray = null;
	// Maps a marker id to "id_usuario@@@username@@@msg@@@timeAgo". The click handlers split on
	// "@@@" and read indexes 0 to 3 in that order.
	private HashMap<String, String> markerMap = new HashMap<String, String>();
	protected ArrayList<TLRPC.User> globalSearch = new ArrayList<TLRPC.User>();
	private int reqId = 0;


	
	@Override
	public boolean onFragmentCreate() {
		super.onFragmentCreate();
		swipeBackEnabled = false;
		// getBoolean returns false when the key is absent, so a Bundle without "proximos" behaves
		// as the non-nearby view.
		proximos = arguments.getBoolean("proximos");
		return true;
	}

	// Releases everything createView and the tasks acquired: the MapView, the location
	// registration, the running tasks and the progress dialog. It also clears the keep-screen-on
	// flag that createView set on the activity window.
	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
		// A MapView requires its host to forward the lifecycle calls onCreate, onResume, onPause,
		// onDestroy and onLowMemory; this fragment forwards each one in its matching callback.
		if (mapView != null) {
			mapView.onDestroy();
		}
		if (lm != null) {
			lm.removeUpdates(this);
		}
		if (libera != null) {
			libera.cancel(true);
		}
		if (barProgressDialog != null) {
			barProgressDialog.dismiss();
		}
		try{
		if (mTask != null) {
			// cancel(true) interrupts a check-in post that may be blocked on the network. Its
			// onPostExecute will then not run.
			mTask.cancel(true);
		}
		}
		catch(Exception ee){
		    FileLog.e("tmessages", ee);	
		}
		getParentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onPause(){
		super.onPause();
		if(mapView != null){
			try {
				mapView.onPause();
			} catch (Exception e) {
				FileLog.e("tmessages", e);
		    } 
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		

		// Reports a screen view to the analytics tracker, named after this class's simple name.
		// Any failure is logged and does not stop the resume.
		try {
			Tracker t = ApplicationLoader.tracker;
			String name = this.getClass().getSimpleName();
			t.setScreenName(name);
			t.send(new HitBuilders.ScreenViewBuilder().build());
			} catch (Exception ee) {
			FileLog.e("Erro no tracker", ee);	
			}

		if (mapView != null) {
			mapView.onResume();
		}
		// Shows the hint toast on every resume, not only on the first one.
		mtipos();
	} 
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if(mapView != null)
			mapView.onLowMemory();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View createView(Context context) {
		
		// The system LocationManager is kept in lm so update() and onFragmentDestroy can
		// unregister this listener later.
		lm = (LocationManager) ApplicationLoader.applicationContext.getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!enabled) {
			gpsOK = true;
		} else {
			gpsOK = true;
		}

		// The view is built only once. Later calls return the cached fragmentView and skip all the
		// listener and location setup.
		if (fragmentView == null) {
			actionBar.setBackButtonImage(R.drawable.ic_ab_back);
			actionBar.setTitle(LocaleController.getString("ZapMapa", R.string.ZapMapa));
			actionBar.setAllowOverlayTitle(true);

			actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
				@Override
				public void onItemClick(int id) {
					FileLog.e("Menu clicou :" , String.valueOf(id));
					// Id -1 is the back arrow set with setBackButtonImage.
					if (id == -1) {
						finishFragment();

					} else if (id == tipos) {
						// Flips the nearby/all choice and opens a new ZapMapa with it. The new
						// instance fetches its own check-ins because pegou_ckeckin starts out
						// false again.
						final boolean proximos;
						
						if(ZapMapa.this.proximos){
							proximos = false;
						} else {
							proximos = true;
						}
					
						Bundle dados = new Bundle();
						dados.putBoolean("proximos", proximos);
						
						presentFragment(new ZapMapa(dados), true, false);	
					} else if (id == map_list_menu_map) {
						if(googleMap != null){
							googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						}
					} else if (id == messages_list_menu_checkin) {
						if(myLocation != null){
							AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getParentActivity(), R.style.popup_theme));
							alert.setTitle(LocaleController.getString("Z_Checkin", R.string.Z_Checkin));
							alert.setMessage(LocaleController.getString("Z_DeixeMensagem", R.string.Z_DeixeMensagem));  

							// Set an EditText view to get user input   
							 final EditText input = new EditText(getParentActivity());
							 alert.setView(input);

							 alert.setPositiveButton(LocaleController.getString("Z_FazerCheckin", R.string.Z_FazerCheckin), new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int whichButton) {
								  TLRPC.User user = UserConfig.getCurrentUser();	
								  // The current user's id identifies the poster in the check-in
								  // query.
								  int id_usu = user.id;
 
								  String inputt = input.getText().toString() ;
								  // An empty message is refused with a toast, and no request is
								  // sent.
								  if(inputt.length() == 0){
									  Toast.makeText(getParentActivity(), LocaleController.getString("Z_DeveDigitarMsg", R.string.Z_DeveDigitarMsg),Toast.LENGTH_SHORT).show();
								  } else {
									  // Line breaks are removed and the rest is URI-encoded so the
									  // text fits into a single query parameter. For example,
									  // "oi\ntudo" becomes "oitudo".
									  inputt =	Uri.encode(inputt.replace("\n", "").replace("\r", "")) ;
									  // The query string "?id=…&lat=…&lng=…&msg=…" is built from
									  // the latest fix. PostaCheckin appends it to the posting
									  // endpoint.
									  mTask = new PostaCheckin().execute("?id=" + String.valueOf(id_usu) + "&lat=" + myLocation.getLatitude() + "&lng=" + myLocation.getLongitude() + "&msg=" + inputt);
									  FileLog.e(TAG,"?id=" + id_usu + "&lat="+myLocation.getLatitude()+"&lng="+myLocation.getLongitude() + "&msg="+ input.getText());
								  }
							  }
							});

							alert.setNegativeButton(LocaleController.getString("Z_Cancelar", R.string.Z_Cancelar),new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int whichButton) {
							    // Canceled.
							  }
							});
							alert.show();
						} else {
							Toast.makeText(getParentActivity(), LocaleController.getString("Z_AguardeLoc", R.string.Z_AguardeLoc),Toast.LENGTH_SHORT).show();
						}
					} else if (id == map_rotas) {
						// Removes the drawn route and hides the distance label. Nothing happens if
						// no route was drawn.
						if(line != null){
							
							line.remove();
							msg.setVisibility(View.GONE);
						}
					} else if (id == map_list_menu_satellite) {
						if(googleMap != null){
							googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						}
					} else if (id == map_instrucoes) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
						builder.setMessage(LocaleController.getString("Z_MapaInstrucoes", R.string.Z_MapaInstrucoes))
						       .setCancelable(false)
						       .setNegativeButton("OK", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
					} else if (id == map_list_menu_hybrid) {
						if(googleMap != null){
							googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						}
					} else if (id == map_to_my_location) {
					
						if(myLocation!=null){
							LatLng latLng = new LatLng(myLocation.getLatitude(),myLocation.getLongitude());
							if(googleMap != null){
								// Zoom is four levels under the map's maximum; for example, a
								// maximum of 21 gives zoom 17. Every camera move in this file uses
								// the same offset.
								CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(latLng, googleMap.getMaxZoomLevel() - 4);
								googleMap.animateCamera(cameraPosition);
							}
						}
					}
				}
			});

			// The menu needs the same ids that the click callback above tests. The overflow item
			// uses id 0, which the callback does not handle, so tapping it only opens its submenu.
			ActionBarMenu menu = actionBar.createMenu();
			menu.addItem(map_to_my_location, R.drawable.ic_ab_location);
			menu.addItem(tipos, R.drawable.ic_done);
			ActionBarMenuItem item = menu.addItem(0, R.drawable.ic_ab_other);
			item.addSubItem(messages_list_menu_checkin, LocaleController.getString("Z_Checkin", R.string.Z_Checkin), 0);
			item.addSubItem(map_list_menu_map, LocaleController.getString("Map", R.string.Map), 0);
			item.addSubItem(map_list_menu_satellite, LocaleController.getString("Satellite", R.string.Satellite), 0);
			item.addSubItem(map_list_menu_hybrid, LocaleController.getString("Hybrid", R.string.Hybrid), 0);
						
			fragmentView = getParentActivity().getLayoutInflater().inflate(R.layout.zap_mapa, null, false);
			if(gpsOK){
			}

			mapView = (MapView) fragmentView.findViewById(R.id.map_view);
			// mapView.onCreate must run before getMap, and MapsInitializer must run before marker
			// icons are made with BitmapDescriptorFactory.
			mapView.onCreate(null);
			
			MapsInitializer.initialize(getParentActivity());
			
			
			// getMap can return null, for example when Play services are missing. Every later use
			// of googleMap is guarded or runs after markers exist.
			googleMap = mapView.getMap();
			
			

			if(googleMap != null && gpsOK){
				// Turns on the map's own location layer. Its change listener below is the path
				// that actually delivers fixes to mudouLocal, because onLocationChanged does
				// nothing.
				googleMap.setMyLocationEnabled(true);
				UiSettings uiSettings = googleMap.getUiSettings();
				// The built-in my-location button is hidden; the map_to_my_location menu item does
				// the same job.
				uiSettings.setMyLocationButtonEnabled(false);
				uiSettings.setZoomControlsEnabled(true);
				uiSettings.setCompassEnabled(false);
				
				googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
					@Override
					public void onMyLocationChange(Location location) {
						if(ZapMapa.this.achouGoogle){
							mudouLocal(location);
						}
					}
				});
				
			}
			if (gpsOK) {
				
				// Low-power, coarse criteria. getBestProvider with false may return a provider
				// that is currently disabled.
				final Criteria criteria = new Criteria();
				criteria.setPowerRequirement(Criteria.POWER_LOW);
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setCostAllowed(true);
				criteria.setSpeedRequired(false);
				provider = lm.getBestProvider(criteria, false);
				if (provider != null && !provider.equals("")) {
					// The last known fix is fed to mudouLocal right away, so the marker, the first
					// camera move and the check-in fetch can happen before any new fix arrives.
					final Location location = lm.getLastKnownLocation(provider);
					// Registers with the walking distance, andando. The carro_bt and camera_bt
					// buttons later re-register through update().
					lm.requestLocationUpdates(provider, Constants.LOCATION_MIN_TIME,andando, this);

					if (location != null) {
						mudouLocal(location);
					}
				}
			}
			msg = (TextView) fragmentView.findViewById(R.id.msg);  
			mensagem = (TextView) fragmentView.findViewById(R.id.tv_location);
			tvLongitude = (TextView) fragmentView.findViewById(R.id.tv_longitude);
			tvLatitude = (TextView) fragmentView.findViewById(R.id.tv_latitude);
			
			 carro_bt = (ImageView) fragmentView.findViewById(R.id.carro_bt);
			 camera_bt = (ImageView) fragmentView.findViewById(R.id.camera_bt);
			 
			 // Both camera buttons start hidden, so their listeners only matter if something makes
			 // them visible.
			 carro_bt.setVisibility(View.GONE);
			 camera_bt.setVisibility(View.GONE);
			 
			 Button botao2 = (Button) fragmentView.findViewById(R.id.camera_botao2);
			// For Button.OnClickListener
			 carro_bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					camera_bt.setImageResource(R.drawable.camera_off);
					ZapMapa.this.segue = false;
					if(myLocation != null){
						if(cameraON){
							carro_bt.setImageResource(R.drawable.carro_off);
							cameraON = false;
	 
							LatLng latLng = new LatLng(myLocation.getLatitude(),myLocation.getLongitude());	
							currentPlace = new CameraPosition.Builder()
							.target(latLng).bearing(0)
							.tilt(0)
							.zoom(googleMap.getMaxZoomLevel()- 4).build();

					        googleMap.animateCamera(CameraUpdateFactory
					                .newCameraPosition(currentPlace));
					        
					    	update(andando);
	 
						} else {
							LatLng latLng = new LatLng(myLocation.getLatitude(),myLocation.getLongitude());	
							currentPlace = new CameraPosition.Builder()
							.target(latLng).bearing(0)
							.tilt(65.5f)
							.zoom(googleMap.getMaxZoomLevel()- 4).build();

					        googleMap.animateCamera(CameraUpdateFactory
					                .newCameraPosition(currentPlace));
					 
							 carro_bt.setImageResource(R.drawable.carro);
							 cameraON = true;
							 

							update(carro);
						}
					} else {
						Toast.makeText(getParentActivity(),
						 LocaleController.getString("Z_AguardeLoc", R.string.Z_AguardeLoc),
						 Toast.LENGTH_SHORT).show();
					}
				}
			});
			// For Button.OnClickListener
			 camera_bt.setOnClickListener(new View.OnClickListener() {

				// Always leaves car mode first, with a flat camera and the 10 m distance, and then
				// toggles follow mode. Exceptions are swallowed by the surrounding try.
				public void onClick(View v) {
				    	 try { 
				    		    carro_bt.setImageResource(R.drawable.carro_off);
				    			cameraON = false;
				    			
								LatLng latLng = new LatLng(myLocation.getLatitude(),myLocation.getLongitude());	
								currentPlace = new CameraPosition.Builder()
								.target(latLng).bearing(0)
								.tilt(0)
								.zoom(googleMap.getMaxZoomLevel()- 4).build();

						        googleMap.animateCamera(CameraUpdateFactory
						                .newCameraPosition(currentPlace));
						        
						        update(andando);								

					if(myLocation != null){
					
						if(segue){
							//CAMERA OFF
							 camera_bt.setImageResource(R.drawable.camera_off);
							 segue = false;
						} else {
							 camera_bt.setImageResource(R.drawable.camera);
							 segue = true;
						}
						 
					}else {
						Toast.makeText(getParentActivity(),LocaleController.getString("Z_AguardeLoc", R.string.Z_AguardeLoc),Toast.LENGTH_SHORT).show();
					}
						    } catch (Exception e){}
				}
			    }); 

			  // Keeps the screen on while the map is open. onFragmentDestroy clears the flag.
			  getParentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		return fragmentView;
	}

		
	  // Moves the user's marker to the fix. When follow mode is on and car mode is off, it also
	  // re-centres the camera without bearing or tilt. Callers must have created userMarker first;
	  // mudouLocal only calls this after that.
	  private void positionMarker(Location location) 
	  {
	        if (location == null || googleMap == null) {
	            return;
	        }

	        LatLng latLong = new LatLng(location.getLatitude(), location.getLongitude());

	        userMarker.setPosition(latLong);
	        if(!cameraON && segue){
	        	currentPlace = new CameraPosition.Builder()
	        	.target(latLong)
	        	.zoom(googleMap.getMaxZoomLevel()- 4).build();
	        	googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
	        }
	  }

	// Updates requested from LocationManager arrive here and are not used. Positions reach the map
	// through onMyLocationChange instead.
	@Override
	public void onLocationChanged(Location location) { 
	}

	@Override
	public void onProviderDisabled(String provider) { 
	} 

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	// Asks whether to open the system location settings. Either answer closes this fragment first.
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
		builder.setMessage(LocaleController.getString("Z_SemGPS", R.string.Z_SemGPS)).setCancelable(false)
				.setPositiveButton(LocaleController.getString("Z_Sim", R.string.Z_Sim), new DialogInterface.OnClickListener() {
					public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
						finishFragment();
						try { 
							getParentActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						} catch (Exception ee) {
						}
					}
				})
				.setNegativeButton(LocaleController.getString("Z_Nao", R.string.Z_Nao), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
						dialog.cancel();
						finishFragment();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}



	// Handles every new fix in a fixed order. It stores the coordinates, starts the one-time
	// check-in fetch, measures the bearing from the anchor fix, and only then replaces myLocation.
	// The marker and camera work comes last, so the bearing and distance steps still see the
	// previous fix.
	private void mudouLocal(Location location) {
		

        if (mensagem != null) {
        	// getSpeed is in metres per second, so the label shows that unit.
        	mensagem.setText("Vel: "+ String.valueOf(location.getSpeed()));
        }
		
        if(googleMap != null){
        }
		
		
	
		FileLog.e(TAG, "====================================");
		FileLog.e(TAG, "Primeira vez:" + String.valueOf(primeiravez));
		FileLog.e(TAG, "====================================");
		FileLog.e(TAG, "Local Anterior :" + myLocation);
		FileLog.e(TAG, "Local Novo :" + location);
		
		
		
		
		m_lat = location.getLatitude();
		m_lng = location.getLongitude();
		
		
		// CheckinLibera2 builds its URL from m_lat and m_lng, which is why they are assigned just
		// above.
		if (!pegou_ckeckin) {
			pegou_ckeckin = true;
			CheckinLibera2();
		}
		
		if(myLocation != null ){
		FileLog.e(TAG,"Distância :" + String.valueOf(distance(myLocation.getLatitude(),myLocation.getLongitude(),location.getLatitude(),location.getLongitude())));
		
		distance(myLocation.getLatitude(),myLocation.getLongitude(),location.getLatitude(),location.getLongitude());
		}

		FileLog.e(TAG, "Velocidade: " + location.getSpeed());
		FileLog.e(TAG, "Exatidão: " + location.getAccuracy());
		FileLog.e(TAG, "====================================");

		
		FileLog.e(TAG, "Achou Google:" + String.valueOf(achouGoogle));
		FileLog.e(TAG, "====================================");
		
		int b = 0; 
		
		// The first fix becomes the anchor, so the first bearing comes out as zero.
		if(ultimoBearing == null){
			ultimoBearing = location;
		}
		
		// No bearing is computed for the first fix, because myLocation is still null then.
		if(myLocation != null ){
			float targetBearing = ultimoBearing.bearingTo(location);
			b = (int) targetBearing;
			FileLog.e(TAG, "Bearing :" + String.valueOf(b));
		}
		
		myLocation = location;

		GoogleMap mm = googleMap;
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		LatLng latLng = new LatLng(latitude, longitude);
		if (mm != null) {
			// First fix with a map: adds a non-draggable marker and animates to it. The circle
			// options built here are not attached to the map.
			if (userMarker == null) {
				userMarker = mm.addMarker(new MarkerOptions().position(latLng).draggable(false));
				CameraUpdate myLoc = CameraUpdateFactory.newLatLngZoom(latLng, mm.getMaxZoomLevel() - 4);
				mm.animateCamera(myLoc);
				
				CircleOptions cirOpt = new CircleOptions().center(latLng).radius(500).strokeWidth(2).strokeColor(0xFF0000FF).fillColor(Color.parseColor("#500084d3"));
			} else {

				// Second fix: re-centre once more and clear the flag. From the third fix on,
				// positionMarker handles moves and follow mode.
				if (primeiravez) {
					CameraUpdate myLoc = CameraUpdateFactory.newLatLngZoom(latLng, mm.getMaxZoomLevel() - 4);
					mm.animateCamera(myLoc);
					primeiravez = false;
				} else {
					positionMarker(location);
				}

				// In car mode, re-orient the camera every third fix while moving
				if(ZapMapa.this.cameraON && location.getSpeed()>5){
					if(contaB == 2){
						currentPlace = new CameraPosition.Builder()
						.target(new LatLng(latitude, longitude)).bearing(b)
						.tilt(65.5f)
						.zoom(mm.getMaxZoomLevel() - 4).build();

						mm.animateCamera(CameraUpdateFactory
				                .newCameraPosition(currentPlace));
						
						contaB = 0;
						FileLog.e(TAG,"Bearing Animou");
						// The anchor moves only when the camera turns. The next bearing then
						// covers the path walked over the following three fixes.
						ultimoBearing = location;
					} else{
						contaB++;
						FileLog.e(TAG,"Bearing não Animou");
					}
				}
				if (location != null) {
					
					if (mensagem != null) {
					}
				}

				if (tvLongitude != null) {
					tvLongitude
							.setText(location.getLongitude() + "");
				}

				if (tvLatitude != null) {
					tvLatitude
							.setText(location.getLatitude() + "");
				}
				
			}
			
		}
	}
	
	// Spherical law of cosines. The central angle in degrees times 60 gives nautical miles, and
	// times 1.1515 gives statute miles. Example: two equator points 1° of longitude apart give
	// cos(1°), acos returns 1°, and 1 × 60 × 1.1515 = 69.09 miles.
	private double distance(final double lat1, final double lon1, final double lat2, final double lon2) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		
		return dist;
	}

	private double deg2rad(final double deg) {
		return (deg * Math.PI / 180.0);
	}

	private double rad2deg(final double rad) {
		return (rad * 180.0 / Math.PI);
	}
	
	// Drops the current registration before adding the new one, so only one minimum distance is
	// active. metros is the minimum distance in metres between updates.
	private void update(float metros) {
		if (lm != null) {
			lm.removeUpdates(this);
			lm.requestLocationUpdates(provider, Constants.LOCATION_MIN_TIME,metros, this);
		}
	}
	
	   public void CheckinLibera2() {
	       // The query carries the first fix and the proximos flag; the host comes from Variaveis.
	       String url_a = "https://"+ Variaveis.LOAD_BALANCE_ZAPZAP + "/zapmapa.php?lat=" + m_lat + "&lng=" + m_lng + "&proximos=" + proximos;
	       FileLog.e("RAFAEL SYNC GERAL", url_a);
		   
	        AsyncHttpClient client = new AsyncHttpClient();
	        // Two-minute timeout; the value is given in milliseconds.
	        client.setTimeout(120 * 1000); // 2 minutos. tempo limite da conexão.
	        // The request sends HTTP basic-auth credentials taken from Variaveis.
	        client.setBasicAuth(Variaveis.USUARIO_ZAPZAP,Variaveis.SENHA_ZAPZAP);
	        client.get(getParentActivity(), url_a, new AsyncHttpResponseHandler() {
	            @Override
	            public void onStart() {
	            }

	            @Override
	            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	                try {
	                   // The body is expected to be UTF-8 JSON of the form
	                   // {"checkins":[{lat,lng,username,msg,id_usuario,timeStamp},…]}, with lat,
	                   // lng and timeStamp sent as strings.
	                   String result = new String (responseBody, "UTF-8");
	                    FileLog.e("RAFAEL SYNC GERAL", result);
	                FileLog.e(TAG,"Checkin: " + result);
	                try {
	            		JSONObject jObj = new JSONObject(result);
	            		JSONArray jArr = jObj.getJSONArray("checkins");
	            		
	            		FileLog.e(TAG,"Checkin: " + jArr.length());
	            		for (int i = 0; i < jArr.length(); i++) {
	            		    JSONObject obj = jArr.getJSONObject(i);
	            		    double lat = Double.parseDouble(obj.getString("lat"));
	            		    double lng = Double.parseDouble(obj.getString("lng"));
	            		    
	            		    LatLng position = new LatLng(lat , lng);
	            		    
	            		    String username = obj.getString("username");
	            		    String msg =  obj.getString("msg");
	            		    String id_usuario = obj.getString("id_usuario");
	            		    // timeStamp is parsed as epoch milliseconds and turned into a relative
	            		    // phrase with one-second resolution, for example "2 minutes ago".
	            		    CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(Long.parseLong(obj.getString("timeStamp")),System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
	            		    
	            			// Hue 120 is green, which sets check-ins apart from the default red
	            			// user marker. The snippet shows the relative time.
	            			Marker marker = googleMap.addMarker(new MarkerOptions().position(position).title("@" + username).snippet(String.valueOf(timeAgo)).icon(BitmapDescriptorFactory.defaultMarker(120)));
	            		 
	            			// The order of the packed fields must match the row indexes read in
	            			// the click handler: 0 id, 1 username, 2 message, 3 time.
	            			String grava = id_usuario + "@@@" + username + "@@@" + msg + "@@@" + timeAgo;
	    		            markerMap.put(marker.getId(), grava);
	            			marker.showInfoWindow();
	            			
	            		}  
	            		// The listener is installed after the loop. Each later fetch replaces it
	            		// with an identical one.
	            		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(final Marker marker) {
                           	 marker.showInfoWindow();
                           	 // Tapping the user's own marker shows only a toast.
                           	 if(marker.equals(userMarker))
                                 Toast.makeText(getParentActivity(), LocaleController.getString("Z_EVoce", R.string.Z_EVoce),Toast.LENGTH_SHORT).show(); 
                                else{
                           		 if (markerMap.get(marker.getId()) != null) {
                           			    s = (String) markerMap.get(marker.getId());
                                   }
                           		 	FileLog.e(TAG,"MarkerID: " + s);
                           		 	
                           		 	// The packed string from markerMap is split back into id,
                           		 	// username, message and time.
                           		 	final String[] row = s.split("@@@");
                           		 	
                                     new AlertDialog.Builder(getParentActivity())
                                     .setMessage("@" + row[1] + ": " + row[3] + "\n" + "- " + row[2])
                                     .setIcon(R.drawable.ic_launcher)
                                     .setNegativeButton(LocaleController.getString("Z_Conversar", R.string.Z_Conversar).toUpperCase(), new android.content.DialogInterface.OnClickListener() {  
                                           public void onClick(final DialogInterface dialog, final int which) {
                                             	 TLRPC.User user = UserConfig.getCurrentUser();	
                                             	 String eu = user.username;
                                             	 // Tapping a check-in posted by the current user only
                                             	 // shows a toast instead of opening a chat.
                                             	 if(row[1].equals(eu)){
                                             		Toast.makeText(getParentActivity(), LocaleController.getString("Z_EVoce", R.string.Z_EVoce),Toast.LENGTH_SHORT).show(); 
                                             	 } else {
                                             	     ZapMapa.this.chamaUsuario(row[1], Integer.parseInt(row[0]));                    	 
                                             	 }
                                             }                  
                                          })
                                     .setPositiveButton(LocaleController.getString("Z_Cancelar", R.string.Z_Cancelar), null).show();
                                } 
                            	 
                             
                                 // Returning true stops the map's default click behaviour, so the
                                 // info window is shown here and the camera does not move.
                                 return true;
                             
                         }});

	        
	        }catch (JSONException e) {
		              FileLog.e("JSONException", "Error: " + e.toString());
	        }
	        catch (Exception ee) {
	        	
	        }

	                } catch(Exception e){
	                }

	            }

	            @Override
	            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	            	// Network or HTTP failures are only logged; no markers are added and the fetch
	            	// is not retried.
	            	FileLog.e("RAFAEL SYNC ERRO", error.toString());
	            }
	        });
	    }

	

	// The packed marker details last read by a marker tap. chamaUsuario has its own local s that
	// hides this field.
	private String s;
	
	// Opens a chat with a check-in author. It first tries the numeric id directly. If that
	// navigation is refused, it searches for "@username" and opens a chat only when the first
	// result's username matches exactly.
	public void chamaUsuario(String query, int id_usuario) {
		 final String username;
		 username = query;
		 final String s =  "@" + query;
		 Bundle args = new Bundle();
		 args.putInt("user_id", id_usuario);
		 if (presentFragment(new ChatActivity(args), false)) {
			 return;
		 }
		 
		 try{
		FileLog.e("CONTATO", "Busca : " + s);
		// With the "@" counted, length >= 5 means usernames of at least four characters. Shorter
		// queries fall to the else branch, which cancels any pending search.
		if (s != null && s.length() >= 5) {
			final TLRPC.TL_contacts_search req = new TLRPC.TL_contacts_search();
			req.q = s;			
			// One result is enough, since only the first user is compared with the requested
			// username.
			req.limit = 1;			
			// lastReqId tags this request. A reply whose tag is no longer the latest is dropped on
			// the UI thread, so only the most recent search can open a chat.
			final int currentReqId = ++lastReqId;
			reqId = ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
				@Override
				public void run(final TLObject response, final TLRPC.TL_error error) {
					AndroidUtilities.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							if (currentReqId == lastReqId) {
								if (error == null) {
							try{
									TLRPC.TL_contacts_found res = (TLRPC.TL_contacts_found) response;
									FileLog.e("CONTATO", String.valueOf(res.users.get(0).username));
									FileLog.e("CONTATO", String.valueOf(res.users.get(0).first_name));
									FileLog.e("CONTATO", String.valueOf(res.users.get(0).last_name));
									if(username.equals(res.users.get(0).username)){
									// The found user is stored in memory and in local storage
									// before ChatActivity opens, so the chat screen can find the
									// user by id.
									MessagesController.getInstance().putUsers(res.users, false);
									MessagesStorage.getInstance().putUsersAndChats(res.users, null, false, true);
									//Passando usuário para o subfragment
									 Bundle args = new Bundle();
									  args.putInt("user_id", res.users.get(0).id);
									   
									presentFragment(new ChatActivity(args), false);
	
									} 
							} catch (Exception ee) {}

								}
							}
							// reqId is cleared after every reply, including stale or failed ones,
							// so the else branch never cancels a request that has finished.
							reqId = 0;
						}
					});
				}
			}, ConnectionsManager.RequestFlagFailOnServerErrors);
		} else {
			if (reqId != 0) {
				ConnectionsManager.getInstance().cancelRequest(reqId, true);
				reqId = 0;
			}
		 
			
			globalSearch.clear();
			lastReqId = 0;
			
		}
	
		} catch (Exception e) {
			 Toast.makeText(getParentActivity(), LocaleController.getString("Z_OcorreuErro", R.string.Z_OcorreuErro),Toast.LENGTH_SHORT).show();
		}
	}
	 // Posts a check-in in the background and reports "S" or "N" back on the UI thread. The
	 // argument is the query string built in createView.
	 @SuppressWarnings("deprecation")
	private class PostaCheckin extends AsyncTask<String, String, String> {
			
		 	@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Showing progress dialog before sending http request
		 	    barProgressDialog = new ProgressDialog(getParentActivity());

		 	    barProgressDialog.setMessage(LocaleController.getString("Z_EfetuandoCheckin", R.string.Z_EfetuandoCheckin));
		 	    barProgressDialog.setIndeterminate(false);
		 	   barProgressDialog.setCancelable(true); 
		 	    barProgressDialog.show();
				
			}

			@Override  
			protected String doInBackground(final String... args) {
				
				String postou = "N";
				 try {
						String clique = args[0];
						String chat = clique;
						final JSONParser jParser = new JSONParser(getParentActivity());
						json = jParser.getJSONFromUrl("http://checkin.example/php/zapmapa_postar.php" +  chat);  
						FileLog.e(TAG,"http://checkin.example/php/zapmapa_postar.php" + chat);
						String teste = String.valueOf(json);
						// The answer is read from a "postou" array. Each entry overwrites the
						// result, so only the last entry's "resposta" decides, and an empty array
						// leaves "N".
						if (json != null) {
							jsonarray = json.getJSONArray("postou");
							for (int i = 0; i < jsonarray.length(); i++) {
								final JSONObject obj = jsonarray.getJSONObject(i);
								FileLog.e("JSON Resposta:", "" + obj.getString("resposta"));
								if (obj.getString("resposta").equals("OK")) {	 
									postou = "S";
								} else {
									postou = "N";
								}
								
							}
							
						} else {
							postou = "N";
						}

					} catch (JSONException e) {
						e.printStackTrace();
						postou	= "N";
					} catch (Exception ee) {
						ee.printStackTrace();
						postou = "N";
					}
				 return postou;
				 }
				 
				@Override
				protected void onPostExecute(String fecha) {
				
					
					// "N" covers a null response, a non-OK answer and any exception in
					// doInBackground.
					if(fecha.equals("N")){
						
						Toast.makeText(
								getParentActivity(),
								LocaleController.getString("Z_OcorreuErro", R.string.Z_OcorreuErro),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								getParentActivity(),
								LocaleController.getString("Z_CheckinOk", R.string.Z_CheckinOk),
								Toast.LENGTH_SHORT).show();
						 Bundle dados = new Bundle();
						 dados.putBoolean("proximos", true);
						 // After a successful post the map is reopened in nearby mode, so a fresh
						 // fetch includes the new check-in.
						 presentFragment(new ZapMapa(dados), true, false);
					}
			
					barProgressDialog.dismiss();
				
				}	
			
		}
		
	// Fetches driving directions from userLocation to toPosition and draws them as a red 3-px
	// polyline. It puts the distance text in msg; any exception in the fetch or parse yields "S"
	// and a "no route" toast.
	@SuppressWarnings("rawtypes")
	private class ParseXML extends AsyncTask<Void, Void, String> {
			Document doc;
			PolylineOptions rectLine;
			GMapV2Direction md;

			@Override
			protected String doInBackground(final Void... params) {
				String erro = "S";
				try{
				md = new GMapV2Direction();
				doc = md.getDocument(userLocation, toPosition, "driving");
				ArrayList directionPoint = md.getDirection(doc);
				rectLine = new PolylineOptions().width(3).color(Color.RED);

				for (int i = 0; i < directionPoint.size(); i++) {
					rectLine.add((LatLng) directionPoint.get(i));

				} 
				
				distancia = md.getDistanceText(doc);
				erro = "N";
				} catch (Exception ee) {
					erro = "S";
				}
				return erro;
			}

			@Override
			protected void onPostExecute(final String erro) {
				
				if(erro.equals("S")){
					Toast.makeText(
							getParentActivity(),
							LocaleController.getString("Z_NaoRota", R.string.Z_NaoRota),
							Toast.LENGTH_SHORT).show();
				} else {
				
				// The previous route is removed so only one polyline is on the map at a time.
				if (line != null) {
					line.remove();
				}
				line = googleMap.addPolyline(rectLine);
				msg.setVisibility(View.VISIBLE);
				msg.setText(distancia);
				}
			}
	}
	
	
	
	
	// Same check-in loading as CheckinLibera2, but it runs as an AsyncTask over plain http and
	// sends no coordinates or proximos flag. The marker building in onPostExecute repeats
	// CheckinLibera2's steps.
	private class CheckinLibera extends AsyncTask<String, String, String> {

		String fecha;
		
		 @Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override  
			protected String doInBackground(final String... args) {
				
				
				 try { 
						final JSONParser jParser = new JSONParser(getParentActivity());
						String urlZapMapa = "http://"+ Variaveis.LOAD_BALANCE_ZAPZAP + "/zapmapa.php";
						FileLog.e("ZAPMAPA", urlZapMapa);
						json = jParser.getJSONFromUrl(urlZapMapa);
						fecha = String.valueOf(json);

					} catch (Exception ee) {
						ee.printStackTrace();
					}
				 // fecha stays null when the fetch throws; parsing it later fails and lands in the
				 // catch blocks.
				 return fecha;
				 }
				 
				@Override
				protected void onPostExecute(final String result) {
			         FileLog.e(TAG,"Checkin: " + result);
	            			                try {
	            				            JSONObject jObj = new JSONObject(result);
	            				    		JSONArray jArr = jObj.getJSONArray("checkins");
	            				    		
	            				    		FileLog.e(TAG,"Checkin: " + jArr.length());
	            				    		for (int i = 0; i < jArr.length(); i++) {
	            				    		    JSONObject obj = jArr.getJSONObject(i);
	            				    		    double lat = Double.parseDouble(obj.getString("lat"));
	            				    		    double lng = Double.parseDouble(obj.getString("lng"));
	            				    		    
	            				    		    LatLng position = new LatLng(lat , lng);
	            				    		    
	            				    		    obj.getString("username");
	            				    		    String username = obj.getString("username");
	            				    		    String msg =  obj.getString("msg");
	            				    		    String id_usuario = obj.getString("id_usuario");
	            				    		    CharSequence timeAgo = DateUtils.getRelativeTimeSpanString(Long.parseLong(obj.getString("timeStamp")),System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
	            				    		    
	            				    			Marker marker = googleMap.addMarker(new MarkerOptions().position(position).title("@" + username).snippet(String.valueOf(timeAgo)).icon(BitmapDescriptorFactory.defaultMarker(120)));
	            				    		 
	            				    			String grava = id_usuario + "@@@" + username + "@@@" + msg + "@@@" + timeAgo;
	            						    	markerMap.put(marker.getId(), grava);
	            				    			marker.showInfoWindow();
	            				    			
	            				    		}  
	            				    		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                                    @Override
                                                    public boolean onMarkerClick(final Marker marker) {
                                                   	 marker.showInfoWindow();
                                                   	 if(marker.equals(userMarker)) {
                                                        Toast.makeText(getParentActivity(), LocaleController.getString("Z_EVoce", R.string.Z_EVoce),Toast.LENGTH_SHORT).show(); 
                                                   	 } else {
                                                   		 if (markerMap.get(marker.getId()) != null) {
                                                   			    s = (String) markerMap.get(marker.getId());
                                                           }
                                                   		 	FileLog.e(TAG,"MarkerID: " + s);
                                                   		 	
                                                   		 	final String[] row = s.split("@@@");
                                                   		 	
                                                             new AlertDialog.Builder(getParentActivity())
                                                             .setMessage("@" + row[1] + ": " + row[3] + "\n" + "- " + row[2])
                                                             .setIcon(R.drawable.ic_launcher)
                                                             .setNegativeButton(LocaleController.getString("Z_Conversar", R.string.Z_Conversar).toUpperCase(), new android.content.DialogInterface.OnClickListener() {  
                                                                   public void onClick(final DialogInterface dialog, final int which) {
                                                                     	 TLRPC.User user = UserConfig.getCurrentUser();	
                                                                     	 String eu = user.username;
                                                                     	 if(row[1].equals(eu)){
                                                                     		Toast.makeText(getParentActivity(), LocaleController.getString("Z_EVoce", R.string.Z_EVoce),Toast.LENGTH_SHORT).show(); 
                                                                     	 } else {
                                                                     	     ZapMapa.this.chamaUsuario(row[1], Integer.parseInt(row[0]));                    	 
                                                                     	 }
                                                                     }                  
                                                                  })
                                                             .setPositiveButton(LocaleController.getString("Z_Cancelar", R.string.Z_Cancelar), null).show();
                                                        } 
                                                   	 
                                                    
                                                        return true;
                                                    
                                                }});

	            				    
	            				    }catch (JSONException e) {
		            			              FileLog.e("JSONException", "Error: " + e.toString());
	            				    }
	            				    catch (Exception ee) {
	            				    	
	            				    }
				}
				
			}


	
	// Shows a toast that describes the current mode: the first message when proximos is true, the
	// second otherwise. onResume calls it.
	public void mtipos(){
		if(proximos){
			Toast.makeText(getParentActivity(),LocaleController.getString("Z_MapaMsg01", R.string.Z_MapaMsg01),Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getParentActivity(),LocaleController.getString("Z_MapaMsg02", R.string.Z_MapaMsg02),Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	
}
