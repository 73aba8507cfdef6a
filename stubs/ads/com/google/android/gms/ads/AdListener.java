// Stand-in for Google's ads SDK, which no registry here serves: only what AdmobLoader calls.
package com.google.android.gms.ads;

/**
 * Told by InterstitialAd when an ad has loaded and when its screen has closed.
 */
public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdClosed()
	{
	}
}
