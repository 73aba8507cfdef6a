/*
 * Drives MainActivity under Robolectric with native graphics and checks what it shows, draws,
 * plays, sends, saves and shows as ads, and the request it makes on launch. Each test starts from
 * a freshly set-up activity and works it through small helpers that press buttons, touch the hand
 * and move the main looper's clock forward so that animations and delayed tasks run. Pictures are
 * compared pixel by pixel with Bitmap.sameAs against frames drawn from the arm view. Intents
 * resolve freely until answer narrows them, so one button can be tried both with and without its
 * target app.
 */
package com.ixritec.breakfingers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the app through MainActivity's buttons and views, as a player would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest
{
	/**
	 * Holds every MediaPlayer in the order the activity creates it, filled by the create listener,
	 * so tests can ask the first one whether it plays.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch()
	{
		// Gives every data source default media info, so the shadow player can open the app's
		// sounds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// setup() takes the activity through create, start, resume and visible, so its views are
		// laid out and have sizes before any test draws them.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * The animation library keeps its running animations across tests while the looper is
	 * cleared, and starts no frames while it holds any: each test lets its animations end.
	 */
	@After
	public void finishAnimations()
	{
		idle(2000);
	}

	private void click(int id)
	{
		activity.findViewById(id).performClick();
	}

	/**
	 * Moves the main looper's clock forward by ms and runs every task that falls due in that time,
	 * including animation frames and postDelayed work.
	 */
	private void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private int visibility(int id)
	{
		return activity.findViewById(id).getVisibility();
	}

	/** Draws the hand as a frame on the device's screen does, and gives the picture. */
	private Bitmap frame()
	{
		View arm = activity.findViewById(R.id.arm);
		Bitmap frame = Bitmap.createBitmap(arm.getWidth(), arm.getHeight(), Bitmap.Config.ARGB_8888);
		arm.draw(new Canvas(frame));
		return frame;
	}

	/** Presses start and gives the first frame of the game screen. */
	private Bitmap start()
	{
		click(R.id.btn_start);
		return frame();
	}

	/** Presses OK and gives the picture that the share screen shows. */
	private Bitmap ok()
	{
		click(R.id.btn_ok);
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.res)).getDrawable()).getBitmap();
	}

	/** Touches the hand at a point given in percent of its view, as ArmView places segments. */
	private void touch(float x, float y)
	{
		View arm = activity.findViewById(R.id.arm);
		// Only ACTION_DOWN is sent. With a view 1000 px wide and 800 px high, touch(42.1f, 58.4f)
		// lands at 421 px, 467.2 px.
		arm.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * arm.getWidth() / 100, y * arm.getHeight() / 100, 0));
	}

	/** Lets an app answer intents like this one, once checkActivities is on. */
	private void answer(Intent intent)
	{
		// With checkActivities on, startActivity throws ActivityNotFoundException for any intent
		// that has no resolve info. The info added here lets only this intent through.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, new ResolveInfo());
	}

	private void assertSendsPicture(Intent send)
	{
		assertEquals("image/png", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI is a file URI, so its path is the saved PNG, and decoding it shows that
		// real image data was written.
		assertNotNull(BitmapFactory.decodeFile(stream.getPath()));
		assertEquals(activity.getString(R.string.share_text) + " " + activity.getString(R.string.hash) + " "
				+ activity.getString(R.string.url), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private void assertSharesTo(int button, String pkg)
	{
		ok();
		click(button);
		// On this first press no app is checked, so the intent aimed at pkg starts as it is.
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(pkg, send.getPackage());
		assertSendsPicture(send);

		// Now only the chooser resolves, so the intent aimed at pkg throws, share clears the
		// package and the chooser takes its place.
		answer(new Intent(Intent.ACTION_CHOOSER));
		click(button);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertSendsPicture(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
	}

	@Test
	public void launchShowsMenuWithBanner()
	{
		assertEquals(View.VISIBLE, visibility(R.id.menu_screen));
		assertEquals(View.INVISIBLE, visibility(R.id.main_screen));
		assertEquals("Ad", ((TextView) activity.findViewById(R.id.adViewLayout)).getText().toString());
	}

	@Test
	public void startShowsHandAndMenuLeaves()
	{
		click(R.id.btn_start);
		assertEquals(View.VISIBLE, visibility(R.id.main_screen));
		assertEquals(View.INVISIBLE, visibility(R.id.share_screen));
		// The menu is still shown right after the press and leaves only once its animation has
		// run.
		assertEquals(View.VISIBLE, visibility(R.id.menu_screen));
		idle(1500);
		assertEquals(View.INVISIBLE, visibility(R.id.menu_screen));
	}

	@Test
	public void touchBreaksNearestSegmentOnly()
	{
		Bitmap laidOut = start();
		// A touch at the far top right lies near no segment, so the frame stays the same and no
		// sound starts.
		touch(95, 5);
		assertTrue(laidOut.sameAs(frame()));
		assertFalse(players.get(0).isPlaying());

		// A random angle can be too small to show, so the base segment of the first finger is
		// broken until the hand changes.
		boolean broken = false;
		for (int i = 0; i < 20 && !broken; i++)
		{
			touch(42.1f, 58.4f);
			broken = !laidOut.sameAs(frame());
		}
		assertTrue(broken);
		assertTrue(players.get(0).isPlaying());

		// Taking the activity down to destroy must release the player, which leaves it in END.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void restartReturnsHandToLaidOutState()
	{
		Bitmap laidOut = start();
		for (int i = 0; i < 3; i++)
		{
			touch(51.4f, 58.2f);
		}
		click(R.id.btn_restart);
		assertTrue(laidOut.sameAs(frame()));
	}

	@Test
	public void okShowsPictureOfHand()
	{
		Bitmap drawn = start();
		// sameAs compares size and every pixel, so the share picture must match the hand exactly
		// as drawn.
		assertTrue(drawn.sameAs(ok()));
		assertEquals(View.VISIBLE, visibility(R.id.share_screen));
	}

	@Test
	public void shareOffersPictureWithTextInChooser()
	{
		ok();
		click(R.id.btn_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertSendsPicture(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
	}

	@Test
	public void instagramGetsShareOrChooserWhereMissing()
	{
		assertSharesTo(R.id.btn_insta, "com.instagram.android");
	}

	@Test
	public void vkGetsShareOrChooserWhereMissing()
	{
		assertSharesTo(R.id.btn_vk, "com.vkontakte.android");
	}

	@Test
	public void saveWritesImageToGalleryFolder()
	{
		ok();
		click(R.id.btn_save);
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				activity.getString(R.string.folder)).listFiles();
		assertEquals(1, saved.length);
		assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
		List<Intent> broadcasts = shadowOf(activity).getBroadcastIntents();
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
		assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void back2HidesShareScreenAfterAnimation()
	{
		ok();
		click(R.id.btn_back2);
		assertEquals(View.VISIBLE, visibility(R.id.share_screen));
		idle(1500);
		assertEquals(View.INVISIBLE, visibility(R.id.share_screen));
	}

	@Test
	public void backShowsMenu()
	{
		click(R.id.btn_start);
		idle(1500);
		click(R.id.btn_back);
		assertEquals(View.VISIBLE, visibility(R.id.menu_screen));
	}

	@Test
	public void moreOpensStoreOrWebPage()
	{
		click(R.id.btn_more);
		// Nothing is checked yet, so the store's market link starts at once.
		assertEquals("market://search?q=pub:SampleStudio", shadowOf(activity).getNextStartedActivity().getDataString());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:SampleStudio"));
		// With only the web page resolvable, the market intent fails and the button falls back to
		// the page; filterEquals compares action and data, not extras.
		answer(web);
		click(R.id.btn_more);
		assertTrue(web.filterEquals(shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	public void everyThirdPressShowsInterstitial()
	{
		start();
		// Robolectric moves its clock a frame on each redraw, so the menu's animation ends first.
		idle(2000);
		// Restart's ad comes 500 ms after its third press.
		click(R.id.btn_restart);
		click(R.id.btn_restart);
		click(R.id.btn_restart);
		idle(400);
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		idle(100);
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// Closing the ad loads the next, which the third press of ok or back2 shows at once.
		ShadowDialog.getLatestDialog().dismiss();
		// Runs the dismiss handling that is posted to the looper, so the closed ad's listener
		// loads the next one before the presses below.
		idle(0);
		click(R.id.btn_ok);
		click(R.id.btn_back2);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		click(R.id.btn_ok);
		// Ok, back2 and ok count as three presses together: the count stays at one after two of
		// them and rises to two on the third.
		assertEquals(2, ShadowDialog.getShownDialogs().size());

		// A pause drops restart's pending ad.
		ShadowDialog.getLatestDialog().dismiss();
		idle(0);
		click(R.id.btn_restart);
		click(R.id.btn_restart);
		click(R.id.btn_restart);
		controller.pause();
		// 1000 ms is well past restart's 500 ms delay, so a dialog would have shown by now if the
		// pause had not dropped it.
		idle(1000);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void menuKeyDoesNothing()
	{
		// onKeyDown returning true marks the menu key as handled, and the menu screen stays as it
		// was.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertEquals(View.VISIBLE, visibility(R.id.menu_screen));
	}

	@Test
	public void launchSendsStatistics() throws Exception
	{
		// Binds the port of stat_url on this machine. A new activity is built after binding so
		// that its launch request finds the socket waiting.
		try (ServerSocket server = new ServerSocket(new URL(activity.getString(R.string.stat_url)).getPort()))
		{
			// accept throws after 10 s with no request, so the test fails instead of hanging.
			server.setSoTimeout(10000);
			Robolectric.buildActivity(MainActivity.class).setup();
			try (Socket request = server.accept())
			{
				String line = new BufferedReader(new InputStreamReader(request.getInputStream())).readLine();
				// The request line reads like "GET /?app=<package> HTTP/1.1". The space in the
				// expected prefix shows that the query ends right after the package name.
				assertTrue(line, line.startsWith("GET /?app=com.ixritec.breakfingers "));
			}
		}
	}
}
