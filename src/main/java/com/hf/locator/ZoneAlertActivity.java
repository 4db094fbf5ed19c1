/*
 * Lets the user create or edit a circular map zone by panning and zooming a Google map under a
 * fixed circle image. It then stores the zone's centre, radius, colours, group and alert flag in
 * Firebase under the signed-in user. onCreate reads the zone from the launching intent's extras; a
 * non-empty zoneName means an existing zone, which editZone loads and drawFixCircle draws once
 * onMapReady has delivered the map. While isEditable is true, onCameraChange turns the camera
 * target and zoom into changedcenter and changedradius, and the Done button commits them to center
 * and radius and draws the circle. Saving from the popup menu is refused while isEditable is true
 * and asks for confirmation on an existing zone; it then writes the zone, opens MainActivity and
 * closes this screen.
 */
package com.hf.locator;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;

public class ZoneAlertActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener {


    EditText zonenametxt;
    TextView createZone, radiusValue;
    ImageView dropdown, backbtn, circle;
    Button safe, danger, other, editCircle, editDetails, done, cancel;
    private GoogleMap zoneMap;
    ZoneValues zoneValues;
    CheckBox saveCircle;
    Switch shownotification;
    String zoneName, groupName, regId;
    /**
     * isEditable is true while the camera position defines the circle, and saving is blocked
     * during that time. notification is the alert flag that gets saved; it comes from the extras
     * for an existing zone, otherwise from the switch, and the switch listener updates it.
     */
    Boolean isEditable = true, notification;
    double latitude, longitude;
    /**
     * Fill and stroke colours as ARGB ints. A colorcode of 0 means no colour has been chosen yet,
     * and drawFixCircle turns it into green.
     */
    int colorcode, strokeColor;
    /**
     * center and radius hold the committed circle. changedcenter and changedradius follow the
     * camera while editing and replace them only when Done is pressed.
     */
    LatLng center, changedcenter;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Circle zoneCircle;
    /**
     * Slide-in panels: the zone details form, the Done/Cancel bar for circle editing, and the bar
     * with the two edit buttons.
     */
    LinearLayout detailsHidden, editCirceHidden, editLayout;
    double changedradius, radius;
    float circleSize;
    ProgressBar progressbar;
    String tag = "ZoneAlertActivtiy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_alert);

        // Assumes a signed-in user; the uid becomes the top key under which the zone is saved.
        regId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Bundle bundle = getIntent().getExtras();
        zoneName = bundle.getString("zoneName");
        latitude = bundle.getDouble("latitude");
        longitude = bundle.getDouble("longitude");
        groupName = bundle.getString("groupname");
        radius = bundle.getDouble("radius");
        // The colour arrives as a long and is narrowed to an ARGB int. When the extra is absent,
        // getLong gives 0, which later resolves to green.
        colorcode = (int) bundle.getLong("colorcode");
        notification = bundle.getBoolean("notification");

        center = new LatLng(latitude, longitude);
        pref = getSharedPreferences("AndroidHivePref", Config.PRIVATE_MODE);
        editor = pref.edit();
        circleSize = getResources().getDimension(R.dimen.circle_size);

        zoneValues = new ZoneValues();
        createZone = (TextView) findViewById(R.id.createZone);
        zonenametxt = (EditText) findViewById(R.id.zonename);
        dropdown = (ImageView) findViewById(R.id.dropdown);
        safe = (Button) findViewById(R.id.safe);
        danger = (Button) findViewById(R.id.danger);
        other = (Button) findViewById(R.id.other);
        backbtn = (ImageView) findViewById(R.id.back);
        circle = (ImageView) findViewById(R.id.myImageView);
        radiusValue = (TextView) findViewById(R.id.radiusValue);
        saveCircle = (CheckBox) findViewById(R.id.saveCircle);
        shownotification = (Switch) findViewById(R.id.shownotification);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        editDetails = (Button) findViewById(R.id.editDetails);
        editCircle = (Button) findViewById(R.id.editCircle);
        done = (Button) findViewById(R.id.done);
        cancel = (Button) findViewById(R.id.cancel);
        detailsHidden = (LinearLayout) findViewById(R.id.detailsHidden);
        editCirceHidden = (LinearLayout) findViewById(R.id.editCirceHidden);
        editLayout = (LinearLayout) findViewById(R.id.editLayout);

