/*
 * Holds a location record (latitude, longitude, timestamp, group name) with getters and setters,
 * and builds group invitations from a context and a registration id. showInviteDialog shows a
 * dialog about 90% of the screen wide whose button calls invite, which offers the system share
 * chooser. Its icons call shareWithApp with a fixed package name, or with the default SMS app on
 * API 19 and above. Both paths send the same text, made of the invite_msg, app_uri and invite_code
 * strings, the package name, then " " + regId + "_" + group. regId is set only by the two-argument
 * constructor, so invitations need that constructor.
 */
package com.hf.locator;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Config {

    public static final String REGISTRATION_COMPLETE   = "registrationComplete";
    // Shared Preferences
    public static final String PREF_NAME = "AndroidHivePref";

    /**
     * Location fields filled by the five-argument constructor; the invite methods do not use them.
     */
    public double latitude;
    public double longitude;
    public String timestamp;
    public String groupName;
    /** Context of our application */
    Context context;
    String tag = "Config";
    public static int PRIVATE_MODE = 0;

    String regId;
    String group;
    String messagePackageName;

    public Config(Context context, double latitude, double longitude, String timestamp, String groupName){
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
        this.groupName = groupName;
    }
    public Config(Context context, String regId){
        this.context = context;
        this.regId = regId;
    }
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * The name goes into the field and then into a final local, so each listener in this dialog
     * sends the group this call was given.
     */
    public  void showInviteDialog(String groupName){
        group = groupName;
        Log.d(tag, "group: "+ group + " "+ this.group);
        final String group = this.group;
        final Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_invite);

        TextView invitetext = (TextView) dialog.findViewById(R.id.invitetext);
        String text = context.getResources().getString(R.string.invite);
        invitetext.setText(text+"\n"+ groupName);

        setDialogTextProperties(dialog);

        Button inviteButton = (Button) dialog.findViewById(R.id.invite_button);
        ImageView messanger = (ImageView) dialog.findViewById(R.id.messanger);
        ImageView googleInvite = (ImageView) dialog.findViewById(R.id.google_invite);
        ImageView whatsapp = (ImageView) dialog.findViewById(R.id.whatsapp);
        ImageView message = (ImageView) dialog.findViewById(R.id.message);

        // The SMS icon is shown only from API 19, where Telephony.Sms.getDefaultSmsPackage exists.
        if (Build.VERSION.SDK_INT >= 19)
            message.setVisibility(View.VISIBLE);
        else
            message.setVisibility(View.GONE);

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite(group);
            }
        });

        messanger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWithApp("com.facebook.orca", group);
            }
        });

        googleInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWithApp("com.google.android.apps.plus", group);
            }
        });

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWithApp("com.whatsapp", group);
            }
        });

        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 19) {
                    Log.d(tag, "kitkat");


                    // Sends the invite through whichever app is the device's default SMS app.
                    messagePackageName = Telephony.Sms.getDefaultSmsPackage(context);

                } else {
                    Log.d(tag, "less");
                    messagePackageName = null;
                }
                 shareWithApp(messagePackageName, group);
            }
        });

        dialog.show();
    }

    public void invite(String group){
        String invitemsg = context.getResources().getString(R.string.invite_msg);
        String appUri = context.getResources().getString(R.string.app_uri);
        String appPackageName =  context.getPackageName();
        String inviteCode = context.getResources().getString(R.string.invite_code);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        // With regId "abc" and group "Family", the text ends in " abc_Family"; the receiver can
        // split the two parts at the underscore.
        sendIntent.putExtra(Intent.EXTRA_TEXT, invitemsg + appUri + appPackageName + inviteCode +" "+ regId +"_"+ group);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, "Share via:"));
    }

    public void shareWithApp(String packageName, String group) {
        PackageManager pm = context.getPackageManager();
        try {
            String invitemsg = context.getResources().getString(R.string.invite_msg);
            String appUri = context.getResources().getString(R.string.app_uri);

            String appPackageName =  context.getPackageName();
            String inviteCode = context.getResources().getString(R.string.invite_code);
            Log.d(tag, "group app: "+group);
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            String text = invitemsg + appUri + appPackageName + inviteCode +" "+ regId +"_"+group;


            //Check if package exists or not. If not then code
            //in catch block will be called
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);

            // Limits the chooser to the one target app.
            waIntent.setPackage(packageName);
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, "Application not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    public void setDialogTextProperties(Dialog dialog){
        int windowWidth = context.getResources().getDisplayMetrics().widthPixels;

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Sets the dialog width to 90% of the screen, e.g. 972 px on a 1080 px screen, with height
        // fitting its content; the transparent background lets the layout's own shape show.
        dialog.getWindow().setLayout((int) ( 0.9 * windowWidth),  ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
