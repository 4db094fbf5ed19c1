/*
 * Edits the signed-in user's account: it shows the stored user name, the account email and a
 * profile picture, saves a new name and email, and routes to the picture and password screens or
 * to account deletion. onCreate reads the current Firebase user and the shared preferences file,
 * and both stay in fields for the click handlers and asynchronous callbacks to reuse. Saving
 * writes the name to the database and preferences at once, but stores the email only after the
 * Firebase email update reports success. Deletion goes from the popup menu to a confirmation
 * dialog to deleteUser. The decoded profile bitmap is held until onDestroy recycles it.
 */
package com.hf.locator;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

public class EditAccountActivity extends MainActivity {

	/**
	 * Log tag shared by every Log.d call in this activity.
	 */
	String tag = "EditAccountActivity";
	private EditText inputEmail, inputPassword;
	private EditText inputUser;
	ProgressBar progressbar;
	Button savedetails;
	TextView cpassword;
	ImageView image, backbtn;
	/**
	 * Preference key under which a successfully updated email is stored.
	 */
	public static final String KEY_EMAIL = "email";
	/**
	 * Boolean preference key cleared to false after the account is deleted.
	 */
	private static final String IS_LOGIN = "IsLoggedIn";
	/**
	 * The same preferences file name is opened by EditGroupActivity, so the "user" and "pImage"
	 * keys are shared between both screens.
	 */
	private static final String PREF_NAME = "AndroidHivePref";
	/**
	 * Zero is the value of Context.MODE_PRIVATE.
	 */
	int PRIVATE_MODE = 0;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * regId is the Firebase uid and is used as the user's top-level node key in the database
	 * reference.
	 */
	String regId, user, profileImage, email;
	TypedArray imageArray;
	Bitmap bitmap;
	private FirebaseAuth auth;
	FirebaseUser firebaseUser;

