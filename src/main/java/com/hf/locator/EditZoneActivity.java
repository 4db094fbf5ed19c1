/*
 * Lists the zones stored under a user id, filtered by a group picked in a spinner, and opens
 * ZoneAlertActivity to create a zone at the last saved location or to edit a tapped zone. onCreate
 * wires the views and resolves the user id, then createGroupList reads the Groups node once and
 * fills the spinner. Each spinner selection calls createZoneList, which reads the ZoneArea node
 * once and rebuilds the list for that group. The group, zone-name and colour lists are fields
 * shared by these asynchronous callbacks and by the item click listener, which indexes
 * zoneNameList by the tapped position.
 */
package com.hf.locator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditZoneActivity extends AppCompatActivity {

    //variables
    String tag = "EditZoneAtivity";
    ImageView back, createZone, deletezone;
    double latitude, longitude;
    String selectedGroup, group;
    TextView zoneName, zonetext;
    /**
     * addedgroupList gathers key and value pairs from the Groups node, leaving out the join
     * branch, and its keys become spinner entries after the user entry.
     */
    HashMap<String, String> joingroupList, addedgroupList;
    /**
     * zoneNameList and zoneiconlist are kept in step: index i of each describes the same zone.
     * They are cleared and appended together and handed to ZoneListAdapter as a pair.
     */
    List<String> groupList, zoneNameList;
    List<Integer> zoneiconlist;
    Spinner spinner;
    ListView zoneList;
    ArrayAdapter<String> adapter;
    /**
     * Firebase user id used as the root child of every read here. It comes from FirebaseAuth when
     * a user is signed in, otherwise from the launching intent's regId extra.
     */
    String regId;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_zone);

        //get bundle data
        Bundle bundle = getIntent().getExtras();

        //variable initialize
        back = (ImageView) findViewById(R.id.back);
        spinner = (Spinner) findViewById(R.id.spinner);
        createZone = (ImageView) findViewById(R.id.create);
        zoneList = (ListView) findViewById(R.id.zonelist);
        zonetext = (TextView) findViewById(R.id.zonetext);
        zoneNameList = new ArrayList<String>();
        zoneiconlist = new ArrayList<Integer>();
        joingroupList = new HashMap<String, String>();
        addedgroupList = new HashMap<String, String>();
        groupList = new ArrayList<String>();
        // bundle is used without a null check, so this activity must be started with extras or
        // this line throws. groupName is the group preselected once the list loads.
        group = bundle.getString("groupName");
        Log.d(tag, "group zone: " + group);
        // Same preferences file that holds the saved coordinates and user name read below.
        pref = getSharedPreferences("AndroidHivePref", Config.PRIVATE_MODE);
        editor = pref.edit();

        //click listener
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //get regId
        regId = FirebaseAuth.getInstance().getCurrentUser() == null ? null : FirebaseAuth.getInstance().getCurrentUser().getUid();
        Log.d(tag, "EditZone regId " + regId);
        // Falls back to the id passed by the caller only when FirebaseAuth has no current user.
        if (regId == null) {
            regId = bundle.getString("regId");
            Log.d(tag, "bundle regId " + regId);
        }

        //spinner
        spinner.getBackground().setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);
        // Gives the spinner an entry before the Groups read completes; createGroupList clears this
        // list when the data arrives.
        groupList.add(group);

        //create zone click listener
        createZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates are stored as the raw long bits of a double, so they are decoded
                // with longBitsToDouble. A missing key gives bits 0, which decodes to 0.0 and
                // fails the check below.
                latitude = Double.longBitsToDouble(pref.getLong("latitude", 0));
                longitude = Double.longBitsToDouble(pref.getLong("longitude", 0));

                // A coordinate of exactly 0.0 counts as no location, so both must be non-zero.
                // selectedGroup is whatever the spinner last reported.
                if (regId != null && latitude != 0 && longitude != 0) {
                    Intent intent = new Intent(EditZoneActivity.this, ZoneAlertActivity.class);
                    intent.putExtra("regId", regId);
                    intent.putExtra("groupname", selectedGroup);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    startActivity(intent);
                } else {
                    Toast.makeText(EditZoneActivity.this, "Cannot get updated locations.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        //create group list
        createGroupList();

        //spinner adapter
        adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_white, groupList);
        // The group callback calls notifyDataSetChanged on adapter, so that callback must run
        // after this assignment even though createGroupList is called first.
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);

        //spinner item select listener
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes groupList directly because the adapter is backed by that
                // same list. Each selection starts a fresh ZoneArea read.
                selectedGroup = groupList.get(position);
                createZoneList(selectedGroup);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }//end oncreate

    //create group list
    public void createGroupList() {
        //read the current groups once
        MainActivity.myFirebaseRef.child(regId).child("Groups").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // groupList is the adapter's backing list, so it is cleared in place rather than
                // replaced. Its first entry becomes the stored user name, which is null if
                // preferences hold none.
                if (groupList != null) {
                    groupList.clear();
                }

                String user = pref.getString("user", null);
                groupList.add(user);


                if (addedgroupList != null) {
                    addedgroupList.clear();
                }
                //list all values in current group, skipping joined groups
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    // Groups is read two levels deep: each child is a category and each grandchild
                    // a group key and value. Categories named join, in any case, are skipped. For
                    // example {created:{Family:x}, join:{Work:y}} yields spinner entries user,
                    // Family. A repeated key keeps its last value.
                    for (DataSnapshot post : postSnapshot.getChildren()) {
                        String fkey = post.getKey();
                        String fvalue = post.getValue().toString();
                        Log.d(tag, "snpshot: K V" + fkey + " " + fvalue);
                        if (postSnapshot.getKey().equalsIgnoreCase("join")) {
                            Log.d(tag, "if " + postSnapshot.getKey());
                        } else {
                            Log.d(tag, "else " + postSnapshot.getKey());
                            addedgroupList.put(fkey, fvalue);
                        }
                    }
                }


                // HashMap key order is not defined, so the group entries after the user entry
                // appear in no fixed order.
                groupList.addAll(addedgroupList.keySet());
                adapter.notifyDataSetChanged();


                Log.d(tag, "groupName size " + groupList.size() + "/" + joingroupList.size() + "/" + addedgroupList.size());

                if (group != null) {
                    Log.d(tag, "set group");
                    // getPosition returns -1 when the passed group is not among the loaded
                    // entries.
                    int spinnerPosition = adapter.getPosition(group);
                    Log.d(tag, "spinnerPosition: " + spinnerPosition);
                    spinner.setSelection(spinnerPosition);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // A failed read is only printed, so the spinner keeps whatever entries it already
                // had.
                System.out.println("The read failed: " + firebaseError.getMessage());
            }
        });

    } // end createGroupList


    // create zone list
    public void createZoneList(String selectedgroup) {
        // Reads every zone and keeps those whose groupName equals the selected group exactly,
        // case-sensitive. The callback uses the selectedgroup argument, not the field.
        MainActivity.myFirebaseRef.child(regId).child("ZoneArea").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(tag, "onDataChange");
                if (zoneNameList != null) {
                    zoneNameList.clear();
                }
                if (zoneiconlist != null) {
                    zoneiconlist.clear();
                }
                //check zone aviliable
                if (dataSnapshot.hasChildren()) {
                    for (DataSnapshot postsnapshot : dataSnapshot.getChildren()) {
                        String zoneName = postsnapshot.getKey();

                        // Each zone child is read as a map with a whole-number colorcode, cast to
                        // Long as the Firebase client returns it, and a string groupName.
                        Map<String, Object> newPost = (Map<String, Object>) postsnapshot.getValue();
                        Long colorcode = (Long) newPost.get("colorcode");
                        String zoneGroup = (String) newPost.get("groupName");
                        Log.d(tag, "zone: " + zoneGroup);
                        if (zoneGroup.equals(selectedgroup)) {
                            Log.d(tag, "values: " + zoneName + " " + colorcode + " " + zoneGroup);
                            // The empty-state text is hidden as soon as one zone matches.
                            zonetext.setVisibility(View.GONE);
                            //zone list
                            zoneNameList.add(zoneName);
                            zoneiconlist.add(colorcode.intValue());
                        }
                    }
                    // If zones exist but none belong to this group, the empty-state text is shown
                    // again.
                    if (zoneNameList.isEmpty()) zonetext.setVisibility(View.VISIBLE);

                    //set zone list to listview
                    zoneList.setAdapter(new ZoneListAdapter(EditZoneActivity.this, zoneNameList, zoneiconlist, regId));
                    //set item click listener
                    zoneList.setOnItemClickListener(itemClickListener);
                } else {
                    // No zones at all under ZoneArea, so the list is left as it was and only the
                    // empty-state text changes.
                    zonetext.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                Toast.makeText(EditZoneActivity.this, "The read failed: " + firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }//end createZoneList


    //item click listener
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes zoneNameList, which matches the adapter's rows because both lists
            // were filled in the same loop. The zone is then re-read by its name key to get its
            // full details.
            String editZone = zoneNameList.get(position);
            MainActivity.myFirebaseRef.child(regId).child("ZoneArea").child(editZone).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d(tag, "onDataChange zoneName");
                    String zoneName = dataSnapshot.getKey();
                    Log.d(tag, "zoneName: " + zoneName);

                    Map<String, Object> newPost = (Map<String, Object>) dataSnapshot.getValue(); //value
                    Log.d(tag, "newPost: " + newPost);
                    // latitude and longitude live in a nested center map, while radius, colours,
                    // group and notification flag sit at the zone's top level.
                    Map<String, Object> centermap = (Map<String, Object>) newPost.get("center");
                    Double latitude = MainActivity.toDouble(centermap.get("latitude"));
                    Double longitude = MainActivity.toDouble(centermap.get("longitude"));
                    LatLng center = new LatLng(latitude, longitude);
                    Double radius = MainActivity.toDouble(newPost.get("radius"));
                    Long colorcode = (Long) newPost.get("colorcode");
                    Long strokeColor = (Long) newPost.get("strokeColor");
                    String groupName = (String) newPost.get("groupName");
                    Boolean notification = (Boolean) newPost.get("notification");

                    Log.d(tag, "edit zone: " + center + " " + radius + " " + colorcode + " " + strokeColor + " " + groupName);

                    // Unlike the create path, this intent carries zoneName, radius, colorcode and
                    // notification but no regId, so ZoneAlertActivity gets the stored zone to
                    // edit.
                    Intent intent = new Intent(EditZoneActivity.this, ZoneAlertActivity.class);
                    intent.putExtra("zoneName", zoneName);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("radius", radius);
                    intent.putExtra("groupname", groupName);
                    intent.putExtra("colorcode", colorcode);
                    intent.putExtra("notification", notification);
                    startActivity(intent);
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    Toast.makeText(EditZoneActivity.this, "The read failed: " + firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
}
