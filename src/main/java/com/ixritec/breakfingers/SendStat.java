package com.ixritec.breakfingers;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Sends the launch statistics: one request that names the app, to the statistics server at
 * stat_url.
 */
public class SendStat
{
	private final String url;
	private final String tag;

	public SendStat(Context con)
	{
		url = con.getString(R.string.stat_url) + "?app=" + con.getPackageName();
		tag = con.getString(R.string.tag);
	}

	/**
	 * Sends the request on a background thread and logs the server's reply. A failure, such as no
	 * server, is logged and dropped.
	 */
	public void requestData()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					BufferedReader reply = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
					Log.d(tag, "stat: " + reply.readLine());
					reply.close();
				}
				catch (Exception e)
				{
					Log.w(tag, "stat: " + e);
				}
			}
		}).start();
	}
}
