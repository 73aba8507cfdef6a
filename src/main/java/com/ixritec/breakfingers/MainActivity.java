/*
 * Runs the app's one screen: a menu layer, the hand view and a share layer, switched by visibility
 * with YoYo entrance and exit animations. initApp sets share data, the ad loader and a stats
 * request, and onClick routes every button by id. OK snapshots the hand view into result, which
 * the share and save buttons pass on. Restart, OK and the share screen's back button all count
 * toward an interstitial; restart's goes through a delayed post that onPause cancels.
 */
package com.ixritec.breakfingers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

public class MainActivity extends ShareActivity implements View.OnClickListener
{
	private ArmView aview;
	/**
	 * Shows the snapshot taken by OK on the share screen.
	 */
	private ImageView result_pic;


	/**
	 * One counter is shared by three buttons. An ad is offered when it reaches a multiple of
	 * AD_PERIOD, for example at presses 3, 6 and 9.
	 */
	private int AD_CNT = 0;
	private final int AD_PERIOD = 3;	

	private AdmobLoader admobLoader;
	private SharedPreferences sPref;
	private SendStat WAStat;

	private String TAG = "";
	/**
	 * Last snapshot from OK; null until OK is first pressed.
	 */
	private Bitmap result = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initApp();
	}

	private void initApp()
	{
		TAG = getString(R.string.tag);
		setShareData( getString(R.string.vk_id), getString(R.string.folder) );
		// showOnStart is false, so the interstitial appears only through the press counter.
		admobLoader = new AdmobLoader(this, R.id.adViewLayout, false);
		WAStat = new SendStat(this);
		WAStat.requestData();

		aview = findViewById(R.id.arm);
		result_pic = findViewById(R.id.res);
		// The menu is made visible at start; btn_start later hides it.
		findViewById(R.id.menu_screen).setVisibility(View.VISIBLE);
	}

	/**
	 * Reads from the private preferences file named "var_" plus the package name, and returns ""
	 * for a missing key or any exception.
	 */
	private String getVar(String key)
	{
		String s = "";
		try
		{
			sPref = getSharedPreferences("var_" + getPackageName(), MODE_PRIVATE);
			s = sPref.getString(key, "");
		}
		catch (Exception e)
		{

		}
		return s;
	}

	/**
	 * Writes with commit, which saves synchronously; any exception is swallowed.
	 */
	private void setVar(String key, String val)
	{
		try
		{
			sPref = getSharedPreferences("var_" + getPackageName(), MODE_PRIVATE);
			SharedPreferences.Editor ed = sPref.edit();
			ed.putString(key, val);
			ed.commit();
		}
		catch (Exception e)
		{
		}
	}


	@Override
	public void onPause()
	{
		super.onPause();
		// Drops a pending delayed ad so it does not show after the activity pauses.
		adShow.removeCallbacks(runAd);
	}
	private Handler adShow = new Handler();

	private Runnable runAd = new Runnable()
	{
		public void run()
		{
			admobLoader.showInterstitial();
		}
	};


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{			
		case R.id.btn_back:
			findViewById(R.id.menu_screen).setVisibility(View.VISIBLE);
			YoYo.with(Techniques.Landing).playOn(findViewById(R.id.menu_screen));
			break;

		case R.id.btn_restart:
			AD_CNT++;
			if (AD_CNT % AD_PERIOD == 0)
			{
				// Removing first keeps quick repeated restarts from queueing more than one show;
				// the ad runs 500 ms later.
				adShow.removeCallbacks(runAd);
				adShow.postDelayed(runAd, 500);
			}
			aview.reset();
			break;

		case R.id.btn_ok:
			AD_CNT++;
			if (AD_CNT % AD_PERIOD == 0)
			{
				admobLoader.showInterstitial();
			}
			findViewById(R.id.share_screen).setVisibility(View.VISIBLE);
			YoYo.with(Techniques.Landing).playOn(findViewById(R.id.share_screen));
			// The cache is copied with createBitmap before caching is turned off, because turning
			// it off lets the view drop that cache.
			aview.setDrawingCacheEnabled(true);
			result = Bitmap.createBitmap(aview.getDrawingCache());
			aview.setDrawingCacheEnabled(false);
			result_pic.setImageBitmap(result);   
			break;

			// шаринг
		case R.id.btn_share:
			shareImage(getString(R.string.share_title), getString(R.string.share_text), getString(R.string.hash), getString(R.string.url), result);
			break;

		case R.id.btn_insta:
			shareInstagram(getString(R.string.share_title), getString(R.string.share_text), getString(R.string.hash), getString(R.string.url), result);
			break;

		case R.id.btn_vk:
			shareVk(getString(R.string.share_title), getString(R.string.share_text), getString(R.string.hash), getString(R.string.url), result);
			break;

		case R.id.btn_save:
			saveToGallery(result);
			break;


		case R.id.btn_back2:
			AD_CNT++;
			if (AD_CNT % AD_PERIOD == 0)
			{
				admobLoader.showInterstitial();
			}
			// share_screen is hidden only once the exit animation ends, so it stays visible while
			// it animates out.
			YoYo.with(Techniques.TakingOff).withListener(new Animator.AnimatorListener() 
			{
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) 
				{
					findViewById(R.id.share_screen).setVisibility(View.INVISIBLE);
				}
				@Override
				public void onAnimationCancel(Animator animation) {}
			}).playOn(findViewById(R.id.share_screen));
			break;

		case R.id.btn_start:
			// Shows the game layer at once and hides the menu after its exit animation.
			findViewById(R.id.share_screen).setVisibility(View.INVISIBLE);
			findViewById(R.id.main_screen).setVisibility(View.VISIBLE);
			YoYo.with(Techniques.TakingOff).withListener(new Animator.AnimatorListener() 
			{
				@Override
				public void onAnimationStart(Animator animation) {}
				@Override
				public void onAnimationRepeat(Animator animation) {}
				@Override
				public void onAnimationEnd(Animator animation) 
				{
					findViewById(R.id.menu_screen).setVisibility(View.INVISIBLE);
				}
				@Override
				public void onAnimationCancel(Animator animation) {}
			}).playOn(findViewById(R.id.menu_screen));
			break;

		case R.id.btn_more:
			try
			{
				// Opens the search in the store app; when no app handles the market scheme, the
				// same search opens as a web page.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleStudio")));
			}
			catch (ActivityNotFoundException e)
			{
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SampleStudio"));
				startActivity(goToMarket);
			}
			break;

		}        
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the menu key, so nothing else reacts to it.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