        editDetails.setOnClickListener(editbtnClickListener);
        editCircle.setOnClickListener(editbtnClickListener);
        dropdown.setOnClickListener(editbtnClickListener);
        done.setOnClickListener(editbtnClickListener);
        cancel.setOnClickListener(editbtnClickListener);
        safe.setOnClickListener(clickListener);
        danger.setOnClickListener(clickListener);
        other.setOnClickListener(clickListener);

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shownotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.d(tag, "isChecked: " + isChecked);
                notification = isChecked;
                if (isChecked)
                    Toast.makeText(ZoneAlertActivity.this, "Now,You will receive alert notifications for this zone",Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(ZoneAlertActivity.this, "You will not receive alert notifications for this zone",Toast.LENGTH_LONG).show();
            }
        });
        saveCircle.setOnCheckedChangeListener(onCheckedChangeListener);


        // A non-empty zone name marks an existing zone. Otherwise the alert flag starts from the
        // switch's default checked state.
        if (!TextUtils.isEmpty(zoneName)) {
            //Editable zone details set.
            Log.d(tag, "EditZone :" + zoneName);
            editZone();
        } else {
            notification = shownotification.isChecked();
        }

        // This stays true only for a new zone, because editZone clears it, so only a new zone gets
        // the first-setup labels.
        if (isEditable) {
            editCircle.setText("Set Circle");
            editDetails.setText("Set Details");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map is requested only once. zoneMap stays null until onMapReady, and drawFixCircle
        // does nothing before then.
        if (zoneMap == null) {
            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.zonemap);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel first, the details panel before the circle-editing bar, and
        // leaves the screen only when neither is showing.
        if (detailsHidden.isShown()) {
            detailsHidden.setVisibility(View.INVISIBLE);
        } else if (editCirceHidden.isShown()) {
            editCirceHidden.setVisibility(View.INVISIBLE);
        } else {
            Log.d(tag, "onBackPressed");
            super.onBackPressed();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(tag, "onMapReady " + latitude + " " + zoneName);
        zoneMap = googleMap;

        if (zoneMap != null) {
            zoneMap.setOnCameraChangeListener(this);
        }
        // Only an existing zone has a saved circle to draw here; a new zone gets its first circle
        // when Done is pressed.
        if (!TextUtils.isEmpty(zoneName)) {
            drawFixCircle();
        }
        //Move camera accordingly
        LatLng myLatLng = new LatLng(latitude, longitude);
        // Moving to the given position and then zooming to 15 fires onCameraChange, so while
        // editing, the pending values and the radius label are filled in before the user touches
        // the map.
        zoneMap.moveCamera(CameraUpdateFactory.newLatLng(myLatLng));
        zoneMap.animateCamera(CameraUpdateFactory.zoomTo(15));


    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Ignored once the circle is fixed, so panning around a saved zone does not alter its
        // pending centre or radius.
        if (isEditable) {
            changedcenter = cameraPosition.target;
            Log.d(tag, "centerlocation change" + changedcenter);
            float zoom = zoneMap.getCameraPosition().zoom;
            Log.d(tag, "zoom " + zoom);
            Log.d(tag, "circlesize: " + circleSize);
            // Uses a fixed 125 dip target. Example: at latitude 0 and zoom 15 this is about 125 ×
            // 4.76 m, roughly 595 m, shown in the label truncated to whole metres.
            changedradius = calculateCircleRadiusMeterForMapCircle(125,
                    changedcenter.latitude, zoom);
            Log.d(tag, "radius " + changedradius);

            radiusValue.setText("Radius: " + (int) changedradius + " meters");

        }
    }

    View.OnClickListener editbtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.editDetails:
                    // Slides the details form up without bounce; the dropdown arrow hides it
                    // again.
                    showAnimation(detailsHidden);
                    break;
                case R.id.editCircle:
                    // Entering edit mode hides the drawn circle, so only the overlay image in the
                    // middle of the map marks the area while the camera moves.
                    isEditable = true;
                    circle.setVisibility(View.VISIBLE);
                    radiusValue.setVisibility(View.VISIBLE);
                    if(zoneCircle!=null)
                        zoneCircle.setVisible(false);
                    hideAnimation(editLayout);
                    showAnimation(editCirceHidden);
                    break;
                case R.id.done:
                    circle.setVisibility(View.GONE);
                    radiusValue.setVisibility(View.GONE);
                    // This commits the last values from onCameraChange. For an existing zone they
                    // start as its saved circle, which stays if the camera was not moved.
                    center = changedcenter;
                    radius = changedradius;
                    // Each call adds a new circle and points zoneCircle at it; the earlier one was
                    // hidden when editing began. Clearing isEditable afterwards is what lets the
                    // zone be saved.
                    drawFixCircle();
                    isEditable = false;
                    hideAnimation(editCirceHidden);
                    showAnimation(editLayout);
                    break;
                case R.id.cancel:
                    circle.setVisibility(View.GONE);
                    radiusValue.setVisibility(View.GONE);
                    // Restores whatever was visible before editing. With no saved circle, the
                    // circle image is shown again as the only marker and the circle is still to set.
                    if(zoneCircle!=null)
                        zoneCircle.setVisible(true);
                    else
                        circle.setVisibility(View.VISIBLE);
                    isEditable = zoneCircle == null;
                    hideAnimation(editCirceHidden);
                    showAnimation(editLayout);
                    //make all visible as before; the circle stays editable only while none is set
                    break;
                case R.id.dropdown:
                    hideAnimation(detailsHidden);
                    break;
                default:
                    break;
            }
        }
    };


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.safe:
                    // Each colour button clears the overlay's background, swaps its image, and
                    // sets the fill and stroke used for drawing and saving. It recolours an
                    // already drawn circle and shows only itself as selected.
                    circle.setBackgroundResource(0);
                    circle.setImageResource(R.drawable.circle);
                    colorcode = getResources().getColor(R.color.green_transparent);
                    strokeColor = getResources().getColor(R.color.green);
                    if (zoneCircle != null) {
                        zoneCircle.setFillColor(colorcode);
                        zoneCircle.setStrokeColor(strokeColor);
                    }
                    safe.setBackgroundResource(R.drawable.safe_clicked);
                    danger.setBackgroundResource(R.drawable.danger);
                    other.setBackgroundResource(R.drawable.other);
                    break;
                case R.id.danger:
                    circle.setBackgroundResource(0);
                    circle.setImageResource(R.drawable.circle_red);
                    colorcode = getResources().getColor(R.color.red_transparent);
                    strokeColor = getResources().getColor(R.color.red);
                    if (zoneCircle != null) {
                        zoneCircle.setFillColor(colorcode);
                        zoneCircle.setStrokeColor(strokeColor);
                    }
                    safe.setBackgroundResource(R.drawable.safe);
                    danger.setBackgroundResource(R.drawable.danger_clicked);
                    other.setBackgroundResource(R.drawable.other);
                    break;
                case R.id.other:
                    circle.setBackgroundResource(0);
                    circle.setImageResource(R.drawable.circle_other);
                    colorcode = getResources().getColor(R.color.other_transparent);
                    strokeColor = getResources().getColor(R.color.other);
                    if (zoneCircle != null) {
                        zoneCircle.setFillColor(colorcode);
                        zoneCircle.setStrokeColor(strokeColor);
                    }
                    safe.setBackgroundResource(R.drawable.safe);
                    danger.setBackgroundResource(R.drawable.danger);
                    other.setBackgroundResource(R.drawable.other_clicked);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Converts an on-screen radius in dip to metres on the ground. It takes 156000 m per dip at
     * zoom 0, halves that for each zoom level and scales it by the cosine of the latitude.
     * Example: at zoom 15 that is 156000 / 32768 ≈ 4.76 m per dip at the equator; at latitude 60
     * the cosine of 0.5 halves it to about 2.38 m. abs keeps the result positive in either
     * hemisphere.
     */
    public static double calculateCircleRadiusMeterForMapCircle(int _targetRadiusDip,
                                                                double _circleCenterLatitude, float _currentMapZoom) {

        // approximate distance in meters covered by one dip at the given latitude and zoom
        double oneDipDistance_m =
                Math.abs(Math.cos(Math.toRadians(_circleCenterLatitude))) * 156000.0
                        / Math.pow(2, _currentMapZoom);
        return _targetRadiusDip * oneDipDistance_m;
    }

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Checking hides the overlay and radius label. Unchecking does not show them again,
            // and isEditable is left unchanged, so the camera still updates the pending circle.
            if (isChecked) {
                Log.d(tag, "true");
                circle.setVisibility(View.GONE);
                radiusValue.setVisibility(View.GONE);
            } else {
                Log.d(tag, "false");
            }
        }
    };

    /**
     * Prepares the screen for an existing zone before the map is ready. The pending values start
     * as the saved circle so that Done without moving keeps it, and the overlay stays hidden
     * because the saved circle is drawn instead. The saved fill colour picks the selected button:
     * red and other are matched exactly against the resource colours, and any other value,
     * including 0, falls back to green and replaces colorcode.
     */
    public void editZone() {
        createZone.setText("Edit Zone");
        changedcenter = center;
        changedradius = radius;
        zonenametxt.setText(zoneName);
        shownotification.setChecked(notification);
        isEditable = false;
        circle.setVisibility(View.GONE);
        radiusValue.setVisibility(View.GONE);
        if (colorcode == getResources().getColor(R.color.red_transparent)) {
            circle.setBackgroundResource(0);
            circle.setImageResource(R.drawable.circle_red);
            strokeColor = getResources().getColor(R.color.red);
            Log.d(tag, "color: " + colorcode + " " + strokeColor);
            safe.setBackgroundResource(R.drawable.safe);
            danger.setBackgroundResource(R.drawable.danger_clicked);
            other.setBackgroundResource(R.drawable.other);
        } else if (colorcode == getResources().getColor(R.color.other_transparent)) {
            circle.setBackgroundResource(0);
            circle.setImageResource(R.drawable.circle_other);
            strokeColor = getResources().getColor(R.color.other);
            Log.d(tag, "color: " + colorcode + " " + strokeColor);
            safe.setBackgroundResource(R.drawable.safe);
            danger.setBackgroundResource(R.drawable.danger);
            other.setBackgroundResource(R.drawable.other_clicked);
        } else {
            circle.setBackgroundResource(0);
            circle.setImageResource(R.drawable.circle);
            colorcode = getResources().getColor(R.color.green_transparent);
            strokeColor = getResources().getColor(R.color.green);
            Log.d(tag, "color: " + colorcode + " " + strokeColor);
            safe.setBackgroundResource(R.drawable.safe_clicked);
            danger.setBackgroundResource(R.drawable.danger);
            other.setBackgroundResource(R.drawable.other);
        }
    }

    /**
     * Builds the zone menu anchored on the given view. Returning false after the toast leaves the
     * click unhandled while the circle is still being set.
     */
    public void showZonePopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.inflate(R.menu.zone_popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.savezone:
                        Log.d(tag, "onclick: savezone " + colorcode);
                        if (isEditable) {
                            Toast.makeText(ZoneAlertActivity.this, "Set the Circle location before saving", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        // The header text set by editZone separates an existing zone from a new
                        // one; only an existing zone asks for confirmation before it is
                        // overwritten.
                        if (createZone.getText().equals("Edit Zone")) {
                            showConfirmDialog();

                        } else {
                            saveZoneArea();
                        }
                        break;
                }
                return true;
            }
        });

        popup.show();
    }


    /**
     * Passes the group name on to MainActivity. It is called after a save, just before this screen
     * finishes.
     */
    public void startEditZone() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("groupname", groupName);
        startActivity(intent);
    }


    /**
     * Does nothing until onMapReady has stored the map. Later colour changes and visibility
     * toggles act on the circle referenced by zoneCircle.
     */
    public void drawFixCircle() {
        Log.d(tag, "drawFixCircle");
        if (zoneMap != null) {
            Log.d(tag, "zoneMap " + center + " " + radius + " " + colorcode);
            // 0 means no colour was chosen or passed in, so green becomes the default for both
            // fill and stroke.
            if (colorcode == 0) {
                colorcode = getResources().getColor(R.color.green_transparent);
                strokeColor = getResources().getColor(R.color.green);
            }
            zoneCircle = zoneMap.addCircle(new CircleOptions()
                    .center(center)
                    .radius(radius)
                    .strokeWidth(4.0f)
                    .strokeColor(strokeColor)
                    .fillColor(colorcode)
                    .clickable(true));

        }
    }

    /**
     * Reads the name from the details field at save time, so a rename takes effect here. An empty
     * name stops with a toast and hides the progress bar again.
     */
    public void saveZoneArea() {
        progressbar.setVisibility(View.VISIBLE);
        zoneName = zonenametxt.getText().toString();
        Log.d(tag, "zoneName: " + zoneName);
        if (TextUtils.isEmpty(zoneName)) {
            Toast.makeText(ZoneAlertActivity.this, "Add the Zone Name in Details", Toast.LENGTH_SHORT).show();
            progressbar.setVisibility(View.GONE);
        } else {
            // Copies the committed circle rather than the pending camera values, so only what Done
            // fixed is stored.
            zoneValues.setColorcode(colorcode);
            zoneValues.setStrokeColor(strokeColor);
            zoneValues.setGroupName(groupName);
            zoneValues.setCenter(center);
            zoneValues.setRadius(radius);
            zoneValues.setNotification(notification);

            try {
                // The zone is written under uid/ZoneArea/zoneName. The same name overwrites the
                // old entry. A renamed zone gets a new entry, and its old one is removed. The call
                // does not wait for the write to finish, so the catch only sees exceptions thrown
                // while the write is being issued.
                MainActivity.myFirebaseRef.child(regId).child("ZoneArea").child(zoneName).setValue(zoneValues);
                // The original name comes from the launching intent, not from zoneName, which was
                // just replaced with the field's text.
                String oldName = getIntent().getStringExtra("zoneName");
                if (oldName != null && !oldName.equals(zoneName))
                    MainActivity.myFirebaseRef.child(regId).child("ZoneArea").child(oldName).removeValue();
                startEditZone();
                finish();
                progressbar.setVisibility(View.GONE);
            } catch (Exception e) {
                Toast.makeText(ZoneAlertActivity.this, "Unable to save zone.", Toast.LENGTH_SHORT).show();
                progressbar.setVisibility(View.GONE);
            }
        }
    }

    public void showConfirmDialog() {

        // Reuses a general dialog layout: its text view carries the question, and its edit field
        // is hidden because no input is needed.
        final Dialog dialog = new Dialog(ZoneAlertActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);

        TextView confirm = (TextView) dialog.findViewById(R.id.signout);
        confirm.setVisibility(View.VISIBLE);
        confirm.setText("Are you sure you want to change zone Location and other details?");
        EditText groupname = (EditText) dialog.findViewById(R.id.groupname);
        groupname.setVisibility(View.GONE);

        // Called after setContentView, so the window size and background apply to the inflated
        // layout.
        setDialogProperties(dialog);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        Button btnConfirm = (Button) dialog.findViewById(R.id.add);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        dialogTitle.setText("Edit Zone");
        btnConfirm.setText("Yes");

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving finishes this activity on success, and the dialog is dismissed right
                // after the call returns.
                saveZoneArea();
                dialog.dismiss();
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

    public void setDialogProperties(Dialog dialog) {
        // Makes the dialog 90 percent of the screen width, for example 972 px on a 1080 px wide
        // display, with its height fitting the content; the transparent window background drops
        // the default frame.
        int width = getResources().getDisplayMetrics().widthPixels;

        //set background for dialog
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(((int) (width * .9)), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Makes the view visible, then slides it up from its own height below its place over one
     * second. The details form slides plainly and other panels bounce at the end. A view not yet
     * laid out has height 0 and simply appears.
     */
    public void showAnimation(View v) {
        v.setVisibility(View.VISIBLE);
        TranslateAnimation slideup = new TranslateAnimation(0.0f, 0.0f, v.getHeight(), 0.0f);
        slideup.setDuration(1000);
        if (!v.equals(detailsHidden))
            slideup.setInterpolator(new BounceInterpolator());
        v.startAnimation(slideup);
    }

    /**
     * Slides the view down by its own height over one second and sets it INVISIBLE only when the
     * slide ends, so it stays visible while moving. INVISIBLE keeps its layout size, so a later
     * showAnimation still slides it by its full height.
     */
    public void hideAnimation(final View v) {
        TranslateAnimation slidedown = new TranslateAnimation(0.0f, 0.0f, 0.0f, v.getHeight());
        slidedown.setDuration(1000);
        v.startAnimation(slidedown);

        // The listener is attached after startAnimation; the animation only begins running on the
        // next drawn frame, so onAnimationEnd is still delivered.
        slidedown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.INVISIBLE);
            }
        });


    }


}