	/**
	 * Calls getCurrentUser().getUid() without a null check, so a user must be signed in before
	 * this activity starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_account);
		Display display = getWindowManager().getDefaultDisplay();

		// The editor is kept in a field because both the save handler and the delete callback
		// write through it later.
		pref = getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();

		// get current user
		auth = FirebaseAuth.getInstance();
		firebaseUser = auth.getCurrentUser();
		regId = firebaseUser.getUid();
		image = (ImageView) findViewById(R.id.user_image);
		inputUser = (EditText) findViewById(R.id.edit_name);
		inputEmail = (EditText) findViewById(R.id.edit_email);
		inputPassword = (EditText) findViewById(R.id.edit_password);
		savedetails = (Button) findViewById(R.id.savedetails);
		cpassword = (TextView) findViewById(R.id.change_password);
		backbtn = (ImageView) findViewById(R.id.back);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		// Square image sized to a quarter of the screen width, e.g. a 1080 px wide display gives a
		// 270 x 270 px image.
		int width = display.getWidth();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width / 4, width / 4);
		image.setLayoutParams(params);

		// get user name from shared pref
		user = pref.getString("user", null);
		inputUser.setText(user);

		// get user email address
		email = firebaseUser.getEmail();
		inputEmail.setText(email);

		// The typed array is recycled as soon as the picture has been chosen, so it is only valid
		// within the branch below.
		imageArray = getResources().obtainTypedArray(R.array.pImageIds);

		// Check user image from shared pref
		profileImage = pref.getString("pImage", null);
		Log.d(tag, "profileImage: " + profileImage);
		// A null or "default" value shows the built-in default drawable.
		if (profileImage != null && !profileImage.equals("default")) {
			// A one-character value is a digit used as an index into pImageIds, e.g. "3" selects
			// the fourth entry; getResourceId returns -1 when that index has no resource.
			if (profileImage.length() < 2) {
				int i = Integer.parseInt(profileImage);
				image.setImageResource(imageArray.getResourceId(i, -1));
			} else {
				// Any longer value is treated as a Base64 encoded image and decoded into the
				// bitmap field, which onDestroy later recycles.
				byte[] imageAsBytes = Base64.decode(profileImage.getBytes(),
						Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0,
						imageAsBytes.length);
				image.setImageBitmap(bitmap);
			}
		} else {
			image.setImageResource(R.drawable.pdefault);
		}
		imageArray.recycle();

		// One shared listener serves these three views and picks its action by view id.
		savedetails.setOnClickListener(clickListener);
		cpassword.setOnClickListener(clickListener);
		image.setOnClickListener(clickListener);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Dispatches clicks by view id: the picture opens ChangeUserImage, save updates name and
	 * email, and change password runs only for accounts that did not sign in through Google or
	 * Facebook.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_image:
				startActivity(new Intent(EditAccountActivity.this,
						ChangeUserImage.class));
				break;

			case R.id.savedetails:
				// isConnected is read right after checkConnection is called, and nothing is saved
				// when it is false.
				MainActivity.checkConnection(EditAccountActivity.this);
				Log.d(tag, "isConnected " + isConnected);
				if (isConnected) {
					String userName = inputUser.getText().toString().trim();
					final String userEmail = inputEmail.getText().toString()
							.trim();

					// Both fields are trimmed first, so input made only of spaces counts as empty
					// and stops the save with a toast.
					if (TextUtils.isEmpty(userName)) {
						Toast.makeText(getApplicationContext(),
								"Enter User Name!", Toast.LENGTH_SHORT).show();
						return;
					}
					if (TextUtils.isEmpty(userEmail)) {
						Toast.makeText(getApplicationContext(),
								"Enter email address!", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// post user name on firebase and replace it in shared
					// preferences
					try {
						// The success toast and the preference write follow the setValue call
						// directly; the catch only handles exceptions thrown by the call itself.
						myFirebaseRef.child(regId).child("info")
								.child("UserName").setValue(userName);
						Toast.makeText(EditAccountActivity.this,
								"User Name is updated.", Toast.LENGTH_LONG)
								.show();
						editor.putString("user", userName);
						editor.commit();// commit the value.
					} catch (Exception e) {
						Toast.makeText(EditAccountActivity.this,
								"Cannot updated UserName.", Toast.LENGTH_LONG)
								.show();
					}

					Log.d(tag, "changedEmail: " + userEmail);

					// The progress bar stays visible until the asynchronous email update
					// completes, and the completion callback hides it in both outcomes.
					progressbar.setVisibility(View.VISIBLE);
					// The email preference changes only when Firebase accepts the new address; on
					// failure the task's exception text is shown in the toast.
					firebaseUser.updateEmail(userEmail).addOnCompleteListener(
							new OnCompleteListener<Void>() {

								@Override
								public void onComplete(@NonNull Task<Void> task) {
									progressbar.setVisibility(View.GONE);
									if (task.isSuccessful()) {
										editor.putString(KEY_EMAIL, userEmail);
										editor.commit();
										Toast.makeText(EditAccountActivity.this,
												"Email address is updated.",
												Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(
												EditAccountActivity.this,
												"Failed to update email! "
														+ task.getException(),
												Toast.LENGTH_LONG).show();
									}
								}
							});
					// Reset after each save attempt, so the next press needs a fresh connection
					// check to pass.
					isConnected = false;
				}
				break;

			case R.id.change_password:
				// Stays true unless a Google or Facebook provider entry is found; the loop breaks
				// at the first such match.
				Boolean logIn = true;
				for (UserInfo profile : auth.getCurrentUser()
						.getProviderData()) {
					// password cannot be changed for google or facebook sign in
					String providerId = profile.getProviderId();
					// Provider ids are compared case-insensitively. Any other provider id is only
					// logged and lets the loop continue.
					if (providerId.equalsIgnoreCase("google.com")) {
						Log.d(tag, "provider: " + providerId);
						Toast.makeText(EditAccountActivity.this,
								"Password cannot be changed for Google sign In",
								Toast.LENGTH_SHORT).show();
						logIn = false;
						break;
					} else if (providerId.equalsIgnoreCase("facebook.com")) {
						Log.d(tag, "provider: " + providerId);
						Toast.makeText(
								EditAccountActivity.this,
								"Password cannot be changed for Facebook sign In",
								Toast.LENGTH_SHORT).show();
						logIn = false;
						break;
					}
					Log.d(tag, "provider: " + providerId);
				}
				// Only opens the password screen when no blocked provider was found.
				if (logIn) {
					startActivity(new Intent(EditAccountActivity.this,
							ChangePasswordActivity.class));
				}
				break;
			}
		}
	};

	/**
	 * Every item in popup_menu leads to the delete confirmation dialog, since the listener ignores
	 * which item was clicked.
	 */
	public void showPopup(View v) {
		PopupMenu popup = new PopupMenu(this, v);

		popup.inflate(R.menu.popup_menu);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				showDeleteDialog();
				return true;
			}
		});

		popup.show();
	}

	/**
	 * Builds a title-less confirmation dialog; delete dismisses it and then calls deleteUser,
	 * while cancel only dismisses it.
	 */
	public void showDeleteDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_delete);// custom layout
		EditText editText = (EditText) dialog.findViewById(R.id.groupname);
		setDialogTextProperties(dialog);
		// get values from the view
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		Button btndelete = (Button) dialog.findViewById(R.id.delete);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);

		btndelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(tag, "onClick delete");
				dialog.dismiss();
				deleteUser();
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
	 * The delete itself is asynchronous. IS_LOGIN is cleared only once it succeeds.
	 */
	public void deleteUser() {
		// With no current user nothing happens. On failure the preferences are left unchanged and
		// the activity stays open.
		if (firebaseUser != null) {
			firebaseUser.delete().addOnCompleteListener(
					new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							if (task.isSuccessful()) {
								Toast.makeText(
										EditAccountActivity.this,
										"Your profile is deleted:( Create a account now!",
										Toast.LENGTH_SHORT).show();
								editor.putBoolean(IS_LOGIN, false);
								editor.commit();
								finish();
							} else {
								Toast.makeText(EditAccountActivity.this,
										"Failed to delete your account!",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * bitmap is only non-null when the picture came from the Base64 branch; it is recycled and
	 * cleared before the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
}
