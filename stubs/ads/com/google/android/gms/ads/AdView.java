// Stand-in for Google's ads SDK, which no registry here serves: only what AdmobLoader and the
// layout call.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The banner. With no ad server, a loaded banner is a plain text bar.
 */
public class AdView extends TextView
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void loadAd(AdRequest request)
	{
		setText("Ad");
	}
}
