/*
 * Shows one group's member list and invite options. groupName and regId come from the intent
 * extras. checkGroup first looks in the user's "join" entries to see whether the group belongs to
 * someone else. The owner id that results, either the joined owner's key or regId, then drives two
 * asynchronous reads that fill four parallel lists: getInfo inserts the owner at index 0, and
 * createMemberList appends the matching members and builds the adapter. Only the owner's own group
 * allows invites and the member dialog. That dialog changes admin state or removes a member, then
 * clears and reloads the lists.
 */
package com.hf.locator;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditGroupActivity extends AppCompatActivity {
	Context context;
	TextView grouptitle, invitetext, noMember;
	ImageView invite, back;
	Bundle bundle;
	String groupName, user, regId, userProfile, joinedid, messagePackageName;
	ListView memberlist;
	/**
	 * Parallel lists: the same index in each describes one list row, and memberidlist positions
	 * match ListView positions.
	 */
	List<String> memberNameList, membericonlist, memberidlist;
	List<Boolean> adminValuelist;
	/**
	 * Overwritten for each member read; it only carries the value into adminValuelist.
	 */
	Boolean admin;
	RelativeLayout hiddenLayout;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	Config config;
	/**
	 * Starts false and becomes true in checkGroup when a join entry matches this group; it blocks
	 * invites and the member dialog.
	 */
	Boolean isJoined = false;

	String tag = "EditGroupActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_group);
		context = this;
		// Both groupName and regId are required extras, because every database path here is built
		// from them.
		bundle = getIntent().getExtras();
		groupName = bundle.getString("groupName");
		regId = bundle.getString("regId");
		pref = getSharedPreferences("AndroidHivePref", Config.PRIVATE_MODE);
		editor = pref.edit();
		// Config is built with regId and handles the invite and share actions below.
		config = new Config(context, regId);
		grouptitle = (TextView) findViewById(R.id.grouptitle);
		back = (ImageView) findViewById(R.id.back);
		noMember = (TextView) findViewById(R.id.noMember);
		memberlist = (ListView) findViewById(R.id.memberlist);
		invite = (ImageView) findViewById(R.id.invite);
		hiddenLayout = (RelativeLayout) findViewById(R.id.hidden);
		user = pref.getString("user", null);
		userProfile = pref.getString("pImage", null);

		memberidlist = new ArrayList<String>();
		memberNameList = new ArrayList<String>();
		membericonlist = new ArrayList<String>();
		adminValuelist = new ArrayList<Boolean>();

		grouptitle.setText(groupName);
		// The invite panel is wired before loading, and createMemberList decides whether it stays
		// visible.
		showHiddenLayout(groupName);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// on click of view invite
		invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(tag, "isJoined: " + isJoined);
				if (!isJoined) {
					Log.d(tag, "Show invite dialog");
					config.showInviteDialog(groupName);
				} else {
					Toast.makeText(context, "Cannot invite for joined Group",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Starts the asynchronous chain that decides the owner id and loads the members.
		checkGroup();
	}

	/**
	 * The invite text is the invite string, a newline and the group name. Each icon passes an app
	 * package name and the group to config.shareWithApp, and the text button calls config.invite.
	 */
	public void showHiddenLayout(final String group) {
		invitetext = (TextView) findViewById(R.id.invitetext);
		String text = context.getResources().getString(R.string.invite);
		invitetext.setText(text + "\n" + group);
		// invite button and share targets
		Button inviteButton = (Button) findViewById(R.id.invite_button);
		ImageView messanger = (ImageView) findViewById(R.id.messanger);
		ImageView googleInvite = (ImageView) findViewById(R.id.google_invite);
		ImageView whatsapp = (ImageView) findViewById(R.id.whatsapp);
		ImageView message = (ImageView) findViewById(R.id.message);

		// show message only for kitkat and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			message.setVisibility(View.VISIBLE);
		} else {
			message.setVisibility(View.GONE);
		}

		inviteButton.setOnClickListener(new View.OnClickListener() {
			// email
			@Override
			public void onClick(View v) {
				config.invite(group);
			}
		});
		messanger.setOnClickListener(new View.OnClickListener() {
			// messager
			@Override
			public void onClick(View v) {
				config.shareWithApp("com.facebook.orca", group);
			}
		});
		googleInvite.setOnClickListener(new View.OnClickListener() {
			// Google plus
			@Override
			public void onClick(View v) {
				config.shareWithApp("com.google.android.apps.plus", group);
			}
		});

		whatsapp.setOnClickListener(new View.OnClickListener() {
			// Whatsapp
			@Override
			public void onClick(View v) {
				config.shareWithApp("com.whatsapp", group);
			}
		});

		message.setOnClickListener(new View.OnClickListener() {
			// default SMS app
			@Override
			public void onClick(View v) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Log.d(tag, "kitkat");
					// Telephony.Sms.getDefaultSmsPackage only exists from KitKat, which is why the
					// message icon is hidden on older versions.
					messagePackageName = Telephony.Sms.getDefaultSmsPackage(context);
				} else {
					Log.d(tag, "less");
					messagePackageName = null;
				}
				config.shareWithApp(messagePackageName, group);
			}
		});

	}

	/*
	 * check for group from this user
	 */
	public void checkGroup() {
		// Reads the user's Groups/join node once; each child's key is the owning user's id and its
		// value is a group name.
		Log.d(tag, "checkGroup");
		MainActivity.myFirebaseRef.child(regId).child("Groups").child("join")
				.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot snapshot) {
						if (snapshot.hasChildren()) {
							for (DataSnapshot postsnapshot : snapshot
									.getChildren()) {
								// When several entries match groupName, the last one read sets
								// joinedid.
								String joinedGroup = postsnapshot.getValue()
										.toString();
								Log.d(tag, "joinedGroup " + joinedGroup + " "
										+ isJoined);
								if (joinedGroup.equals(groupName)) {
									isJoined = true;
									joinedid = postsnapshot.getKey();
									Log.d(tag, "joinedid " + joinedid);
								}
								Log.d(tag, "isJoined " + isJoined);
							}

						}
						// show only memberlist if it is ursgroup or joined
						// group
						if (isJoined) {
							// Both queries are asynchronous and fill the same lists. The owner's
							// entry is put first whichever returns first.
							getInfo(joinedid);
							// For a joined group the owner and the members are read from the other
							// user's node, not from regId.
							createMemberList(joinedid);
						} else {
							getInfo(regId);
							createMemberList(regId);
						}
					}

					@Override
					public void onCancelled(FirebaseError firebaseError) {
					}
				});

	}

	/*
	 * get joinedid user info
	 */
	public void getInfo(final String id) {
		// Reads the owner's info node once and casts its value to a map with UserName and
		// ProfileImage; the owner row is always marked as admin.
		MainActivity.myFirebaseRef.child(id).child("info")
				.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot dataSnapshot) {
						Map<String, Object> newPost = (Map<String, Object>) dataSnapshot
								.getValue();
						String userName = (String) newPost.get("UserName");
						String profileImage = (String) newPost
								.get("ProfileImage");
						Log.d(tag, "user value: " + userName + " "
								+ profileImage);
						// add this user to the head of the memberlist
						memberidlist.add(0, id);
						// If createMemberList has already set the adapter, the notify below
						// redraws it; otherwise the adapter built later receives these same list
						// objects.
						memberNameList.add(0, userName);
						membericonlist.add(0, profileImage);
						adminValuelist.add(0, true);
						if (memberlist.getAdapter() != null) ((BaseAdapter) memberlist.getAdapter()).notifyDataSetChanged();

					}

					@Override
					public void onCancelled(FirebaseError firebaseError) {
					}
				});
	}

	/*
	 * load the members of this group and show them in the list
	 */
	public void createMemberList(final String id) {

		// Members holds entries for all of the owner's groups, keyed by member id, each with
		// ProfileImage, UserName, groupName and Admin.
		MainActivity.myFirebaseRef.child(id).child("Members")
				.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot snapshot) {

						// The empty state is shown when no member of this group was listed.
						boolean listed = false;
						if (snapshot.hasChildren()) {
							for (DataSnapshot postsnapshot : snapshot
									.getChildren()) {
								String memberid = postsnapshot.getKey();
								Map<String, Object> newPost = (Map<String, Object>) postsnapshot
										.getValue();
								String profileImage = (String) newPost
										.get("ProfileImage");
								String member = (String) newPost
										.get("UserName");
								String group = (String) newPost.get("groupName");
								admin = (Boolean) newPost.get("Admin");
								Log.d(tag, "member: " + group + " " + groupName
										+ " " + admin);
								// Only members whose groupName equals this group are appended,
								// after the owner entry at index 0.
								if (group.equals(groupName)) {
									Log.d(tag, "values: " + member + " "
											+ profileImage);
									listed = true;
									invite.setVisibility(View.VISIBLE);
									noMember.setVisibility(View.GONE);
									hiddenLayout.setVisibility(View.GONE);

									memberidlist.add(memberid);
									memberNameList.add(member);
									membericonlist.add(profileImage);
									adminValuelist.add(admin);
								}
							}

							// The adapter is set whenever Members has children, even if none of
							// them match this group.
							MemberListAdapter memberListAdapter = new MemberListAdapter(
									EditGroupActivity.this, memberNameList,
									membericonlist, regId, adminValuelist);
							memberlist.setAdapter(memberListAdapter);
							// show member dialog when it is this users group
							//only
							if (!isJoined) {
								// Only the owner's own group gets a click handler, so joined users
								// cannot open the member dialog.
								memberlist
										.setOnItemClickListener(onItemClickListener);
							}
						}
						// Hides invite and shows the empty state with the invite panel when no
						// member matched or Members had no children.
						if (!listed) {
							invite.setVisibility(View.GONE);
							hiddenLayout.setVisibility(View.VISIBLE);
							noMember.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onCancelled(FirebaseError firebaseError) {
					}
				});
	}

	// opens the member dialog for the clicked member
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		// Gets the member id from the clicked position in memberidlist, and gets admin state from
		// whether the row's admin view is shown.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final String item = memberidlist.get(position);
			// The owner's own row opens no member dialog.
			if (item.equals(regId)) return;
			final Boolean isadmin = view.findViewById(R.id.admin)
					.isShown();
			Log.d(tag, "dialog: " + item + " " + isadmin);
			showMemberDialog(item, isadmin);
		}
	};

	/*
	 * show member dialog
	 */
	public void showMemberDialog(final String item, final Boolean isadmin) {
		// Both actions write under regId's Members node, so they only apply to the owner's own
		// group, and both reload the lists afterwards.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogoption);// custom layout
		setDialogProperties(dialog);
		// get values from the view
		TextView makeAdmin = (TextView) dialog.findViewById(R.id.makeAdmin);
		TextView remove = (TextView) dialog.findViewById(R.id.remove);

		// Toggles the action: an admin row offers removal of admin rights, and otherwise the
		// default text grants them.
		if (isadmin) {
			makeAdmin.setText("Remove as Admin");
		}

		makeAdmin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writes the opposite of the current admin state for this member.
				if (isadmin) {
					MainActivity.myFirebaseRef.child(regId).child("Members").child(item)
							.child("Admin").setValue(false);
				} else {
					MainActivity.myFirebaseRef.child(regId).child("Members").child(item)
							.child("Admin").setValue(true);
				}
				// The lists are cleared before reloading so entries are not added twice.
				clearList();
				// Reloads from regId, the same order that onCreate's path follows for an owned
				// group.
				getInfo(regId);
				createMemberList(regId);
				dialog.dismiss();
			}
		});
		remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removal deletes both sides of the link: the member's join entry that points at
				// this owner and the owner's Members entry.
				MainActivity.myFirebaseRef.child(item).child("Groups").child("join")
						.child(regId).removeValue();
				MainActivity.myFirebaseRef.child(regId).child("Members").child(item)
						.removeValue();
				clearList();
				getInfo(regId);
				createMemberList(regId);
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/*
	 * clear all the list
	 */

	public void clearList() {
		// All four lists are cleared together so their indexes stay aligned for the reload that
		// follows.
		memberNameList.clear();
		membericonlist.clear();
		memberidlist.clear();
		adminValuelist.clear();
		// Notifying here stops the list from drawing rows that have just been removed.
		if (memberlist.getAdapter() != null) ((BaseAdapter) memberlist.getAdapter()).notifyDataSetChanged();
	}

	/*
	 * set dialog properties
	 */
	public void setDialogProperties(Dialog dialog) {
		// Width comes from the display metrics in pixels; for example 1080 px gives a dialog 864
		// px wide.
		int width = getResources().getDisplayMetrics().widthPixels;
		// A transparent window background leaves only the custom layout's own background visible.
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// set it to 80% of screen width and wrap content height
		dialog.getWindow().setLayout((int) (width * 0.8),
				WindowManager.LayoutParams.WRAP_CONTENT);
	}
}
