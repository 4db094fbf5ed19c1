/*
 * Lets the user choose a profile image from a preset gallery strip, a camera photo or a picked
 * picture, and saves it to the user's Firebase node under info/ProfileImage and to the shared
 * preference "pImage". Preset clicks update the preview directly. Gallery positions 2 and 3
 * instead launch the camera or a content picker, and their results return through
 * onActivityResult, where picks first pass through performCrop. Each image path ends in
 * setImageView, which masks the bitmap into the round preview. The field imgPosition carries the
 * choice to the save button: 2 or 3 uploads the shown bitmap as Base64 PNG, any other value stores
 * the preset index.
 */
package com.hf.locator;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.Firebase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ChangeUserImage extends AppCompatActivity {

    ImageView backbtn, chosenImageView;
    LinearLayout imagelayout;

    Gallery gallery;
    Button save;
    TypedArray pimageArray;

    TextView skip;
    /**
     * -1 means nothing chosen yet. Presets store their gallery position, while 2 marks a camera
     * image and 3 a picked image, reusing the positions of the two action tiles so save can tell
     * custom images apart.
     */
    int imgPosition = -1;
    String regId;
    Firebase myFirebaseRef;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = 0;

    /**
     * Request codes for the picker, camera and the two crop launches; onActivityResult routes each
     * result on these values.
     */
    private int PICK_IMAGE_REQUEST = 1;
    private static final int REQUEST_IMAGE_CAPTURE = 111;
    private final int RESULT_CROP  = 400;
    private final int RESULT_CAMERA_CROP  = 401;
    Boolean isConnected;
    String tag = "ChangeUserImage";
    Bitmap bitmap, cameraBitmap, selectedBitmap, galleryBitmap, mask, result;
    Bundle bundle;

    private static final String PREF_NAME = "AndroidHivePref";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_image);

        Firebase.setAndroidContext(this);

        // A non-null bundle means the screen was opened with extras; that switches on skip mode
        // below and disables the back key in onBackPressed.
        bundle = getIntent().getExtras();
        pref = getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        regId = currentUser.getUid();

        backbtn = (ImageView) findViewById(R.id.back);
        skip = (TextView) findViewById(R.id.skip);

        myFirebaseRef = new Firebase(getString(R.string.firebase_url));
        isConnected = MainActivity.isConnected;
        Log.d(tag, "regId: "+ regId);
        // The extra "regId" is read only when the signed-in user's uid is null.
        if (regId == null) {
            regId = bundle.getString("regId");
        }

        // With extras present, the back arrow is hidden and skip is shown, so the user leaves only
        // by skipping or saving.
        if(bundle != null) {
            backbtn.setVisibility(View.GONE);
            skip.setVisibility(View.VISIBLE);
        }

        imagelayout = (LinearLayout) findViewById(R.id.image_layout);
        chosenImageView = (ImageView) findViewById(R.id.imageview);
        // Maps a gallery position to a drawable resource id for the presets; it is recycled in
        // onDestroy and must not be read after that.
        pimageArray = getResources().obtainTypedArray(R.array.pImageIds);
        save = (Button) findViewById(R.id.save);

        gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setSpacing(1);
        GalleryImageAdapter image = new GalleryImageAdapter(this);
        gallery.setAdapter(image);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip stores the literal "default" rather than an index, so readers of
                // ProfileImage see three kinds of value: "default", a preset index, or Base64
                // image data.
                myFirebaseRef.child(regId).child("info").child("ProfileImage").setValue("default");
                Toast.makeText(ChangeUserImage.this, "default image upoaded", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(ChangeUserImage.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions 2 and 3 are action tiles, not presets. The preview and imgPosition
                // change only when the camera or picker result arrives in onActivityResult.
                if(position == 2) {
                    //open camera
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // If no app can take pictures, the tap does nothing.
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }else if(position == 3) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
                }else {
                    imgPosition = position;
                    chosenImageView.setImageResource(pimageArray.getResourceId(position, -1));
                }

            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(tag, "imgPosition "+imgPosition);
                // checkConnection refreshes the static MainActivity.isConnected, which is then
                // copied here; when offline the tap does nothing.
                MainActivity.checkConnection(ChangeUserImage.this);
                isConnected = MainActivity.isConnected;
                Log.d(tag, "isConnected: "+ isConnected);
                if(isConnected){
                    // The preview has no drawable until a preset or a processed image has been
                    // set.
                    if(chosenImageView.getDrawable() == null){
                        Toast.makeText(ChangeUserImage.this, "No image selected. Click on a image to chhose icon", Toast.LENGTH_SHORT).show();
                    } else {
                        // For custom images the preview holds the masked result bitmap from
                        // setImageView, which is what gets uploaded, not the raw camera or picked
                        // bitmap.
                        if(imgPosition == 2 || imgPosition == 3){
                            Log.d(tag, "chosenImageView: "+ chosenImageView + " "+ chosenImageView.getDrawable());
                            bitmap = ((BitmapDrawable)chosenImageView.getDrawable()).getBitmap();
                            storeImageToFirebase(bitmap);
                            Toast.makeText(ChangeUserImage.this, "image uploaded", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(ChangeUserImage.this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }else {

                            Log.d(tag, "firebase: "+ myFirebaseRef + " "+ regId);
                            // The preset index is stored as text, e.g. position 5 becomes "5",
                            // both remotely and in preferences under "pImage".
                            myFirebaseRef.child(regId).child("info").child("ProfileImage").setValue(String.valueOf(imgPosition));
                            editor.putString("pImage", String.valueOf(imgPosition));
                            editor.commit();
                            Toast.makeText(ChangeUserImage.this, "image uploaded", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(ChangeUserImage.this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When opened with extras, the back key is swallowed.
        if(bundle == null)
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked image is not shown directly; it goes to a crop app, and the cropped bitmap
        // comes back later under RESULT_CROP.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Log.d(tag, "PICK_IMAGE_REQUEST");
            Uri filePath = data.getData();
            Log.d(tag, "filePath "+ filePath);
            try {
                Log.d(tag, "try");
                performCrop(filePath);
            }catch(Exception e){
                Log.d(tag, "catch: "+ e);
                e.printStackTrace();
            }
        } else if(requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK){
            Log.d(tag, "REQUEST_IMAGE_CAPTURE");
            // The camera returns a small bitmap in the "data" extra; it is masked and shown
            // without a crop step.
            cameraBitmap = (Bitmap) data.getExtras().get("data");
            imgPosition = 2;
            setImageView(cameraBitmap);
        }else if(requestCode == RESULT_CROP ) {
            Log.d(tag, "RESULT_CROP");
            if(resultCode == RESULT_OK){
                Log.d(tag, "RESULT_OK");
                // The crop app returns the bitmap in "data" because performCrop asked for
                // return-data.
                selectedBitmap = (Bitmap) data.getExtras().getParcelable("data");
                Log.d(tag, "selectedBitmap:"+ selectedBitmap);
                imgPosition = 3;
                setImageView( selectedBitmap);
            }
        }else if(requestCode == RESULT_CAMERA_CROP ) {
            Log.d(tag, "RESULT_CAMERA_CROP");
            if(resultCode == RESULT_OK){
                Log.d(tag, "RESULT_OK");
               selectedBitmap = (Bitmap) data.getExtras().get("data");
               Log.d(tag, "selectedBitmap:"+ selectedBitmap);
                imgPosition = 2;
                setImageView( selectedBitmap);
            }
        }
    }

    private void performCameraCrop(Uri picUri, Intent data){

        try {
            Log.d(tag, "performCameraCrop");
            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            //set crop properties
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            //indicate output X and Y
            cropIntent.putExtra("outputX", 280);
            cropIntent.putExtra("outputY", 280);
            cropIntent.putExtra("circleCrop", true);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //start the activity - we handle returning in onActivityResult
            Log.d(tag, "done cropping");
            startActivityForResult(cropIntent, RESULT_CAMERA_CROP);
        }
        catch(ActivityNotFoundException anfe){
            //display an error message
            Log.d(tag, "error msg");
            String errorMessage = "your device doesn't support the crop action!";
            Toast toast = Toast.makeText(ChangeUserImage.this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
            cameraBitmap = (Bitmap) data.getExtras().get("data");
            imgPosition = 2;
            setImageView(cameraBitmap);
        }
    }

    private void performCrop(Uri picUri){

        try {
            Log.d(tag, "performCrop");
            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            //set crop properties
            cropIntent.putExtra("scale", true);
            // Asks for a square 280×280 circular crop; these extras only take effect in crop apps
            // that honour them.
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            //indicate output X and Y
            cropIntent.putExtra("outputX", 280);
            cropIntent.putExtra("outputY", 280);
            cropIntent.putExtra("circleCrop", true);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            // Lets the crop app read the picked content Uri.
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //start the activity - we handle returning in onActivityResult
            Log.d(tag, "done cropping");
            startActivityForResult(cropIntent, RESULT_CROP);
        }
        catch(ActivityNotFoundException anfe){
            //display an error message
            Log.d(tag, "error msg");
            String errorMessage = "your device doesn't support the crop action!";
            Toast toast = Toast.makeText(ChangeUserImage.this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();

            // Without a crop app, the full picked image is loaded instead.
            try {
                // Without a crop app the full picked image is loaded; setImageView still scales it
                // to the mask size.
                galleryBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), picUri);
                imgPosition = 3;
                setImageView(galleryBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the round preview: the chosen bitmap is scaled to the mask's size and drawn, then the
     * mask is drawn over it in DST_IN mode, which keeps the image's pixels only where the mask is
     * opaque and scales their alpha by the mask's alpha. With a 200×200 mask, any input becomes a
     * 200×200 image with the mask's shape. Each call decodes a new mask and allocates a new
     * result, reassigning both fields.
     */
    public void setImageView(Bitmap chosenBitmap){
        Log.d(tag, "setImageView");
        mask = BitmapFactory.decodeResource(getResources(), R.drawable.profilemask);
        result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(Bitmap.createScaledBitmap(chosenBitmap, mask.getWidth(), mask.getHeight(), true), 0, 0, null);
        mCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        chosenImageView.setImageBitmap(result);
        // CENTER shows the result at its own pixel size, without scaling it.
        chosenImageView.setScaleType(ImageView.ScaleType.CENTER);
        chosenImageView.setBackgroundResource(R.drawable.profile_bg);
    }

    private void storeImageToFirebase(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG keeps the transparent corners made by the mask; for this lossless format the quality
        // value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] byteArray = baos.toByteArray();

        // Base64.DEFAULT wraps its output with line breaks, so the stored string contains
        // newlines.
        String base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);

        Log.d(tag, "base64Image " + base64Image + " "+ base64Image.length());


        Log.d(tag, "firebase: "+ myFirebaseRef + " "+ regId);
        // The same Base64 text goes to Firebase and to the local "pImage" preference, overwriting
        // any earlier preset index or "default".
        myFirebaseRef.child(regId).child("info").child("ProfileImage").setValue(base64Image);
        editor.putString("pImage", base64Image);
        editor.commit();

        System.out.println("Stored image with length: " + byteArray.length);

    }

    @Override
    protected void onDestroy() {

        // Bitmaps are recycled only here, because chosenImageView may draw result until the
        // activity is destroyed.
        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if(cameraBitmap != null) {
            cameraBitmap.recycle();
            cameraBitmap = null;
        }
        if(selectedBitmap != null) {
            selectedBitmap.recycle();
            selectedBitmap = null;
        }
        if(galleryBitmap != null) {
            galleryBitmap.recycle();
            galleryBitmap = null;
        }
        if(mask != null) {
            mask.recycle();
            mask = null;
        }
        if(result != null) {
            result.recycle();
            result = null;
        }
        // The typed array is recycled after the bitmaps; the gallery listener reads it, so no
        // click may be handled after this.
        pimageArray.recycle();
        super.onDestroy();
    }
}
