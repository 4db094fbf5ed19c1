/*
 * Lets the signed-in user name a new group, stores it under their own uid in the shared database
 * reference, then opens the group editing screen for that name and closes itself. onCreate reads
 * the uid once, loads a banner into the ad container and wires two buttons: back just closes, and
 * add checks the name before writing.
 */
package com.hf.locator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

public class AddGroupActivity extends WrapperActivity {
    String tag = "AddGroupActivity";
    ImageView back;
    Button add;
    EditText inputText;
    Context context;
    String regId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        context=this;

        FirebaseAuth auth = FirebaseAuth.getInstance();
        // getCurrentUser() is dereferenced directly, so this screen relies on a user already being
        // signed in when it opens.
        regId=auth.getCurrentUser().getUid();

        final RelativeLayout rl=(RelativeLayout) findViewById(R.id.adContainer);
        loadAdmobBannerNative(rl);
        Log.d(tag,"add group loadAdmobBannerNative");
        back= (ImageView) findViewById(R.id.back);
        inputText= (EditText) findViewById(R.id.groupname);
        add= (Button) findViewById(R.id.add);

        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(tag, "onClick add group");
                String newGp=inputText.getText().toString();
                Log.d(tag, "Added Group: " + newGp);
                // An empty field only shows a toast; nothing is written and the screen stays open.
                if(!TextUtils.isEmpty(newGp))
                {
                    // The group name is used as a child key under uid/Groups/added with the uid as
                    // its value, so adding the same name twice overwrites one entry instead of
                    // creating a second.
                    MainActivity.myFirebaseRef.child(regId).child("Groups").child("added").child(newGp).setValue(regId);
                    Toast.makeText(getApplicationContext(), "group successfuly added ", Toast.LENGTH_LONG).show();
                    Intent intent=new Intent(context,EditGroupActivity.class);
                    intent.putExtra("groupName",newGp);
                    intent.putExtra("regId",regId);

                    startActivity(intent);
                    // Finishing after starting the editor removes this screen from the back stack,
                    // so backing out of the editor does not return here.
                    finish();
                }
                else
                {
                    Toast.makeText(context, "Enter a group name", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


}
