package com.ixritec.breakfingers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the picture to the gallery and shares it with its text, through the chooser or to the
 * Instagram or VK app.
 */
public class ShareActivity extends Activity
{
	private String folder = "";

	/**
	 * @param vkId - id of the app at VK; sharing through the VK app needs none, so it is not kept
	 * @param folder - the gallery's sub-folder for the pictures
	 */
	public void setShareData(String vkId, String folder)
	{
		this.folder = folder;
	}

	public void saveToGallery(Bitmap picture)
	{
		if (save(picture) != null)
		{
			Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
		}
	}

	public void shareImage(String title, String text, String hash, String url, Bitmap picture)
	{
		share(null, title, text, hash, url, picture);
	}

	public void shareInstagram(String title, String text, String hash, String url, Bitmap picture)
	{
		share("com.instagram.android", title, text, hash, url, picture);
	}

	public void shareVk(String title, String text, String hash, String url, Bitmap picture)
	{
		share("com.vkontakte.android", title, text, hash, url, picture);
	}

	/**
	 * Sends the saved picture with the text, hashtag and link to the app named by pkg. Where pkg is
	 * null, or that app is not installed, the chooser offers every app that takes it.
	 */
	private void share(String pkg, String title, String text, String hash, String url, Bitmap picture)
	{
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/png");
		File file = save(picture);
		if (file != null)
		{
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}
		send.putExtra(Intent.EXTRA_TEXT, text + " " + hash + " " + url);
		if (pkg != null)
		{
			try
			{
				startActivity(send.setPackage(pkg));
				return;
			}
			catch (ActivityNotFoundException e)
			{
				send.setPackage(null);
			}
		}
		startActivity(Intent.createChooser(send, title));
	}

	/**
	 * Writes the picture as a PNG under a new name in the gallery's folder and tells the media
	 * scanner of it. Gives null where it can't be written.
	 */
	private File save(Bitmap picture)
	{
		try
		{
			File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
			dir.mkdirs();
			File file = File.createTempFile("img_", ".png", dir);
			FileOutputStream out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			return file;
		}
		catch (IOException e)
		{
			Log.w(getString(R.string.tag), e);
			return null;
		}
	}
}
