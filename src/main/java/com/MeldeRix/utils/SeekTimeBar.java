/*
 * Draws a playback bar spanning a time window, with a filled part up to the current time, the date
 * above it and the window's bounds under its ends. setPlayCoreAndParameters must run first: it
 * sets the window and the player and puts the marker at the start. setTime and setDate change what
 * is drawn and ask for a redraw. Times are epoch milliseconds taken from TDateTime in the default
 * time zone. The marker colour is read from the player at each draw, so it changes only when
 * something else triggers a redraw.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time bar of remote playback: the date, the window's start and end times, and a marker at the
 * time being played (red while the player plays, grey otherwise).
 */
public class SeekTimeBar extends View {
	private static final int PLAYING = 2;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
	private final float textSize;
	private final float barHeight;
	private PlayerCore player;
	private long startMillis;
	private long endMillis;
	private long time;
	private String date;

	public SeekTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes are converted once to pixels, so the text follows the user's font scale and the
		// bar follows screen density.
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics());
		paint.setTextSize(textSize);
	}

	/** The window start..end (TDateTime months 1-12) that the bar spans. */
	public void setPlayCoreAndParameters(PlayerCore player, TDateTime start, TDateTime end, int playType) {
		this.player = player;
		startMillis = toMillis(start);
		endMillis = toMillis(end);
		// The marker starts at the window's start until setTime moves it.
		time = startMillis;
		invalidate();
	}

	public void setDate(String date) {
		this.date = date;
		invalidate();
	}

	/** Moves the marker to time (epoch milliseconds), kept inside the window. */
	public void setTime(long millis) {
		// The value is clamped into the window. With a window of 1000..5000, setTime(9000) puts
		// the marker at 5000 and setTime(0) puts it at 1000.
		time = Math.max(startMillis, Math.min(endMillis, millis));
		invalidate();
	}

	private static long toMillis(TDateTime t) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months count from 0, so TDateTime month 1 becomes 0. clear() zeroes the
		// milliseconds, so results are whole seconds.
		c.set(t.iYear, t.iMonth - 1, t.iDay, t.iHour, t.iMinute, t.iSecond);
		return c.getTimeInMillis();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height leaves room for the date line above the marker label, the bar itself, and the
		// start and end times below it.
		int wanted = (int) (textSize * 4 + barHeight) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xFF222222);
		float left = getPaddingLeft() + textSize / 2;
		float right = getWidth() - getPaddingRight() - textSize / 2;
		float barTop = getPaddingTop() + textSize * 2;
		float barBottom = barTop + barHeight;
		float x = left;
		if (endMillis > startMillis) {
			// The marker is placed linearly between the two ends. With left 10, right 310, a
			// window of 0..600000 and time 150000, x = 10 + 300 × 0.25 = 85. An empty or reversed
			// window leaves x at left, which avoids dividing by zero.
			x = left + (right - left) * (time - startMillis) / (endMillis - startMillis);
		}

		paint.setColor(Color.DKGRAY);
		canvas.drawRect(left, barTop, right, barBottom, paint);
		paint.setColor(0xFF4A90E2);
		canvas.drawRect(left, barTop, x, barBottom, paint);

		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.LEFT);
		if (date != null) {
			canvas.drawText(date, left, getPaddingTop() + textSize, paint);
		}
		float bottomText = barBottom + textSize * 1.5f;
		canvas.drawText(timeFormat.format(new Date(startMillis)), left, bottomText, paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(timeFormat.format(new Date(endMillis)), right, bottomText, paint);

		// State 2 is named PLAYING here, and only that state gives the red marker. A missing
		// player counts as not playing.
		boolean playing = player != null && player.PlayCoreGetCameraPlayerState() == PLAYING;
		paint.setColor(playing ? Color.RED : Color.LTGRAY);
		paint.setStrokeWidth(barHeight / 2);
		canvas.drawLine(x, barTop - textSize * 0.6f, x, barBottom + textSize * 0.3f, paint);
		String now = timeFormat.format(new Date(time));
		float half = paint.measureText(now) / 2;
		paint.setTextAlign(Paint.Align.CENTER);
		// The label is centred on the marker but kept at least half its width from each end, so it
		// never runs off the bar.
		canvas.drawText(now, Math.max(left + half, Math.min(right - half, x)),
				barTop - textSize * 0.8f, paint);
	}
}
