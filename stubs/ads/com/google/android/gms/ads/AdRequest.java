// Stand-in for Google's ads SDK, which no registry here serves: only what AdmobLoader calls.
package com.google.android.gms.ads;

/**
 * A request for one ad. There is no ad server to send it to, so it carries nothing.
 */
public class AdRequest
{
	public static class Builder
	{
		public Builder addTestDevice(String deviceId)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
