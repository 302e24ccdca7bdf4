/*
 * Shows a Google map centred on the device's position and, on the first position fix, downloads
 * nearby check-ins from a web endpoint and draws each one as a blue marker. Tapping a check-in
 * marker opens DescZapGrupos for that entry's id. Positions arrive from two sources, the map's own
 * my-location listener and the LocationManager's last known fix, and both feed mudouLocal, which
 * moves the user marker and the camera. A rotation-vector sensor listener turns each reading into
 * a true-north bearing for updateCamera. createView registers the sensor and location listeners,
 * and onFragmentDestroy unregisters them and cancels pending work.
 */
package org.telegram.zapzap;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.zapzap.zapgrupos.DescZapGrupos;
import org.w3c.dom.Document;

public class ZapMapaDescubra extends BaseFragment implements android.location.LocationListener, SensorEventListener {
	
	
	Document mDoc;
	AsyncTask<String, String, String> mTask;
	
	String provider;
	private LocationManager lm;
	
	/**
	 * id_app and dono_fone are filled together in CheckGrupos, so index i in both lists belongs to
	 * the same check-in.
	 */
	public List<String> id_app;
	public List<String> dono_fone;
	
   private InputStream respostainp;
   
   private Display mDisplay;
	private PowerManager mPowerManager;
	private WindowManager mWindowManager;
	
	
	boolean gpsOK;

	ProgressDialog barProgressDialog;
	
	LatLng userLocation;
	LatLng toPosition;
    
	TextView tvLatitude;
	TextView tvLongitude;
	/**
	 * Stays true until the second fix that arrives after the user marker exists; that fix
	 * re-centres the camera once more before later fixes only move the marker.
	 */
	boolean primeiravez = true;
	private MapView mapView;
	private GoogleMap googleMap;
    
	// My current location marker
	private Marker userMarker;
	private Location myLocation;
	private Location lastLocation;
	
	// stores my last bearing so i can check the diference
	private Location ultimoBearing;
	
	private SensorManager sm;
	// holds the rotation matrix calculated from the rotation vector sensor
	private float[] mRotationMatrix = new float[16];
	// this is used to adjust the difference from mag and true north
    double mDeclination;
	
	private static final int map_to_my_location = 1;
	private static final int map_list_menu_map = 2;
	private static final int map_list_menu_satellite = 3;
	private static final int map_list_menu_hybrid = 4;
	private static final int messages_list_menu_checkin = 5;
	private static final int map_instrucoes = 6;
	private static final int map_rotas = 7;
	private static final int pais = 8;
	private static final int tipos = 9;
	
	String distancia;
	/**
	 * Set on the first fix so that CheckGrupos runs only once per fragment instance, however many
	 * location updates follow.
	 */
	boolean pegou_ckeckin;
	private boolean achouGoogle = true;
	
