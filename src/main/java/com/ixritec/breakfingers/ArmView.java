/*
 * Draws a hand picture stretched over the whole view with fourteen finger-segment bitmaps on top.
 * A tap breaks the nearest segment by giving it a random tilt and moving the segments above it.
 * Everything is built on the first onDraw, when the view has its size. Segments come in groups of
 * three, lowest on screen first, and the last group has two; each segment's dist is how far the
 * next one sits along its own rotated upward direction. onTouchEvent and reset both re-chain
 * positions that way, reset straightens every segment and redraws, and each hit restarts a break
 * sound.
 */
package com.ixritec.breakfingers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class ArmView extends View
{

	/**
	 * Set before initBitmaps so the setup runs only on the first draw.
	 */
	private boolean inited = false;
	
	/**
	 * One segment: x, y is the point its bitmap is centred on, tx, ty the start point reset
	 * returns to, rotation its tilt in degrees, and dist the pixel offset from it to the segment
	 * above.
	 */
	private class Finger
	{
		Bitmap bitmap;
		int x = 0;
		int y = 0;
		int tx = 0;
		int ty = 0;
		int rotation = 0;
		int defaultRotation = 0;
		int dist = 1;
		
	}
	private MediaPlayer breakSound;
	private Bitmap hand;
	private Finger[] fingers = new Finger[14];
	
	/**
	 * Ratio of the scaled hand to the decoded hand image on each axis; finger bitmaps use the same
	 * ratio times 0.75.
	 */
	private float kX = 1;
	private float kY = 1;
	
	
	private Paint paint = new Paint();
	private Matrix matrix = new Matrix();
	
	public ArmView(Context context)
	{
		super(context);
		init(null, 0);
	}

	public ArmView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs, 0);
	}

	public ArmView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(attrs, defStyle);

	}

	private void init(AttributeSet attrs, int defStyle)
	{
		
	}

	private void initBitmaps()
	{
		Bitmap h = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.hand_01);
		hand = Bitmap.createScaledBitmap(h, getWidth(), getHeight(), false);
		kX = (float)hand.getWidth() / (float)h.getWidth();
		kY = (float)hand.getHeight() / (float)h.getHeight();
		Log.d("ArmView", kY + "px");
		
		int[] fingersImg = {
				R.drawable.finger_01_03, R.drawable.finger_01_02, R.drawable.finger_01_01,
				R.drawable.finger_02_03, R.drawable.finger_02_02, R.drawable.finger_02_01,
				R.drawable.finger_03_03, R.drawable.finger_03_02, R.drawable.finger_03_01,
				R.drawable.finger_04_03, R.drawable.finger_04_02, R.drawable.finger_04_01,
				R.drawable.finger_05_02, R.drawable.finger_05_01
		};
		
				
		// позиции фаланг в процентах от размеров вьюшки
		PointF[] fingersPos = {
				new PointF(42.1f, 58.4f), new PointF(41.9f, 41.3f), new PointF(39.7f, 24.8f),
				new PointF(51.4f, 58.2f), new PointF(53.4f, 40.7f), new PointF(52.3f, 23.5f),
				new PointF(59.3f, 59.9f), new PointF(64.0f, 42.2f), new PointF(64.8f, 23.9f),
				new PointF(68.6f, 68.0f), new PointF(74.8f, 55.7f), new PointF(76.6f, 44.1f),
				new PointF(29.8f, 94.6f), new PointF(27.3f, 82.1f)		
		};

		// Percent of half the scaled image width that gives each segment's dist, for example 44.93
		// with a 200 px image and kX 1.5 gives 44.93 * 200 * 1.5 * 0.5 / 100 ≈ 67 px; the top
		// segment of each group has 0, since its dist never places another segment.
		float[] dists = {
				44.93f,			43.93f, 0,
				44.93f,			44.49f, 0,
				44,				48.35f, 0,
				37.78f,			34.2f, 0,
				54.4f,			0
		};
		
		for (int i=0; i<fingersImg.length; i++)
		{
			Finger f = new Finger();
			Bitmap b = BitmapFactory.decodeResource(getContext().getResources(), fingersImg[i]);
			f.bitmap = Bitmap.createScaledBitmap(b, (int)((float)b.getWidth() * kX * 0.75f), (int)((float)b.getHeight() * kY * 0.75f), false);
			// Only the lowest segment of each group keeps this percentage position after reset;
			// the chaining there moves the others.
			f.x = (int)(fingersPos[i].x * getWidth() / 100f);
			f.y = (int)(fingersPos[i].y * getHeight() / 100f);
			f.tx = f.x;
			f.ty = f.y;
			f.dist = (int)( dists[i] * b.getWidth() * kX * 0.5f / 100);
			fingers[i] = f;
		}
		reset();
		breakSound = MediaPlayer.create(getContext(), R.raw.break_snd);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (!inited)
		{
			inited = true;
			initBitmaps();
		}
		canvas.drawBitmap(hand, 0, 0, paint);
		for (int i=0; i<fingers.length; i++)
		{
			matrix.reset();
			// Moves the bitmap centre to the origin, rotates about it, then places the centre at
			// x, y.
			matrix.postTranslate(-fingers[i].bitmap.getWidth()/2, -fingers[i].bitmap.getHeight()/2);
			matrix.postRotate(fingers[i].rotation);
			matrix.postTranslate(fingers[i].x , fingers[i].y );			
			canvas.drawBitmap(fingers[i].bitmap, matrix, paint);			
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (breakSound != null)
			breakSound.release();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		
			// A touch farther than 999 px from every segment leaves ind at -1 and hits nothing.
			double minDist = 999;
			int ind = -1;
			for (int i=0; i<fingers.length; i++)
			{
				double d = Math.sqrt((fingers[i].x - event.getX()) * (fingers[i].x - event.getX()) + (fingers[i].y - event.getY()) * (fingers[i].y - event.getY())); 
				if (d < minDist)
				{
					minDist = d;
					ind = i;
				}
			}
			// The hit radius is a tenth of the view width in integer pixels, e.g. 108 for a 1080
			// px wide view.
			if ((minDist < getWidth() / 10) && (ind >= 0))
			{
				Random r = new Random();
				fingers[ind].rotation = 0;
				// Tilt in whole degrees from -90 to 89, where 0 points straight up.
				fingers[ind].rotation = r.nextInt(180) - 90;
				
				
				
				// A lowest segment moves the two above it, a middle one moves the one above, and a
				// top one moves nothing; upper segments keep their own rotation, so earlier breaks
				// stay.
				if (ind % 3 == 0 && ind < fingers.length - 1)
				{
					fingers[ind+1].x = (int)(fingers[ind].x + Math.sin(fingers[ind].rotation / 180f * Math.PI) * fingers[ind].dist);
					fingers[ind+1].y = (int)(fingers[ind].y - Math.cos(fingers[ind].rotation / 180f * Math.PI) * fingers[ind].dist);
					if (ind < fingers.length - 2)
					{
						fingers[ind+2].x = (int)(fingers[ind+1].x + Math.sin(fingers[ind+1].rotation / 180f * Math.PI) * fingers[ind+1].dist);
						fingers[ind+2].y = (int)(fingers[ind+1].y - Math.cos(fingers[ind+1].rotation / 180f * Math.PI) * fingers[ind+1].dist);
					}
				}
				
				if (ind % 3 == 1 && ind < fingers.length - 1)
				{
					fingers[ind+1].x = (int)(fingers[ind].x + Math.sin(fingers[ind].rotation / 180f * Math.PI) * fingers[ind].dist);
					fingers[ind+1].y = (int)(fingers[ind].y - Math.cos(fingers[ind].rotation / 180f * Math.PI) * fingers[ind].dist);
				}
				
				// Pausing and seeking to 0 restarts the sound from the beginning on quick repeated
				// hits.
				if (breakSound.isPlaying())
					breakSound.pause();
				breakSound.seekTo(0);
				breakSound.start();
				invalidate();
			}
			
			break;			
		}
		return super.onTouchEvent(event);
	}
	
	public void reset()
	{
		for (int i=0; i<fingers.length; i++)
		{
			fingers[i].rotation = 0;
			fingers[i].x = fingers[i].tx;
			fingers[i].y = fingers[i].ty;
		}
		
		// With every rotation at 0, this stacks each upper segment straight above the one below
		// it, dist pixels higher.
		for (int ind=0; ind<fingers.length; ind++)
		{
			if (ind % 3 == 0 && ind < fingers.length - 1)
			{
				fingers[ind+1].x = (int)(fingers[ind].x + Math.sin(fingers[ind].rotation / 180f * Math.PI) * fingers[ind].dist);
				fingers[ind+1].y = (int)(fingers[ind].y - Math.cos(fingers[ind].rotation / 180f * Math.PI) * fingers[ind].dist);
				if (ind < fingers.length - 2)
				{
					fingers[ind+2].x = (int)(fingers[ind+1].x + Math.sin(fingers[ind+1].rotation / 180f * Math.PI) * fingers[ind+1].dist);
					fingers[ind+2].y = (int)(fingers[ind+1].y - Math.cos(fingers[ind+1].rotation / 180f * Math.PI) * fingers[ind+1].dist);
				}
			}
			
			if (ind % 3 == 1 && ind < fingers.length - 1)
			{
				fingers[ind+1].x = (int)(fingers[ind].x + Math.sin(fingers[ind].rotation / 180f * Math.PI) * fingers[ind].dist);
				fingers[ind+1].y = (int)(fingers[ind].y - Math.cos(fingers[ind].rotation / 180f * Math.PI) * fingers[ind].dist);
			}
		}
		invalidate();
	}
}
