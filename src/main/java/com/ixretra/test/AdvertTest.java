/*
 * Test screen that plays a remote video with a media controller, loads a smart banner into the ad
 * container and fills a row of icon slots from the icon group loader. Each loader gets its
 * listener before load() is called, and views are filled only from the listener's onLoaded
 * callback. The icon row stays hidden until its ads arrive, and one button opens the second test
 * screen.
 */
package com.ixretra.test;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.ixretra.fbcustomnative.FBNativeFullAd;
import com.ixretra.fbcustomnative.R;
import com.ixretra.icongroup.IconGroup;
import com.ixretra.icongroup.IconGroupManager;
import com.ixretra.icongroup.IconView;
import com.ixretra.icongroup.IconViewGroup;
import com.ixretra.moreapp.AdvertView;
import com.ixretra.smartbanner.SmartBanner;

public class AdvertTest extends Activity {
	String url="http://media.example/resource/video/Parachutess.mp4";
	
	FBNativeFullAd fbInterstitial;
	
	IconGroup ic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.activity_main);
		
		findViewById(R.id.nextscreen).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(AdvertTest.this, ScreenSec.class));
			}
		});
		VideoView videoView = (VideoView) findViewById(R.id.advertVideoView);
		
		MediaController mediaController = new MediaController(this);
		// Anchoring the controller to the video view places its playback controls over the video.
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
		final RelativeLayout rl=(RelativeLayout) findViewById(R.id.adContainer);
		
		final SmartBanner smartBanner = new SmartBanner(this);
		Log.e("check","smartBanner Loading");
		smartBanner.setListener(new SmartBanner.AdListener() {
				@Override
				public void onLoaded() {
					Log.e("advert", "smartBanner " + smartBanner.getSmartBannerInfoList().size());
					// onLoaded reads index 0, so it relies on the info list holding at least one
					// entry; that entry's feature width and height size the AdvertView.
					int width=smartBanner.getSmartBannerInfoList().get(0).getFeatureInfo().width;
					int height=smartBanner.getSmartBannerInfoList().get(0).getFeatureInfo().height;
					Log.e("advert", "smartBanner " + smartBanner.getSmartBannerInfoList().size() +" W,H  "+width+" , "+height );
					
					AdvertView av=new AdvertView(AdvertTest.this,width,height);
					rl.addView(av);
					// The same first entry is passed along with the view just added to the
					// container.
					smartBanner.setSmartBannerFeature(av, smartBanner.getSmartBannerInfoList().get(0));
				}
				
				
				@Override
				public void onError() {
					Log.e("check", "onError");
					
				}
			});
		smartBanner.load();
		
		
		// The instance is kept in a field so the listener below can read its ad info list.
		ic=IconGroup.getInstance(this);
		final IconGroupManager igm=new IconGroupManager();
		final ViewGroup vg=(ViewGroup) findViewById(R.id.relgroup);
		// Each direct child of relgroup is cast to ViewGroup and must hold an icon view and a name
		// text view; each child becomes one slot, added in child order.
		for (int i=0;i<vg.getChildCount();i++)
		{
			Log.d("advert", "IconGroup Child "+i);
			ViewGroup temp=(ViewGroup) vg.getChildAt(i);
			igm.addIconGroup(new IconViewGroup((IconView) temp.findViewById(R.id.icongroup_iconview), (TextView) temp.findViewById(R.id.icongroup_name)));
		}
		
		
		// The row is hidden so its empty slots do not show before any ad info arrives.
		vg.setVisibility(View.GONE);
		
		ic.setListener(new IconGroup.AdListener() {
			
			@Override
			public void onLoaded() {
				Log.d("advert", "icongrooup onLoaded");
				// Ad info is handed over before inflate, and the row is made visible only after
				// both steps.
				igm.loadAdInfo(ic.getAdInfoList());
				igm.inflate();
				vg.setVisibility(View.VISIBLE);
			}
			
			// On error the row simply stays hidden.
			@Override
			public void onError() {
				
				
			}
		});
		
		ic.load(); 
		
		
		ToggleButton tb=(ToggleButton) findViewById(R.id.toggleButton1);
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
		
		findViewById(R.id.load).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		
		findViewById(R.id.show).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		
		
	}
}