	boolean proximos;
    TextView mensagem;
    TextView msg;
    public ZapMapaDescubra(Bundle args) {
		super(args);
	}
    Polyline line;
	@Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        swipeBackEnabled = false;
        // The caller must pass a Bundle with "proximos"; the menu's toggle item flips this value
        // when it opens the next map.
        proximos = arguments.getBoolean("proximos");
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (googleMap != null) {
			googleMap.setOnMyLocationChangeListener(null);
		}
        if (mapView != null) {
        	mapView.onDestroy();
        } 
        if (sm != null) {
        	sm.unregisterListener(this);
        }
        if (lm != null) {
        	// On API 23 and above, removeUpdates is only called when either the fine or the coarse
        	// location permission is held.
        	if (Build.VERSION.SDK_INT < 23 || ApplicationLoader.applicationContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ApplicationLoader.applicationContext.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            	lm.removeUpdates(this);
        	}
        } 
        // Cancelling both tasks here keeps their callbacks from running against a destroyed
        // fragment.
        if (libera != null) {
            libera.cancel(true);
        }
        if(barProgressDialog != null) {
        	barProgressDialog.dismiss();
        }
        try {
			if (mTask != null) {
				mTask.cancel(true);
			}
		} catch (Exception e) {
			FileLog.e("tmessages", e);
		}
    } 

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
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
        try {
        	ApplicationLoader.getInstance().trackScreenView(getClass().getSimpleName());
        } catch (Exception e) {
        	
        }
        // Runs on every resume; the dialog is identified by the key string passed to the builder.
        new OneTimeAlertDialog.Builder(getParentActivity(), "zapmapa_quee33")
        .setIcon(R.drawable.ic_ab_logo)
        .setMessage(LocaleController.getString("Z_OQZapMapa", R.string.Z_OQZapMapa))
        .setNegativeButton(LocaleController.getString("OK", R.string.OK), null)
        .show();
        
        if (mapView != null) {
            mapView.onResume();
        }
        // Each resume puts the map back to the normal type, so a satellite or hybrid choice from
        // the menu lasts only until the fragment is paused.
        if (googleMap != null) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    public View createView(Context context) {
    	
    	
        // The view and all listeners are built only on the first call; later calls return the
        // cached fragmentView and register nothing again.
        if (fragmentView == null) {	
        	// Inicia SENSORES e CONFIGURACOES
        	id_app = new ArrayList<String>();
            dono_fone = new ArrayList<String>();
        	
			sm = (SensorManager) ApplicationLoader.applicationContext.getSystemService(Context.SENSOR_SERVICE);
			// Devices without a rotation-vector sensor get no orientation updates, so
			// onSensorChanged never runs on them.
			if (sm.getSensorList(Sensor.TYPE_ROTATION_VECTOR).size() != 0) { 
				Sensor s = sm.getSensorList(Sensor.TYPE_ROTATION_VECTOR).get(0);
				sm.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
			}
			
		
			mPowerManager = (PowerManager) ApplicationLoader.applicationContext.getSystemService(Context.POWER_SERVICE); 	
			mWindowManager = (WindowManager) ApplicationLoader.applicationContext.getSystemService(Context.WINDOW_SERVICE);	
			mDisplay = mWindowManager.getDefaultDisplay();
													
			
			lm = (LocationManager) ApplicationLoader.applicationContext.getSystemService(Context.LOCATION_SERVICE);
			if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				gpsOK = true;
			} else {
				gpsOK = true;
			}
        	
            actionBar.setBackButtonImage(ru.ifsoft.network.R.drawable.ic_ab_back);
            
            actionBar.setTitle(LocaleController.getString("ZapMapa", R.string.ZapMapa));
            actionBar.setAllowOverlayTitle(true);

            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    FileLog.e("Menu clicou :",String.valueOf(id));
                    // -1 is the back button set just above, and it closes the fragment.
                    if (id == -1) {
                        finishFragment();
                    } else if (id == tipos) {
                    	// Opens ZapMapa with the opposite "proximos" flag, e.g. true here gives
                    	// false in the new Bundle.
                    	boolean oldprox = proximos;
                    	boolean newprox;
                    	if (proximos) {
                    		newprox = false;
                    	} else {
                    		newprox = true;
                    	}
                    
                        Bundle dados = new Bundle();
                        dados.putBoolean("proximos", newprox);
                        presentFragment(new ZapMapa(dados), true, false);
                    } else if (id == map_list_menu_map) {
                    	if (googleMap != null) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }  
                    } else if (id == messages_list_menu_checkin) {
                    	
                    } else if (id == map_rotas) {
                    	// Removing the route line also hides the msg text that goes with it; with
                    	// no line, nothing changes.
                    	if (line != null ) {
                    		line.remove();
                    		msg.setVisibility(View.GONE);
                    	}
                    } else if (id == map_list_menu_satellite) {
						if (googleMap != null) {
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
                        if (googleMap != null) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        }
                    } else if (id == map_to_my_location) {  
                        // Zooms four levels below the map's maximum, e.g. a maximum of 21 gives
                        // zoom 17; nothing happens before the first fix sets myLocation.
                        if (myLocation != null) {
                        	LatLng newlt = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                            if (googleMap != null) {
                                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(newlt, googleMap.getMaxZoomLevel() - 4);
                                googleMap.animateCamera(center);   
                            }
                        }
                    }
                }
            }); 
            				
			ActionBarMenu menu = actionBar.createMenu();
			menu.addItem(map_to_my_location, R.drawable.ic_ab_location);
			menu.addItem(tipos, R.drawable.ic_done);
			
			ActionBarMenuItem item = menu.addItem(0, R.drawable.ic_ab_other);
			item.addSubItem(map_list_menu_map, LocaleController.getString("Map", R.string.Map), 0);
			item.addSubItem(map_list_menu_satellite, LocaleController.getString("Satellite", R.string.Satellite), 0);
			item.addSubItem(map_list_menu_hybrid, LocaleController.getString("Hybrid", R.string.Hybrid), 0);
			
					
            fragmentView = getParentActivity().getLayoutInflater().inflate(R.layout.zap_mapa, null, false);           

            mapView = (MapView) fragmentView.findViewById(R.id.map_view);
            // The MapView must get onCreate before getMapAsync, and onResume, onPause, onLowMemory
            // and onFragmentDestroy forward the matching lifecycle calls to it.
            mapView.onCreate(null);
            
            MapsInitializer.initialize(getParentActivity());
            
            // googleMap stays null until this callback runs, so every other use of googleMap
            // checks it or runs after a fix has arrived.
            mapView.getMapAsync(new OnMapReadyCallback() {			
				@Override
				public void onMapReady(GoogleMap googleMapNew) {
					googleMap = googleMapNew;
            
          
            if (googleMap != null && gpsOK) {
            	
            	// Turns on the map's own location layer, which drives the listener below; the
            	// built-in button and compass are hidden because the action bar and sensor handle
            	// those jobs.
            	googleMap.setMyLocationEnabled(true);
            	googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            	googleMap.getUiSettings().setZoomControlsEnabled(true);
            	googleMap.getUiSettings().setCompassEnabled(false);

					
				googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
											
					@Override
					public void onMyLocationChange(Location location) {
						if (achouGoogle) {
							// Declination at the fix's position and current time is stored for
							// onSensorChanged, which adds it to the magnetic heading to get a
							// true-north bearing.
							GeomagneticField field = new GeomagneticField((float)location.getLatitude(),(float) location.getLongitude(),(float) location.getAltitude(),System.currentTimeMillis());
							mDeclination = field.getDeclination();	
							mudouLocal(location);
						}
						
					}
				});
				
				
            }

          
			
				}
			});

			if (gpsOK) {	
	      		Criteria criteria = new Criteria();
	      		criteria.setPowerRequirement(Criteria.POWER_LOW);
	      		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setCostAllowed(true);
				criteria.setSpeedRequired(false);
				
				// With enabledOnly false, the chosen provider may be one that is currently
				// switched off.
				provider = lm.getBestProvider(criteria, false);
				
				if (provider !=null && !provider.equals("")) {
					if (Build.VERSION.SDK_INT >= 23 && ApplicationLoader.applicationContext.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						
					}
					// The cached fix is passed to mudouLocal at once. The text views are looked up
					// further down and the map is usually not ready yet, so at this point
					// mudouLocal sets neither the speed text nor the marker.
					Location location = lm.getLastKnownLocation(provider);
					// The minimum distance starts at the walking value of 10 metres; update()
					// later swaps it for the car value.
					lm.requestLocationUpdates(provider, Constants.LOCATION_MIN_TIME, andando, this);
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
            
            carro_bt.setVisibility(View.GONE);
            camera_bt.setVisibility(View.GONE);
            
            Button insere_bt = (Button) fragmentView.findViewById(R.id.camera_botao2);
         
		  // Toggles car mode. Turning it on tilts the camera to 65.5 degrees and widens the update
		  // distance to 30 metres. Turning it off flattens the camera and goes back to 10 metres.
		  // Either way, follow mode (segue) is switched off.
		  carro_bt.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
					camera_bt.setImageResource(R.drawable.camera_off);
            		segue = false; 
					if (myLocation != null) {
						if (cameraON) {
							carro_bt.setImageResource(R.drawable.carro_off);
							cameraON = false;
            				LatLng newlt = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                        	currentPlace = new CameraPosition.Builder().target(newlt).bearing(0).tilt(0).zoom(googleMap.getMaxZoomLevel() - 4).build();
                    		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
            				update(andando);
          				}   else {
        					LatLng newlt = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                        	currentPlace = new CameraPosition.Builder().target(newlt).bearing(0).tilt(65.5f).zoom(googleMap.getMaxZoomLevel() - 4).build();
                    		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
                    		carro_bt.setImageResource(R.drawable.carro);
          					cameraON = true;
          					update(carro);
          				}
          				
        			} else {
						Toast toast1 = Toast.makeText(getParentActivity(),LocaleController.getString("Z_AguardeLoc", R.string.Z_AguardeLoc), Toast.LENGTH_SHORT);
						toast1.show();
        			}    
            	}
            }
			);  
            
            // Always leaves car mode first, then toggles follow mode, which positionMarker honours
            // while car mode is off; the catch swallows any failure in this handler.
            camera_bt.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
					try {
						carro_bt.setImageResource(R.drawable.carro_off);
						cameraON = false;
        				LatLng newlt = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    	currentPlace = new CameraPosition.Builder().target(newlt).bearing(0).tilt(0).zoom(googleMap.getMaxZoomLevel() - 4).build();
                		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
        				update(andando);
            		
						if (myLocation != null) {
							
            				if (segue) {
            					camera_bt.setImageResource(R.drawable.camera_off);
	            				segue = false;
	            			} else {
	            				
	            				camera_bt.setImageResource(R.drawable.camera);
	            				segue = true;
	            			}       			
	           			} else {
							Toast toast1 = Toast.makeText(getParentActivity(),LocaleController.getString("Z_AguardeLoc", R.string.Z_AguardeLoc), Toast.LENGTH_SHORT);
							toast1.show();
	           			}
          			}
          			catch (Exception e) {
          			}
            	}
            }
			);  
            
		}
        return fragmentView;

    }
	
	private AsyncTask<String, String, String> libera;
	
	boolean segue = false;
	private String TAG = "ZAPMAPA";
	MeuPais meupais = new MeuPais(getParentActivity());
	/**
	 * Called for the third and later fixes. At that point mudouLocal has already created
	 * userMarker, so it is never null here.
	 */
	private void positionMarker(Location location) {
        if (location != null && googleMap != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            userMarker.setPosition(latLng);
            // The camera follows the marker only in follow mode with car mode off, e.g. segue true
            // and cameraON false.
            if(!cameraON && segue){
	            currentPlace = new CameraPosition.Builder().target(latLng).zoom(googleMap.getMaxZoomLevel() - 4).build();
	            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
            }
        }
    }
	

	@Override
	public void onLocationChanged(Location location) {
		// Not use
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Not use

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Not use

	}
	
	
	
	/**
	 * "Yes" closes this fragment and then tries to open the system location settings, ignoring any
	 * failure to start them; "No" cancels the dialog and closes the fragment.
	 */
	private void buildAlertMessageNoGps() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
    	builder.setMessage(LocaleController.getString("Z_SemGPS", R.string.Z_SemGPS))
    	       .setCancelable(false)
    	       .setPositiveButton(LocaleController.getString("Z_Sim", R.string.Z_Sim), new DialogInterface.OnClickListener() {
    	           public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
    	        		finishFragment();
    	               try {
						getParentActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					} catch (Exception e) {}
    	               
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
	
	
	double m_lat = 0;
	double m_lng = 0;
	
	private boolean attGoogle = true;
	/**
	 * Handles one fix. It updates the speed text, starts the one-time check-in download, logs
	 * distance and bearing from earlier fixes, stores the fix as myLocation, then creates or moves
	 * the user marker.
	 */
	private void mudouLocal(Location location) {
		
		
		// mensagem is null while createView's early call runs, because the text views are looked
		// up after that call.
		if (mensagem != null) {
			
			mensagem.setText("Vel: "+String.valueOf(location.getSpeed()));
		}

	
		FileLog.e(TAG, "====================================");
		FileLog.e(TAG, "Primeira vez:"+String.valueOf(primeiravez));
		FileLog.e(TAG, "====================================");
		
		FileLog.e(TAG, "Local Anterior :"+ String.valueOf(myLocation));
		FileLog.e(TAG, "Local Novo :"+ String.valueOf(location));
		
		// These coordinates are what CheckGrupos puts into its query, so the first fix decides
		// which check-ins are loaded.
		m_lat = location.getLatitude();
		m_lng = location.getLongitude();

		
		if (!pegou_ckeckin) {
			pegou_ckeckin = true;
			CheckGrupos();
		}
		
		if (myLocation != null) {
			FileLog.e(TAG, "Distância :"+ String.valueOf(distance(myLocation.getLatitude(), myLocation.getLongitude(), location.getLatitude(), location.getLongitude())));
			double dis = distance(myLocation.getLatitude(), myLocation.getLongitude(), location.getLatitude(), location.getLongitude());
		}
	 
		FileLog.e(TAG, "Velocidade: "+ String.valueOf(location.getSpeed()));
		FileLog.e(TAG, "Exatidão: "+ String.valueOf(location.getAccuracy()));
		
		FileLog.e(TAG, "====================================");
		FileLog.e(TAG, "Achou Google:"+String.valueOf(achouGoogle));
		FileLog.e(TAG, "====================================");
		
		// ultimoBearing is only ever set here, on the first fix, so later bearings are measured
		// from that first position rather than from the previous one.
		if (ultimoBearing == null) {
			ultimoBearing = location;
		}
		if (myLocation != null) {
			float targetBearing = ultimoBearing.bearingTo(location);
			
			int b =  (int) (targetBearing);
			FileLog.e(TAG, "Bearing :"+ String.valueOf(b));
		}
		
		
		// myLocation is replaced only after the distance and bearing against the previous fix have
		// been taken.
		myLocation = location;
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
				
		LatLng loc = new LatLng(latitude, longitude);
		if (googleMap != null) {
			// The first fix after the map is ready adds the user marker and zooms to it; the next
			// fix re-centres once (primeiravez), and later fixes go to positionMarker.
			if (userMarker == null) {
				userMarker = googleMap.addMarker(new MarkerOptions().position(loc).draggable(false));
    			CameraUpdate center = CameraUpdateFactory.newLatLngZoom(loc, googleMap.getMaxZoomLevel() - 4);
            	googleMap.animateCamera(center);                	
			} else {
    			if (primeiravez) {
    				CameraUpdate center = CameraUpdateFactory.newLatLngZoom(loc, googleMap.getMaxZoomLevel() - 4);
                	googleMap.animateCamera(center);
                	primeiravez = false;
				} else {
    				positionMarker(location);
    			}	
    		}
		}
	}
	
	

	// great-circle distance between two coordinates, in statute miles
	private double distance(double lat1, double lon1, double lat2, double lon2) {
	    // Spherical law of cosines. E.g. two points on the equator one degree of longitude apart
	    // give a central angle of 1 degree, which is 60 nautical miles, or about 69.09 statute
	    // miles after the 1.1515 factor.
	    double theta = lon1 - lon2;
	    double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
	    dist = Math.acos(dist);
	    dist = rad2deg(dist);
	    // One degree of arc is 60 nautical miles; multiplying by 1.1515 turns nautical miles into
	    // statute miles.
	    dist = dist * 60 * 1.1515;
	    return (dist);
	}

	private double deg2rad(double deg) {
	    return (deg * Math.PI / 180.0);
	}

	private double rad2deg(double rad) {
	    return (rad * 180.0 / Math.PI);
	}
	
	int contaB = 0;
	/**
	 * Minimum distances in metres between location updates: 10 while walking, 30 in car mode.
	 */
	float andando = 10.0f;
	float carro = 30.0f;
	
	ImageView carro_bt;
	private boolean cameraON = false;
	
	
	/**
	 * Re-registers the location listener on the same provider with a new minimum distance. On API
	 * 23 and above this happens only when a location permission is held.
	 */
	private void update(float metros){
		if (lm != null && (Build.VERSION.SDK_INT < 23 || ApplicationLoader.applicationContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ApplicationLoader.applicationContext.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			// Removing first means only one registration is ever active, so the old distance
			// threshold stops applying.
			lm.removeUpdates(this);
			lm.requestLocationUpdates(provider, Constants.LOCATION_MIN_TIME, metros, this);
		}
	}
	
	private CameraPosition currentPlace;
    ImageView camera_bt;

         
    
    public void CheckGrupos() {
		// A GET with the first fix's latitude and longitude as query parameters, sent with HTTP
		// basic authentication.
		String url_a  = "https://"+Variaveis.LOAD_BALANCE_WEB_LOAD+"/zapmapa_novo.php?lat="+m_lat+"&lng="+m_lng;
		FileLog.e("JACKSON SYNC GERAL", url_a);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
		client.get(getParentActivity(), url_a, new AsyncHttpResponseHandler() { 
		@Override 
		public void onStart() { 
		    // called before request is started (MENSAGENS ANTES DE RODAR)
		} 
    
		@Override 
		public void onSuccess(int statusCode, Header[] headers, byte[] response) { 
			try {
				// The body is decoded as UTF-8 and must be a JSON object whose "checkins" array
				// holds objects with string fields lat, lng, numero, id_app and web.
				String str = new String(response, "UTF-8");
				FileLog.e("JACKSON SYNC GERAL", str);
				String result = str;
				FileLog.e(TAG, "Checkin: "+ String.valueOf(result));
				try {
					JSONObject jObj = new JSONObject(result);
					JSONArray jArr = jObj.getJSONArray("checkins");
					FileLog.e(TAG, "Checkin: "+ String.valueOf(jArr.length()));
					int i = 0;

					// A bad entry throws out of the loop. Markers added before it stay on the map,
					// but the click listener below is then never installed.
					for (i = 0; i < jArr.length(); i++) {
						JSONObject obj = jArr.getJSONObject(i);
						double lat = Double.parseDouble(obj.getString("lat"));
						double lng = Double.parseDouble(obj.getString("lng"));
						LatLng position = new LatLng(lat, lng);
                        
						String s_numero = obj.getString("numero");
						// Plus signs are removed from numero before it is stored in markerMap and
						// dono_fone.
						s_numero = s_numero.replace("+", "");
						
						String id_app_u = obj.getString("id_app");
						String fotourl_u = obj.getString("web");
						String dono_fone_u = s_numero;
						
						Marker marker =googleMap.addMarker(new MarkerOptions()
							.position(position)
							.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
						// The marker's id maps to "id_app,numero", which the click listener splits
						// apart again.
						markerMap.put(marker.getId(), id_app_u+","+s_numero);
						marker.showInfoWindow();
				
						dono_fone.add(dono_fone_u);
						id_app.add(id_app_u);
					}
					// The listener is installed after all markers are added, and it replaces any
					// earlier marker-click listener on the map.
					googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {  
						@Override
						public boolean onMarkerClick(Marker marker) {
							marker.showInfoWindow();
							// The user's own marker only shows a toast and opens nothing.
							if (marker.equals(userMarker)) {
								Toast.makeText(getParentActivity(),LocaleController.getString("Z_EVoce", R.string.Z_EVoce), Toast.LENGTH_SHORT).show();
							} else {
								// s keeps its last value when the marker has no entry, so a marker
								// missing from markerMap reuses the previous tap's id.
								if(markerMap.get(marker.getId()) != null){
									s = markerMap.get(marker.getId());
						        }
                   			
								String row[] = s.split(",");
								FileLog.e("ZAPMAPANOVO", "MarkerID: "+s);
								// row[0] is the id_app part, e.g. a stored value of "42,<numero>"
								// opens DescZapGrupos with chat_id 42; a non-numeric id_app throws
								// NumberFormatException here.
								getParentActivity().startActivity(new Intent(getParentActivity(), DescZapGrupos.class).putExtra("chat_id", Integer.parseInt(row[0])));
							}
							// Returning true consumes the tap, which suppresses the map's default
							// centring and info window; that is why showInfoWindow is called
							// explicitly above.
							return true;
						}              
					}); 
            				
				} catch (JSONException e) {
					FileLog.e("JSONException", "Error: " + e.toString());
				} catch (Exception e) {
				}       
        	} catch (Exception e1) {	
			}
		}  
    	     
        @Override  
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {  
        	FileLog.e("JACKSON SYNC ERRO", e.toString());
        } 
		});   
	}

	/**
	 * Filled by CheckGrupos and read by the marker-click listener.
	 */
	private HashMap<String, String> markerMap = new HashMap<String, String>();
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {  
		// Aqui estão totas informações de giroscópio... (event.values[n])
			SensorManager.getRotationMatrixFromVector(mRotationMatrix , event.values);
			float[] orientation = new float[3];
			SensorManager.getOrientation(mRotationMatrix , orientation);
	    	// orientation[0] is the azimuth in radians against magnetic north. Adding the
	    	// declination in degrees gives true north, e.g. pi/2 radians is 90 degrees, and a
	    	// declination of -20 gives a bearing of 70.
	    	float bearing = (float) (Math.toDegrees(orientation[0]) + mDeclination);
			updateCamera(bearing);
		}
	}
    

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Not use here
	}

	private void updateCamera(float bearing) {
		if (googleMap != null) {
        }
	}
    
    protected ArrayList<TLRPC.User> globalSearch = new ArrayList<TLRPC.User>();

    
    
    private long reqId = 0;
    private int lastReqId;
    private String s;

	private static final int edit_name = 1;
    private static final int logout = 2;
    
  	public void mtipos() {
		if (proximos) {
			
		}
  	}
  	private int respostab = 0;
  	JSONObject json = null;
  	JSONArray jsonarray = null;
	
}
