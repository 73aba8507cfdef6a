// Stand-in for Google's ads SDK, which no registry here serves: only what AdmobLoader calls.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A full-screen ad. With no ad server, loadAd makes one ready at once, and show() stands for the
 * ad with a plain dialog whose closing tells the listener.
 */
public class InterstitialAd
{
	private final Context context;
	private String adUnitId;
	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context)
	{
		this.context = context;
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		loaded = true;
		listener.onAdLoaded();
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		loaded = false;
		new AlertDialog.Builder(context)
				.setTitle(adUnitId)
				.setMessage("Ad")
				.setPositiveButton("Close", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						listener.onAdClosed();
					}
				})
				.show();
	}
}
