/*
 * Loads a full-screen interstitial ad and a banner ad for an activity. The constructor registers
 * every id from the testersId array as a test device on both requests and starts the interstitial
 * load. It also reloads the interstitial after each close, so showInterstitial usually finds an ad
 * ready. With showOnStart, a handler checks five seconds later and then every two seconds until
 * the ad has loaded, shows it once and stops. The context must be an Activity, since the banner
 * view is found through it.
 */
package com.ixritec.breakfingers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobLoader
{
	/**
	 * Null if the constructor returns early, which is why showInterstitial checks for null.
	 */
	public InterstitialAd interstitial;
	private final static boolean enabled = true;

	/**
	 * конструктор класса
	 * @param con - контекс для показа рекламы
	 * @param ad_view_id - id вьюшки в лайауте , которая размещена для рекламы
	 * @param showOnStart - показывать ли рекламу автоматически при запуске программы?
	 */
	public AdmobLoader(final Context con, int ad_view_id, boolean showOnStart)
	{
		if (!enabled)
		{
			return;
		}
		interstitial = new InterstitialAd(con);
		interstitial.setAdUnitId(con.getString(R.string.banner_inter));
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		String[] testers = con.getResources().getStringArray(R.array.testersId);
		for (int i = 0; i < testers.length; i++)
		{
			adRequestBuilder.addTestDevice(testers[i]);
		}

		final AdRequest adRequest = adRequestBuilder.build();

		interstitial.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{

			}

			@Override
			public void onAdClosed()
			{
				// The same built request is reused for every reload.
				interstitial.loadAd(adRequest);
			}

		});
		interstitial.loadAd(adRequest);
		if (showOnStart)
		{
			final Handler adShow = new Handler();
			final Runnable runAd = new Runnable()
			{
				public void run()
				{
					if (interstitial.isLoaded())
					{
						interstitial.show();
					}
					else
					{
						adShow.postDelayed(this, 2000);
					}
				}
			};

			adShow.postDelayed(runAd, 5000);
		}

		// Создать запрос объявления.
		AdView adView = ((Activity) con).findViewById(ad_view_id);

		// The banner gets its own builder carrying the same test device ids.
		AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
		for (int i = 0; i < testers.length; i++)
		{
			adRequestBannerBuilder.addTestDevice(testers[i]);
		}

		AdRequest adRequestBanner = adRequestBannerBuilder.build();
		// Начать загрузку объявления баннера.
		try
		{
			// An exception from the banner load is swallowed, so the interstitial setup above
			// still stands.
			adView.loadAd(adRequestBanner);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Показать межстраничное объвление, если оно загружено
	 */
	public void showInterstitial()
	{
		if (!enabled)
		{
			return;
		}
		if (interstitial != null && interstitial.isLoaded())
		{
			interstitial.show();
		
		}
	}
}
