/*
 * Drives the main map screen. It shows the signed-in user's groups in a spinner, draws markers for
 * the selected group's members and circles for its zones, and copies the user's own position into
 * every group they joined. onCreate wires up Firebase, the auth listener, two Google API clients
 * and several lasting listeners on the user's node that rebuild the group lists. Picking a group
 * sets groupRefId, then re-subscribes the member and zone listeners under that node. Each
 * saveUserInformation call pushes the position to the joined groups and checks their zones,
 * storing each member's Inside/Outside state and sending a push message from a background thread
 * when it changes. Drawer items lead to dialogs and other screens for adding, joining and leaving
 * groups, zones, settings, help and sign-out.
 */
package com.hf.locator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.Result;
import com.google.android.gcm.server.Sender;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Serves as the map-ready callback and as the connection callback target of googleApiClient; the
 * same instance is also passed as the failure listener of the auto-managed sign-in client.
 */
public class MainActivity extends WrapperActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Location Services client. It is connected in onStart and disconnected in onStop, and
     * onConnected reads the last known location through it.
     */
    public GoogleApiClient googleApiClient;
    private GoogleMap mMap;
    Location currentLocation;
    Location currentLocationl;
    /**
     * Set to the running activity in onCreate; onDestroy leaves it set.
     */
    static MainActivity instance;
    /**
     * Marker for the signed-in user's own position. saveUserInformation and onConnected only
     * create it when it is null, so code that removes it also sets it to null to let a new one be
     * placed.
     */
    private Marker myMarker;
    /**
     * Last member marker added; each one is also kept in markers so a refresh can remove it.
     */
    private Marker memMarker;
    /**
     * Root database reference built in onCreate from the firebase_url resource. Every read and
     * write in this class starts from it, with a user or group id as the first child.
     */
    static Firebase myFirebaseRef;
    String newGp;
    Spinner spinner;
    /**
     * Result of the latest checkConnection run. The drawer and invite handlers reset it to false
     * after acting, so each action has to check again.
     */
    static Boolean isConnected = false;
    /**
     * Rebuilt with the new position when saveUserInformation gets isUpdated true; the join dialog
     * sets its group name and the invite button calls its invite dialog.
     */
    Config userInformation;
    /**
     * Firebase Auth uid of the signed-in user. It keys the user's own node and the user's entry
     * under each group's Members.
     */
    String regId;
    String removeId;
    /**
     * Display name. It is first read from the cached "user" preference and then kept current by
     * the UserName listener; each Groups refresh puts it back as the first entry of groupName.
     */
    String user;
    /**
     * Backing list of the spinner adapter, and also of the leave dialog's adapter: the user's own
     * name, then joined group names, then added group names. List positions double as spinner and
     * dialog positions.
     */
    List<String> groupName;
    /**
     * Joined groups keyed by the owner's node id, with the group name as value; setGroupRefId and
     * the leave dialog search it by value.
     */
    HashMap<String, String> joingroupList;
    /**
     * Entries from every other child of the Groups node, keyed by group name; only the keys go
     * into groupName.
     */
    HashMap<String, String> addedgroupList;
    ArrayAdapter<String> spinnerAdapter;
    /**
     * Up to the first four letters of user, used in the title of the own marker.
     */
    String name;
    /**
     * Member markers currently on the map; markGpMembers removes them all before redrawing.
     */
    List<Marker> markers;
    /**
     * Zone circles currently on the map; drawZoneAreas removes them all before redrawing.
     */
    List<Circle> zoneList;
    String token;
    LinearLayout linear;
    String tokensend;
    /**
     * Push tokens gathered by getToken, with duplicates skipped; createNotificationAlert sends
     * each alert to a copy of this list.
     */
    List<String> tokensendList;
    FirebaseAuth auth;
    FirebaseUser firebaseUser;
    /**
     * Text typed in the join dialog: the owner's node id and the group name joined by an
     * underscore.
     */
    String code;
    /**
     * Id of the node the selected group lives under: the owner's id for a joined group, regId
     * otherwise. markGpMembers and drawZoneAreas read it, so setGroupRefId must run before them.
     */
    String groupRefId;
    /**
     * False while a joined group is selected; invites and zone editing are refused for it.
     */
    Boolean isOwnGroup = true;
    private static final int LOCATION_INTERVAL = 1000;
    private static final float LOCATION_DISTANCE = 0;
    private double latitude;
    private double longitude;
    private static final String PREF_NAME = "AndroidHivePref";
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String SMS_DEFAULT_APPLICATION = "sms_default_application";
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the preferences file is private to this app.
     */
    int PRIVATE_MODE = 0;

    /**
     * Provider states read by onGPSEnable; both must be true for the location service to be
     * started there.
     */
    boolean gps_enabled;
    boolean network_enabled;
    LocationRequest locationRequest;
    LocationManager locationManager;
    ImageView invite;
    ImageView viewMode;
    String tag = "MainActivity";
    /**
     * Options of the last zone circle drawn; onMapReady adds it again when it is set.
     */
    CircleOptions circle;
    Bundle bundle;
    /**
     * Group name passed in the "groupname" extra; the Groups listener moves the spinner to it
     * whenever the list is rebuilt.
     */
    String zoneGroup;
    /**
     * Built-in profile pictures; a one-character ProfileImage value is an index into this array.
     */
    TypedArray pimageArray;
    /**
     * Marker frame images; scaleBitmap picks one at random for each marker.
     */
    TypedArray markerArray;
    private FirebaseAuth.AuthStateListener authListener;
    /**
     * User's ProfileImage value from the database: "default", a one-character index into
     * pimageArray, or Base64 image data. It is copied into each joined group's member entry.
     */
    String imagePosition;
    /**
     * Created and registered only for a logged-in session; onDestroy unregisters it only when it
     * was created.
     */
    GpsLocationReceiver locationReceiver;
    Boolean isfirstTimeInstalled;
    String msg;
    String messagePackageName;
    /**
     * Sender key produced in createNotificationAlert; it keeps its previous value when decryption
     * throws.
     */
    String key;
    /**
     * Google Sign-In client. enableAutoManage ties its connection to this activity's lifecycle,
     * and it is used here only by googleSignOut.
     */
    public GoogleApiClient mGoogleApiClient;
    ImageView members;
    ImageView menu;
    SessionManager session;
    /**
     * Listener on the user's info/UserName node, registered in onCreate.
     */
    ValueEventListener listener;
    // The selected group's lasting listeners, removed when another group is picked, and the last
    // location update's listener on the joined groups, removed by the next update.
    Firebase zoneRef, membersRef, joinRef;
    ValueEventListener zoneListener, membersListener, joinListener;
    /**
     * Positions checked in the leave dialog, used as indexes into groupName.
     */
    ArrayList<Integer> mSelectedItems;

    /**
     * Drawer labels. The list has a header view at position 0, so drawer position n shows
     * options[n - 1]; for example, position 9 is "Privacy Policy".
     */
    static final String[] options = new String[]{"GroupName", "Add Group", "Join Group", "Leave Group", "Zone Alert", "Settings", "Help", "Sign Out","Privacy Policy"};
    /**
     * Drawer icons, matched to options by index.
     */
    static final int[] icon = new int[]{R.drawable.drawer_group, R.drawable.drawer_addgp, R.drawable.drawer_joingp, R.drawable.drawer_leavegp, R.drawable.drawer_zonealert, R.drawable.drawer_setting, R.drawable.drawer_help, R.drawable.drawer_signout,R.drawable.drawer_help};
    ListView listView;
    DrawerLayout drawerLayout;
    DrawerListAdapter drawerListAdapter;
    Set<String> set;
    /**
     * Mutable marker bitmap built by scaleBitmap; picon is made from it.
     */
    Bitmap bmp;
    /**
     * Randomly chosen frame image decoded by scaleBitmap.
     */
    Bitmap shape;
    Bitmap galleryImage;
    Bitmap resimage;
    SharedPreferences.Editor editor;
    SharedPreferences pref;

    /**
     * Picture decoded by addMember before it is clipped for the members strip.
     */
    Bitmap maskImage;
    /**
     * Clipped thumbnail produced by maskBitmap and shown in the members strip.
     */
    Bitmap result;
    Bitmap bg;
    Bitmap mask;
    /**
     * Thumbnails added to the strip since the last members refresh.
     */
    int count;
    /**
     * Icon composed by the latest scaleBitmap call; addMarker reads it right after calling
     * scaleBitmap, so each marker gets the icon just built for it.
     */
    BitmapDescriptor picon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_layout);

        // Must run before any Firebase reference is built; myFirebaseRef is created further down.
        Firebase.setAndroidContext(this);
        loadIconad(R.id.iconad);
        loadAdmobBanner(R.id.adViewbanner);
        instance = MainActivity.this;


        // When offline this only shows a toast; onCreate carries on either way.
        checkConnection(MainActivity.this);

        session = new SessionManager(getApplicationContext());
        // These typed arrays are kept for the activity's lifetime and read by index in addMember,
        // addMarker and scaleBitmap.
        pimageArray = getResources().obtainTypedArray(R.array.pImageIds);
        markerArray = getResources().obtainTypedArray(R.array.markerbg);

        session.checkLogin(MainActivity.this);

        pref = getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();


        auth = FirebaseAuth.getInstance();

        // Registered in onStart and removed in onStop. With no signed-in user it opens
        // SignupActivity and closes this screen; otherwise it loads the interstitial ads and their
        // listeners.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user == null) {
                    startActivity(new Intent(MainActivity.this, SignupActivity.class));
                    finish();
                } else {
                    loadAdmobInterstitial();
                    loadFBInterstitialAd();
                    setFBIntersttialListener();
                    setAdmobInterstitialListener();
                }
            }
        };


        // Extras are present when another screen opens this one for a specific group.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            zoneGroup = bundle.getString("groupname");

        }


        spinner = (Spinner) findViewById(R.id.spinner);
        invite = (ImageView) findViewById(R.id.invite);
        viewMode = (ImageView) findViewById(R.id.viewmode);
        linear = (LinearLayout) findViewById(R.id.linear);
        members = (ImageView) findViewById(R.id.members);
        menu = (ImageView) findViewById(R.id.menu);
        listView = (ListView) findViewById(R.id.list_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout);
        // The header view takes list position 0, which shifts every drawer item by one in
        // itemClickListener.
        View view = getLayoutInflater().inflate(R.layout.list_header, null);
        listView.addHeaderView(view);
        drawerListAdapter = new DrawerListAdapter(this, options, icon);
        listView.setAdapter(drawerListAdapter);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        // SRC_ATOP keeps the background's shape and paints its opaque pixels black.
        spinner.getBackground().setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);


        markers = new ArrayList<>();
        zoneList = new ArrayList<>();
        tokensendList = new ArrayList<>();

        // Built after setAndroidContext, as the Firebase client requires.
        myFirebaseRef = new Firebase(getString(R.string.firebase_url));

        firebaseUser = auth.getCurrentUser();


        // A listener for location provider changes, registered only for a logged-in session.
        if (session.isLoggedIn()) {
            locationReceiver = new GpsLocationReceiver();
            registerReceiver(locationReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
            Log.d(tag, "broadcast registered");
        }

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();


        // Started here regardless of the provider check; onGPSEnable starts it again when both
        // providers are on.
        startService(new Intent(MainActivity.this, LocationService.class));

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage connects and disconnects this client with the activity lifecycle, so
        // nothing here connects it by hand.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


        // Runs the provider check now; onConnected runs it again on each connection.
        onGPSEnable();

        // All per-user setup needs a signed-in Firebase user. Without one, only the click and
        // selection listeners below are attached.
        if (firebaseUser != null) {

            // isInstaled defaults to true, so only the first launch after install opens the help
            // screen. The flag is saved as false before the help screen starts.
            isfirstTimeInstalled = pref.getBoolean("isInstaled", true);
            if (isfirstTimeInstalled) {
                isfirstTimeInstalled = false;
                editor.putBoolean("isInstaled", isfirstTimeInstalled);
                editor.commit();

                Intent intent = new Intent(this, HelpActivity.class);
                intent.putExtra("installed", true);
                startActivity(intent);
            }

            regId = firebaseUser.getUid();

            // The device token is cached locally and written under info/token, where getToken
            // reads it for alerts.
            token = FirebaseInstanceId.getInstance().getToken();

            storeRegIdInPref(token);

            sendRegistrationToServer(token);


            joingroupList = new HashMap<>();
            addedgroupList = new HashMap<String, String>();
            groupName = new ArrayList<String>();

            userInformation = new Config(MainActivity.this, regId);

            // The cached name lets the spinner show the user's own entry before the database
            // answers.
            user = pref.getString("user", null);

            if (user != null) {
                groupName.add(user);
                spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, groupName);
                spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                spinner.setAdapter(spinnerAdapter);
                drawerListAdapter.setGroupName(user);
            }



            // Lasting listener on info/UserName. A name not yet in groupName is appended, cached
            // under "user" and the spinner rebuilt; a name already in the list changes nothing.
            listener = myFirebaseRef.child(regId).child("info").child("UserName").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        user = dataSnapshot.getValue().toString();
                    if (!groupName.contains(user)) {
                        groupName.add(user);
                        editor.putString("user", user);
                        editor.commit();

                        spinnerAdapter = new ArrayAdapter<String>(MainActivity.this, R.layout.spinner_item, groupName);
                        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                        spinner.setAdapter(spinnerAdapter);
                        // The drawer header follows whichever item the spinner reports as selected
                        // after the adapter swap.
                        drawerListAdapter.setGroupName(spinner.getSelectedItem().toString());
                    }
                }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });
            Log.d(tag, "user: " + user);
            // Rebuilds groupName on every change under Groups: user first, then the values of the
            // "join" child, then the keys of every other child. Example: join {ownerA: "Team"}
            // plus added {"Family": x} gives [user, "Team", "Family"].
            myFirebaseRef.child(regId).child("Groups").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // Cleared in place rather than replaced, because spinnerAdapter and the leave
                    // dialog's adapter hold this same list.
                    if (groupName != null) groupName.clear();
                    groupName.add(user);
                    if (addedgroupList != null) addedgroupList.clear();
                    if (joingroupList != null) joingroupList.clear();

                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        for (DataSnapshot post : postSnapshot.getChildren()) {

                            String fkey = post.getKey();
                            String fvalue = post.getValue().toString();
                            Log.d(tag, "snpshot: K V" + fkey + " " + fvalue);

                            // Each grandchild goes to joingroupList when its parent key is "join"
                            // in any case, and to addedgroupList otherwise.
                            if (postSnapshot.getKey().equalsIgnoreCase("join")) {
                                Log.d(tag, "if " + postSnapshot.getKey());
                                joingroupList.put(fkey, fvalue);
                            } else {
                                Log.d(tag, "else " + postSnapshot.getKey());
                                addedgroupList.put(fkey, fvalue);

                            }
                        }
                    }
                    // HashMap iteration order decides the order of the joined names and of the
                    // added names.
                    groupName.addAll(joingroupList.values());
                    groupName.addAll(addedgroupList.keySet());
                    // Reapplies the group named by the launching intent each time the list is
                    // rebuilt; getPosition returns -1 when the name is not in the adapter.
                    if (bundle != null && zoneGroup != null && spinnerAdapter != null) {
                        int spinnerPosition = spinnerAdapter.getPosition(zoneGroup);
                        spinner.setSelection(spinnerPosition);
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    System.out.println("The read failed: " + firebaseError.getMessage());

                }
            });

            // Keeps imagePosition and the cached "pImage" preference in step with the stored
            // profile image, which saveUserInformation and the join dialog copy into group
            // entries.
            myFirebaseRef.child(regId).child("info").child("ProfileImage").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                        imagePosition = dataSnapshot.getValue().toString();
                        editor.putString("pImage", imagePosition);
                        editor.commit();
                    }
                }
                @Override
                public void onCancelled(FirebaseError firebaseError) {

                }
            });
        }
        // A single shared handler serves the invite button; the spinner and drawer list get the
        // selection and item handlers defined below.
        invite.setOnClickListener(clickListener);
        spinner.setOnItemSelectedListener(selectListener);
        listView.setOnItemClickListener(itemClickListener);

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(listView);
            }
        });
        // Toggles between normal and satellite map types; the icon shows the mode the next tap
        // will switch to.
        viewMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        viewMode.setImageResource(R.drawable.normal_mode);
                    } else {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        viewMode.setImageResource(R.drawable.satalite_mode);

                    }
                }
            }
        });
    }

    @Override

    protected void onStart() {
        // Firebase calls an auth state listener once when it is added, so each start re-runs the
        // signed-in check.
        auth.addAuthStateListener(authListener);
        // A successful connection leads to onConnected.
        googleApiClient.connect();
        super.onStart();

    }

    @Override
    protected void onPause() {
        Log.d(tag, "onPause");
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The map fragment is only asked until onMapReady has stored mMap; until then every
        // drawing method checks mMap for null and skips the map work.
        if (mMap == null) {
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    protected void onStop() {

        Log.d(tag, "onStop");
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
        // Disconnects only when connected, so a stop before the connection completes is harmless.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer and only leaves the screen when it is already closed.
        if (drawerLayout.isDrawerOpen(listView)) {
            drawerLayout.closeDrawer(listView);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Log.d(tag, "onDestroy");
        // Recycles the bitmaps the marker and thumbnail helpers built last; earlier ones were
        // already replaced in these fields.
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
        if (bg != null) {
            bg.recycle();
            bg = null;
        }
        if (result != null) {
            result.recycle();
            result = null;
        }
        if (maskImage != null) {
            maskImage.recycle();
            maskImage = null;
        }
        if (resimage != null) {
            resimage.recycle();
            resimage = null;
        }
        if (galleryImage != null) {
            galleryImage.recycle();
            galleryImage = null;
        }
        if (shape != null) {
            shape.recycle();
            shape = null;
        }
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        // Matches the conditional registration in onCreate.
        if (locationReceiver != null) {

            unregisterReceiver(locationReceiver);
        }
        super.onDestroy();
    }


    /**
     * Starts LocationService only when both the GPS and network providers are on. If either is
     * off, a toast and a dialog offer the system location settings instead.
     */
    public void onGPSEnable() {

        locationRequest = new LocationRequest();
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        gps_enabled = false;
        network_enabled = false;
        // Each lookup is guarded separately, so a failure on one provider leaves that flag false
        // and the other is still checked.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (gps_enabled && network_enabled) {
            startService(new Intent(MainActivity.this, LocationService.class));
        } else {
            Log.d(tag, "enable gps");
            Toast.makeText(this, "Please enable Gps to get location updates", Toast.LENGTH_LONG).show();


            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
            alertDialog.setTitle("Enable GPS ?");
            alertDialog.setMessage("Please enable GPS to get accurte locations.");
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system location settings and closes the dialog; the result is not
                    // read back, so the next onConnected repeats the check.
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();

        }

    }

    /**
     * Sets the static isConnected from every network interface: true at the first one in the
     * CONNECTED state, a "connecting" toast for each CONNECTING one found before it, and an
     * offline toast when none is connected.
     */
    public static void checkConnection(Context context) {
        ConnectivityManager check = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = check.getAllNetworkInfo();
        // Reset first, so a true value from an earlier call cannot survive this one.
        isConnected = false;
        for (int i = 0; i < info.length; i++) {
            if (info[i] != null) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    isConnected = true;
                    break;
                } else if (info[i].getState() == NetworkInfo.State.CONNECTING) {
                    Toast.makeText(context, "Please wait Connecting..", Toast.LENGTH_LONG).show();
                }
            }
        }
        if (isConnected == false) Toast.makeText(context, "No Intrnet Connection", Toast.LENGTH_LONG).show();
        Log.d("MainActivity", "isConnected " + isConnected);
    }

    /**
     * Shows a new position on the map and copies it into each joined group's member entry; a null
     * groupName falls back to the user's own name. With isUpdated true, the Config is rebuilt and
     * the old own marker removed, so a fresh marker is placed at the new position.
     */
    protected void saveUserInformation(double latitude, double longitude, String timestamp, String groupName, Boolean isUpdated) {
        if (groupName == null) groupName = user;
        if (isUpdated) {
            userInformation = new Config(MainActivity.this, latitude, longitude, timestamp, groupName);
            userInformation.regId = regId;
            userInformation.setLatitude(latitude);
            userInformation.setLongitude(longitude);
            userInformation.setTimestamp(timestamp);
            userInformation.setGroupName(groupName);

        if (myMarker != null) myMarker.remove();
        myMarker = null;
        }

        LatLng latLng = new LatLng(latitude, longitude);
        // For example, user "Samantha" gives name "Sama". A name of four letters or fewer leaves
        // name as it was, so the title can read the timestamp followed by "null".
        if (user != null && user.length() > 4) {
            name = user.substring(0, 4);
        }
        if (mMap != null) {
            if (myMarker == null) {
                myMarker = mMap.addMarker(new MarkerOptions().position(latLng).draggable(true).title(timestamp + name));
            }
            // Moves the camera to the position and keeps the current zoom.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }

        // regId is needed for both the join path and the member key.
        if (regId != null) {
            if (joinListener != null) joinRef.removeEventListener(joinListener);
            joinRef = myFirebaseRef.child(regId).child("Groups").child("join");
            // Fires at once with the current joined groups and again whenever the join list
            // changes. Each time it writes the latitude, longitude and timestamp captured by this
            // call.
            joinListener = joinRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.hasChildren()) {
                        for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                            String id = postSnapshot.getKey();
                            Firebase fchild = myFirebaseRef.child(id).child("Members").child(regId);
                            // The profile image is written to every joined group before the
                            // coordinates.
                            fchild.child("ProfileImage").setValue(imagePosition);
                            if (fchild.getKey().equals(null)) {
                                Log.d(tag, "true");
                                fchild.setValue(userInformation);

                            } else {
                                fchild.child("latitude").setValue(latitude);
                                fchild.child("longitude").setValue(longitude);
                                fchild.child("timestamp").setValue(timestamp);
                            }
                            // Zone checks and token fetches are separate one-off reads, so they
                            // finish in any order relative to each other and to the writes above.
                            checkZoneArea(id, latitude, longitude);
                            getToken(id);
                        }
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    System.out.println("The read failed: " + firebaseError.getMessage());

                }
            });

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map for every drawing method and sets the starting zoom to 15, the level the
        // other camera moves aim for.
        mMap = googleMap;
        mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        // Draws a zone circle recorded before the map was ready.
        if (circle != null) mMap.addCircle(circle);

    }

    @Override
    public void onConnected(Bundle bundle) {
        onGPSEnable();
        currentLocation = LocationServices.FusedLocationApi
                .getLastLocation(googleApiClient);
        if (currentLocation != null) {
            Double currentLatitude = currentLocation.getLatitude();
            Double currentLongitude = currentLocation.getLongitude();
            Log.d("checkLocation", "location " + currentLatitude + " " + currentLongitude);
            LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

            if (mMap != null) {
                // The own marker is added only when none exists, so a marker placed by
                // saveUserInformation is kept.
                if (myMarker == null)
                    myMarker = mMap.addMarker(new MarkerOptions().position(latLng).draggable(true).title(name));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                mMap.animateCamera(CameraUpdateFactory.zoomTo(15f));
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    /**
     * The invite code is the owner's node id and the group name joined by the first underscore.
     * For example, "abc123_Road_Trip" gives id "abc123" and group "Road_Trip". A code with no
     * underscore makes separated[1] throw, which shows the invalid-code toast.
     */
    public void showJoinGroupDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        setDialogProperties(dialog);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        final EditText inputText = (EditText) dialog.findViewById(R.id.groupname);
        Button join = (Button) dialog.findViewById(R.id.add);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        dialogTitle.setText("Join Group");
        inputText.setHint("Invite Code");
        join.setText("Join");
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                code = inputText.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    try {
                        String[] separated = code.split("_", 2);
                        String getid = separated[0];
                        String gpName = separated[1];
                        userInformation.setGroupName(gpName);
                        // Writes the member entry under the owner's node, then records the group
                        // under the user's own join child, which the Groups listener turns into a
                        // spinner entry.
                        myFirebaseRef.child(getid).child("Members").child(regId).child("groupName").setValue(gpName);
                        myFirebaseRef.child(getid).child("Members").child(regId).child("ProfileImage").setValue(imagePosition);
                        myFirebaseRef.child(getid).child("Members").child(regId).child("UserName").setValue(user);
                        // A member who joins here is marked non-admin, so checkforAlerts does not
                        // fetch their token.
                        myFirebaseRef.child(getid).child("Members").child(regId).child("Admin").setValue(false);
                        myFirebaseRef.child(regId).child("Groups").child("join").child(getid).setValue(gpName);
                        Toast.makeText(MainActivity.this, "Grup joined successfuly", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        Toast.makeText(MainActivity.this, "Invalid Invitation Code.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, "Unable to join.", Toast.LENGTH_SHORT).show();
                    }

                } else
                    Toast.makeText(MainActivity.this, "Enter invite code", Toast.LENGTH_SHORT).show();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }


    /**
     * Lists every spinner entry with a check mark. The positions of checked rows are kept in
     * mSelectedItems and read back as indexes into groupName, which this dialog's adapter shares.
     */
    public void showLeaveGroupDialog() {
        mSelectedItems = new ArrayList();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list);
        setListDialogProperties(dialog);
        ListView dialogList = (ListView) dialog.findViewById(R.id.dialog_list);
        Button leave = (Button) dialog.findViewById(R.id.leave);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dialoglist_single_item, groupName);
        dialogList.setAdapter(adapter);


        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping a row flips its check mark and adds or removes its position.
                CheckedTextView check = (CheckedTextView) view.findViewById(R.id.check);

                if (!check.isChecked()) {
                    check.setChecked(true);
                    mSelectedItems.add(position);
                } else {
                    check.setChecked(false);
                    // Integer.valueOf makes remove drop the matching value instead of treating
                    // position as a list index.
                    mSelectedItems.remove(Integer.valueOf(position));
                }

            }
        });
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(tag, "oncick: " + mSelectedItems.size());
                // Handles each checked group in turn. The selected group stops the run with a
                // toast, leaving the dialog open, and groups handled earlier in the loop stay
                // left. A joined group deletes both the user's join entry and their member entry
                // under the owner. An added group deletes only the user's own added entry. The
                // user's own name falls into the last branch.
                if (mSelectedItems.size() != 0) {
                    for (int index : mSelectedItems) {
                        String remove = groupName.get(index);
                        if (remove.equals(spinner.getSelectedItem().toString())) {
                            Toast.makeText(MainActivity.this, remove + " is the currently selected group.Please select another before leaving.", Toast.LENGTH_LONG).show();

                            return;
                        } else if (joingroupList.containsValue(remove)) {
                            // The lookup is by value, so every joined entry with that name is
                            // removed; for example, two owners' groups both named "Team" are both
                            // left.
                            Iterator<Map.Entry<String, String>> iterator = joingroupList.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, String> e = iterator.next();
                                if (e.getValue().equals(remove)) {
                                    removeId = e.getKey();
                                    myFirebaseRef.child(regId).child("Groups").child("join").child(removeId).removeValue();
                                    myFirebaseRef.child(removeId).child("Members").child(regId).removeValue();
                                    Toast.makeText(getApplicationContext(), " Successfully Left " + remove + " Group.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (addedgroupList.containsKey(remove)) {
                            removeId = addedgroupList.get(remove);
                            myFirebaseRef.child(regId).child("Groups").child("added").child(remove).removeValue();
                            Toast.makeText(getApplicationContext(), " Successfully Left " + remove + " Group.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), remove + " Either group not exist or it is the main group", Toast.LENGTH_SHORT).show();
                        }
                    }
                    dialog.dismiss();
                } else {
                    Toast.makeText(MainActivity.this, "Select group to leave", Toast.LENGTH_SHORT).show();

                }
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Reuses the input dialog layout with the sign-out text shown and the input hidden. Yes calls
     * signOut, which finishes this activity.
     */
    public void showSignOutDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        TextView signout = (TextView) dialog.findViewById(R.id.signout);
        signout.setVisibility(View.VISIBLE);
        EditText inputText = (EditText) dialog.findViewById(R.id.groupname);
        inputText.setVisibility(View.GONE);
        setDialogProperties(dialog);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        Button btnsignout = (Button) dialog.findViewById(R.id.add);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        dialogTitle.setText("Sign Out");
        signout.setText(getString(R.string.signout));
        btnsignout.setText("Yes");
        btnsignout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sets the dialog width to 90% of the screen, so a 1080 px screen gives 972 px. The
     * transparent window background leaves only the layout's own drawing visible.
     */
    public void setDialogProperties(Dialog dialog) {
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout((int) (0.9 * windowWidth), WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Same sizing and background as setDialogProperties.
     */
    public void setDialogTextProperties(Dialog dialog) {
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout((int) (0.9 * windowWidth), WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Sets the width to 80% of the screen, so a 1080 px screen gives 864 px.
     */
    public void setListDialogProperties(Dialog dialog) {
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout((int) (0.8 * windowWidth), WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Decides where the selected group lives. A name found among joined groups points at the first
     * owner id with that name and hides the invite button; any other name, including the user's
     * own, points at regId.
     */
    public void setGroupRefId(String item) {
        if (joingroupList.containsValue(item)) {
            invite.setVisibility(View.GONE);
            isOwnGroup = false;
            Iterator<Map.Entry<String, String>> iterator = joingroupList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> e = iterator.next();
                if (e.getValue().equals(item)) {
                    groupRefId = e.getKey();
                    break;
                }
            }
        } else {
            invite.setVisibility(View.VISIBLE);
            isOwnGroup = true;
            groupRefId = regId;
        }

    }

    /**
     * Order matters here: setGroupRefId sets groupRefId, which markGpMembers and drawZoneAreas
     * read when they re-subscribe.
     */
    AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            String item = spinner.getSelectedItem().toString();

            setGroupRefId(item);

            drawerListAdapter.setGroupName(item);

            markGpMembers();

            drawZoneAreas();


        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // position counts the header as 0, so case n handles options[n - 1]; the header row
        // matches no case and does nothing.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intentgroup;
            Intent intentzone;

            switch (position) {

                // Edits the selected group, passing its name and the user's id.
                case 1:
                    if (spinner != null && spinner.getSelectedItem() != null) {
                        intentgroup = new Intent(MainActivity.this, EditGroupActivity.class);
                        intentgroup.putExtra("groupName", spinner.getSelectedItem().toString());
                        intentgroup.putExtra("regId", regId);                        
                        startActivity(intentgroup);
                    }
                    break;
                // Cases 2 to 4 need a connection. isConnected is reset afterwards, so the next tap
                // checks again.
                case 2:
                    checkConnection(MainActivity.this);
                    if (isConnected) {
                        startActivity(new Intent(MainActivity.this, AddGroupActivity.class));
                        isConnected = false;
                    }
                    break;
                case 3:
                    checkConnection(MainActivity.this);
                    if (isConnected) {
                        showJoinGroupDialog();
                        isConnected = false;
                    }
                    break;
                case 4:
                    checkConnection(MainActivity.this);
                    if (isConnected) {
                        showLeaveGroupDialog();
                        isConnected = false;
                    }
                    break;
                // Zone editing is only offered for groups under the user's own node; joined groups
                // get a toast instead.
                case 5:
                    if (isOwnGroup) {
                        if (spinner != null && spinner.getSelectedItem() != null) {
                            intentzone = new Intent(MainActivity.this, EditZoneActivity.class);
                            intentzone.putExtra("regId", regId);
                            intentzone.putExtra("groupName", spinner.getSelectedItem().toString());
                            startActivity(intentzone);
                        } else
                            Toast.makeText(MainActivity.this, "Select a Group", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(MainActivity.this, "Zones can not be created for Joined Groups", Toast.LENGTH_SHORT).show();

                    break;

                case 6:
                    Intent intentsetting = new Intent(MainActivity.this, EditAccountActivity.class);
                    startActivity(intentsetting);

                    break;

                case 7:
                    Intent intenthelp = new Intent(MainActivity.this, HelpActivity.class);
                    startActivity(intenthelp);
                    break;



                // Case 8 is Sign Out and case 9 is Privacy Policy, matching options[7] and
                // options[8].
                case 8:
                    showSignOutDialog();
                    break;
                case 9:
                    showPrivacyPolicy("http://www.app-policy.example/index.html");
                    break;

            }
        }
    };
    /**
     * Only the invite button uses this listener. Inviting needs a connection, an own group and a
     * selected item.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.invite:
                    checkConnection(MainActivity.this);
                    if (isConnected) {
                        if (isOwnGroup) {
                            if (spinner.getSelectedItem() == null) {
                                Toast.makeText(MainActivity.this, "Select a Group", Toast.LENGTH_SHORT).show();
                            } else if (userInformation != null)
                                userInformation.showInviteDialog(spinner.getSelectedItem().toString());
                        } else
                            Toast.makeText(MainActivity.this, "Cannot invite for joined Group", Toast.LENGTH_SHORT).show();
                        isConnected = false;
                    }
                    break;
            }
        }
    };


    /** A number read from the database: a whole number comes back as a Long, others as a Double. */
    static Double toDouble(Object value) {
        return value == null ? null : ((Number) value).doubleValue();
    }

    /**
     * Every change under groupRefId/ZoneArea clears all drawn circles and redraws the zones whose
     * groupName matches the spinner selection, ignoring case. Each zone holds a center map with
     * latitude and longitude, a radius in metres, and fill and stroke colours.
     */
    public void drawZoneAreas() {
        if (zoneListener != null) zoneRef.removeEventListener(zoneListener);
        zoneRef = myFirebaseRef.child(groupRefId).child("ZoneArea");
        zoneListener = zoneRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (zoneList != null) {
                    for (Circle zone : zoneList) {
                        zone.remove();
                    }
                    zoneList.clear();
                }
                if (dataSnapshot.hasChildren()) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        Map<String, Object> newPost = (Map<String, Object>) postSnapshot.getValue();
                        String groupName = (String) newPost.get("groupName");
                        Map<String, Object> centermap = (Map<String, Object>) newPost.get("center");
                        Double latitude = toDouble(centermap.get("latitude"));
                        Double longitude = toDouble(centermap.get("longitude"));
                        LatLng center = new LatLng(latitude, longitude);
                        Double radius = toDouble(newPost.get("radius"));
                        // The colours are read as Long and narrowed with intValue, so an ARGB
                        // colour stored as 4278255360 becomes the int -16711936.
                        Long colorcode = (Long) newPost.get("colorcode");
                        Long strokeColor = (Long) newPost.get("strokeColor");

                        if (groupName.equalsIgnoreCase(spinner.getSelectedItem().toString())) {
                            // A colorcode of 0 makes drawZones use the default green.
                            drawZones(center, radius, colorcode.intValue(), strokeColor.intValue());
                        }
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    /**
     * Listens on the whole groupRefId node. Under "Members", each member whose groupName matches
     * the selection gets a map marker and a thumbnail in the strip. The "info" child is the node
     * owner's own entry and gets a marker only when latitude, longitude and timestamp are all
     * present. An empty node leaves the old markers in place.
     */
    public void markGpMembers() {
        if (membersListener != null) membersRef.removeEventListener(membersListener);
        membersRef = myFirebaseRef.child(groupRefId);
        membersListener = membersRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.hasChildren()) {

                    if (markers != null) {
                        for (Marker marker : markers) {
                            marker.remove();
                        }
                        markers.clear();
                    }

                    // The strip and count are reset together, so count equals the thumbnails added
                    // in this pass.
                    linear.removeAllViews();
                    count = 0;
                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        if (postSnapshot.getKey().equalsIgnoreCase("Members")) {
                            Double latitude;
                            Double longitude;
                            String userName;
                            String groupName;
                            String timestamp;
                            String profileImage;
                            for (DataSnapshot post : postSnapshot.getChildren()) {
                                Map<String, Object> newPost = (Map<String, Object>) post.getValue();
                                userName = (String) newPost.get("UserName");
                                latitude = toDouble(newPost.get("latitude"));
                                longitude = toDouble(newPost.get("longitude"));
                                timestamp = (String) newPost.get("timestamp");
                                groupName = (String) newPost.get("groupName");
                                profileImage = (String) newPost.get("ProfileImage");


                                // Members of the owner's other groups share this node and are
                                // filtered out here.
                                if (groupName.equalsIgnoreCase(spinner.getSelectedItem().toString())) {

                                    addMarker(latitude, longitude, timestamp, profileImage, userName);
                                    addMember(profileImage);

                                }
                            }
                        } else if (postSnapshot.getKey().equalsIgnoreCase("info")) {
                            Double latitude;
                            Double longitude;
                            String userName;
                            String timestamp;
                            String profileImage;
                            Map<String, Object> newPost = (Map<String, Object>) postSnapshot.getValue();
                            userName = (String) newPost.get("UserName");
                            latitude = toDouble(newPost.get("latitude"));
                            longitude = toDouble(newPost.get("longitude"));
                            timestamp = (String) newPost.get("timestamp");
                            profileImage = (String) newPost.get("ProfileImage");
                            if (latitude != null && longitude != null && timestamp != null) {

                                addMarker(latitude, longitude, timestamp, profileImage, userName);
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                System.out.println("The read failed: " + firebaseError.getMessage());
            }
        });

    }


    /**
     * ProfileImage values: null or "default" uses the pdefault drawable; a single character is an
     * index into pImageIds, so "3" picks the fourth entry; anything longer is Base64 image data. A
     * single non-digit character makes parseInt throw.
     */
    public void addMember(String profileImage) {
        count++;
        if (profileImage == null || profileImage.equals("default")) {
            maskImage = BitmapFactory.decodeResource(getResources(), R.drawable.pdefault);
            maskBitmap(maskImage);
        } else if (profileImage.length() < 2) {
            int i = Integer.parseInt(profileImage);
            maskImage = BitmapFactory.decodeResource(getResources(), pimageArray.getResourceId(i, -1));
            maskBitmap(maskImage);
        } else {
            byte[] imageAsBytes = Base64.decode(profileImage.getBytes(), Base64.DEFAULT);
            maskImage = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            maskBitmap(maskImage);
        }
    }

    /**
     * Builds the icon with the same three-way image decode as addMember, then adds the marker only
     * when the position, the icon and the map all exist. The camera moves to each marker in turn,
     * so after a refresh it rests on the last one added, zoomed to at least 15.
     */
    public void addMarker(Double latitude, Double longitude, String timestamp, String profileImage, String userName) {
        LatLng latLng = null;
        if (latitude != null && longitude != null) {
            latLng = new LatLng(latitude, longitude);
        }
        if (groupRefId == regId) {
            if (myMarker != null)
                myMarker.remove();
            // The profile image of each marker drawn here is cached under "pImage", the same key
            // the ProfileImage listener writes.
            editor.putString("pImage", profileImage);
            editor.commit();
        }
        if (profileImage == null || profileImage.equals("default")) {
            resimage = BitmapFactory.decodeResource(getResources(), R.drawable.pdefault);
            scaleBitmap(resimage);
        } else if (profileImage.length() < 2) {
            int i = Integer.parseInt(profileImage);
            resimage = BitmapFactory.decodeResource(getResources(), pimageArray.getResourceId(i, -1));
            scaleBitmap(resimage);
        } else {
            byte[] imageAsBytes = Base64.decode(profileImage.getBytes(), Base64.DEFAULT);
            galleryImage = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
            scaleBitmap(galleryImage);
        }
        if (latLng != null && picon != null && mMap != null) {
            memMarker = mMap.addMarker(new MarkerOptions().position(latLng).draggable(true).title(userName + "," + timestamp).icon(picon));
            markers.add(memMarker);

            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            if (mMap.getCameraPosition().zoom < 15f) mMap.animateCamera(CameraUpdateFactory.zoomTo(15f));
        }
    }


    /**
     * Composes a marker icon. A random frame from markerbg is copied into a mutable bitmap, the
     * profile picture is scaled to an icon_width square and drawn at (posX, posY), and then the
     * frame is drawn again on top so its border covers the picture's edges. sf is a scale factor
     * of 1, leaving the dimension values unchanged.
     */
    public void scaleBitmap(Bitmap pimage) {
        float sf = 1;
        Random random = new Random();
        int randomInt = random.nextInt(markerArray.length());
        shape = BitmapFactory.decodeResource(getResources(), markerArray.getResourceId(randomInt, -1));
        // Canvas needs a mutable bitmap, so the decoded frame is copied with the mutable flag set.
        bmp = shape.copy(shape.getConfig(), true);
        Canvas canvas1 = new Canvas(bmp);
        canvas1.drawBitmap(Bitmap.createScaledBitmap(pimage,
                (int) (getDimension(R.dimen.icon_width) * sf),
                (int) (getDimension(R.dimen.icon_width) * sf), true),
                (int) (getDimension(R.dimen.posX) * sf), (int) (getDimension(R.dimen.posY) * sf), null);
        canvas1.drawBitmap(shape, 0, 0, null);
        picon = BitmapDescriptorFactory.fromBitmap(bmp);
    }

    float getDimension(int dimenId) {
        // change your dpi into pixels
        return getResources().getDimension(dimenId);
    }


    /**
     * Clips a picture to the shape of the clip drawable on a clipbg backdrop and appends it to the
     * members strip as a new ImageView.
     */
    public void maskBitmap(Bitmap bitmap) {
        mask = BitmapFactory.decodeResource(getResources(), R.drawable.clip);
        bg = BitmapFactory.decodeResource(getResources(), R.drawable.clipbg);
        result = bg.copy(bg.getConfig(), true);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
       paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
       mCanvas.drawBitmap(bg, 0, 0, null);
       // The picture is scaled to the mask's size, so the mask covers it exactly.
       mCanvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, mask.getWidth(), mask.getHeight(), true), 0, 0, null);
       // DST_IN keeps what is already on the canvas only where the mask is opaque, multiplying the
       // destination alpha by the mask alpha, so everything outside the mask's shape becomes
       // transparent.
       mCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        ImageView members = new ImageView(this);
        members.setImageBitmap(result);
        members.setScaleType(ImageView.ScaleType.CENTER);
        linear.addView(members);
    }

    /**
     * Nothing is drawn before the map is ready. Each circle is recorded in zoneList so the next
     * zone refresh can remove it.
     */
    public void drawZones(LatLng center, double radius, int colorcode, int strokeColor) {
        if (mMap != null) {

            // 0 means no colour was chosen; both fill and stroke then switch to the green
            // resources, replacing any stroke colour passed in.
            if (colorcode == 0) {
                colorcode = getResources().getColor(R.color.green_transparent);
                strokeColor = getResources().getColor(R.color.green);
            } else {
                Log.d(tag, "drawcircle " + center + " " + radius + " " + colorcode);
            }

            // The stroke width is in screen pixels and the radius in metres.
            circle = new CircleOptions().center(center).radius(radius).strokeWidth(4).strokeColor(strokeColor).fillColor(colorcode).clickable(true);
            Circle zone = mMap.addCircle(circle);
            zoneList.add(zone);
        }
    }

    /**
     * One-off read of a user's info/token, the value sendRegistrationToServer writes, which is
     * appended to tokensendList unless already there. The read is asynchronous, so the token only
     * reaches alerts sent after it arrives.
     */
    public void getToken(String id) {
        myFirebaseRef.child(id).child("info").child("token").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    tokensend = dataSnapshot.getValue().toString();
                    if (!tokensendList.contains(tokensend)) tokensendList.add(tokensend);
                }
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /**
     * One-off read of a group's zones. Each zone with notification true is passed to
     * checkforAlerts with its key, center, radius and group name.
     */
    public void checkZoneArea(String id, Double memberLatitude, Double memberLongitude) {
        myFirebaseRef.child(id).child("ZoneArea").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChildren()) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        Map<String, Object> newPost = (Map<String, Object>) postSnapshot.getValue();

                        String zoneName = postSnapshot.getKey();

                        Map<String, Object> centermap = (Map<String, Object>) newPost.get("center");
                        Double latitude = toDouble(centermap.get("latitude"));
                        Double longitude = toDouble(centermap.get("longitude"));
                        LatLng center = new LatLng(latitude, longitude);
                        Double radius = toDouble(newPost.get("radius"));

                        String zoneGroup = (String) newPost.get("groupName");
                        Boolean notification = (Boolean) newPost.get("notification");
                        if (notification) {

                            checkforAlerts(id, zoneName, center, radius, zoneGroup);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /**
     * Checks every member of the zone's group against the zone and keeps their state under
     * Members/<member>/Zones/<zoneName> as "Inside" or "Outside". The first state seen for a
     * member is only recorded; an alert is sent only when the state flips. Example: radius 200 m,
     * member 250 m from the center, stored "Inside": an exit alert goes out and "Outside" is
     * stored; at 150 m with "Inside" stored, nothing happens.
     */
    public void checkforAlerts(final String id, final String zoneName, final LatLng center, final double radius, final String zonegroup) {
        // distanceBetween puts the distance in metres at index 0 and the initial bearing at index
        // 1; the same array is reused for every member.
        final float[] distance = new float[2];
        myFirebaseRef.child(id).child("Members").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Map<String, Object> newPost = (Map<String, Object>) postSnapshot.getValue();
                    String name = postSnapshot.getKey();
                    String userName = (String) newPost.get("UserName");
                    String groupName = (String) newPost.get("groupName");
                    Double latitude = toDouble(newPost.get("latitude"));
                    Double longitude = toDouble(newPost.get("longitude"));
                    Boolean admin = (Boolean) newPost.get("Admin");


                    Map<String, Object> zones = (Map<String, Object>) newPost.get("Zones");
                    // A member entry without UserName is named by its group name in the alert
                    // text.
                    if (userName == null)
                        userName = groupName;
                    if (zonegroup.equals(groupName)) {
                        // Admin tokens are fetched on every check, whether or not anyone crossed a
                        // border. The fetch is asynchronous, so a token that reaches the list
                        // after this alert is sent only helps later alerts.
                        if (admin)
                            getToken(name);
                        // Members with no stored position are skipped and keep their recorded
                        // state.
                        if (latitude == null || longitude == null)
                            continue;
                        Location.distanceBetween(latitude, longitude, center.latitude, center.longitude, distance);

                        if (distance[0] > radius) {
                            if (zones != null && zones.containsKey(zoneName)) {
                                Boolean isnotchange = zones.get(zoneName).equals("Outside");
                                if (!isnotchange) {
                                    createNotificationAlert(id, userName, zoneName, "Outside");
                                    myFirebaseRef.child(id).child("Members").child(name).child("Zones").child(zoneName).setValue("Outside");
                                }
                            } else {
                                myFirebaseRef.child(id).child("Members").child(name).child("Zones").child(zoneName).setValue("Outside");
                            }
                        } else {
                            if (zones != null && zones.containsKey(zoneName)) {
                                Boolean isnotchange = zones.get(zoneName).equals("Inside");
                                if (!isnotchange) {
                                    createNotificationAlert(id, userName, zoneName, "Inside");
                                    myFirebaseRef.child(id).child("Members").child(name).child("Zones").child(zoneName).setValue("Inside");
                                }
                            } else {
                                myFirebaseRef.child(id).child("Members").child(name).child("Zones").child(zoneName).setValue("Inside");
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /**
     * Builds the alert text, such as "Ann enter Park zoneArea" or "Ann exit Park zoneArea",
     * fetches the sender key and sends the text to each collected token.
     */
    public void createNotificationAlert(final String id, final String userName, String zoneName, final String value) {
        if (value.equals("Inside")) {
            Log.d(tag, "msg Inside");
            msg = userName + " enter " + zoneName + " zoneArea";
        } else {
            Log.d(tag, "msg outside");
            msg = userName + " exit " + zoneName + " zoneArea";
        }
        try {
            // The key comes from AESHelper.decrypt over two string resources and is fetched again
            // for every alert.
            String seedValue = getResources().getString(R.string.seedValue);
            key = AESHelper.decrypt(seedValue, getResources().getString(R.string.server_key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The thread sends this alert's own text to the tokens known now, and the caller does not wait.
        final String text = msg;
        final ArrayList<String> tokens = new ArrayList<>(tokensendList);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    Sender sender = new FCMSender(key);
                    // collapseKey lets a newer message with the same key replace an undelivered
                    // one, timeToLive 3 lets the service drop it after three seconds, and
                    // delayWhileIdle holds it until the device is active.
                    Message message = new Message.Builder().collapseKey("message")
                            .timeToLive(3)
                            .delayWhileIdle(true)
                            .addData("message", text)
                            .build();
                    for (String tokenid : tokens) {
                        // The third argument is the retry count for the server library's send;
                        // each token gets its own request.
                        Result result = sender.send(message, tokenid, 4);
                        System.out.println("Result: " + result.toString());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * Writes the device token where getToken reads it for other users; skipped when there is no
     * uid.
     */
    private void sendRegistrationToServer(String token) {
        if (regId != null)
            myFirebaseRef.child(regId).child("info").child("token").setValue(token);
    }


    /**
     * Caches the device token under "token" in the app's preferences.
     */
    private void storeRegIdInPref(String token) {
        editor.putString("token", token);
        editor.commit();
    }

    /**
     * Signs out of each linked provider, then closes the screen, clears the IS_LOGIN flag, stops
     * LocationService and finally signs out of Firebase Auth. Only Google and Facebook providers
     * get a provider sign-out; other providers rely on the Firebase sign-out alone. A signed-in
     * user is required, because getCurrentUser is dereferenced directly.
     */
    public void signOut() {
        for (UserInfo profile : auth.getCurrentUser().getProviderData()) {
            String providerId = profile.getProviderId();
            if (providerId.equalsIgnoreCase("google.com")) {
                googleSignOut();
            } else if (providerId.equalsIgnoreCase("facebook.com")) {
                LoginManager.getInstance().logOut();
            }
        }
        Toast.makeText(getApplicationContext(), "Successfully SignOut", Toast.LENGTH_SHORT).show();
        // finish only schedules the close, so the steps after it still run.
        finish();
        editor.putBoolean(IS_LOGIN, false);
        editor.commit();
        stopService(new Intent(this, LocationService.class));
        auth.signOut();
    }
    /**
     * Uses the auto-managed sign-in client, not the location client; the result callback ignores
     * the returned status.
     */
    public void googleSignOut() {
        Log.d(tag, "GoogleApiClient: " + mGoogleApiClient);
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                    }
                });
    }


}
