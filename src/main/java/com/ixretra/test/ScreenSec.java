/*
 * Second test screen that only loads a smart banner and, once it arrives, adds an AdvertView sized
 * from the first banner entry to the ad container. The listener is set before load() so the
 * callback is in place when loading finishes.
 */
package com.ixretra.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.ixretra.fbcustomnative.R;
import com.ixretra.moreapp.AdvertView;
import com.ixretra.smartbanner.SmartBanner;

public class ScreenSec extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secondscreeen);
		final RelativeLayout rl=(RelativeLayout) findViewById(R.id.adContainer);
		final SmartBanner smartBanner = new SmartBanner(this);
		Log.e("check","smartBanner Loading");
		smartBanner.setListener(new SmartBanner.AdListener() {
			@Override
			public void onLoaded() {
				Log.e("check", "smartBanner "+smartBanner.getSmartBannerInfoList().size());
				// Only index 0 is read, so the info list must hold at least one entry.
				int width=smartBanner.getSmartBannerInfoList().get(0).getFeatureInfo().width;
				int height=smartBanner.getSmartBannerInfoList().get(0).getFeatureInfo().height;
				Log.e("check", "smartBanner "+smartBanner.getSmartBannerInfoList().size() +" W,H  "+width+" , "+height );
				
				AdvertView av=new AdvertView(ScreenSec.this,width,height);
				rl.addView(av);
				// The view added just above is passed together with the same first entry.
				smartBanner.setSmartBannerFeature(av, smartBanner.getSmartBannerInfoList().get(0));
			}
			
			
			@Override
			public void onError() {
				// On error no view is added and the ad container stays empty.
				Log.e("check", "onError");
				
			}
		});
		
		smartBanner.load();
	}

}
