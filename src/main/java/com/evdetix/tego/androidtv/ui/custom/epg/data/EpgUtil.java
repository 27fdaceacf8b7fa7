/*
 * Formats epoch-millisecond times for display and loads remote images into Picasso targets. Image
 * loading goes through one lazily built Picasso instance that downloads over OkHttp and logs
 * failed loads.
 */
package com.evdetix.tego.androidtv.ui.custom.epg.data;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import okhttp3.OkHttpClient;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EpgUtil {

	/**
	 * 12-hour clock with a zero-padded hour and a half-day marker, printed in the default time
	 * zone and locale.
	 */
	private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormat.forPattern("hh:mm a");

	private static Picasso picasso = null;

	public static String formatTime(long millis) {
		return TIME_FORMATTER.print(millis);
	}

	public static String formatDayOfWeek(long millis){
		LocalDate localDate = new LocalDate(millis);
		return localDate.dayOfWeek().getAsShortText();
	}

	/**
	 * Builds the shared instance on the first call only, so later calls keep the first context and
	 * settings.
	 */
	private static void initPicasso(Context aContext) {
		if ( picasso == null ) {
			Picasso.Builder builder = new Picasso.Builder( aContext );
			builder.downloader( new OkHttp3Downloader( new OkHttpClient() ) );
			builder.listener( new Picasso.Listener() {
				@Override
				public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
					// String.valueOf turns a null exception message into the text null.
					Log.e("EPGUtil", String.valueOf(exception.getMessage()) );
				}
			} );
			picasso = builder.build();
		}
	}

	public static void loadImage(Context aContext, String aImageUrl, int aWidth, int aHeight, Target callback) {
		initPicasso( aContext );
		RequestCreator rc = picasso.load( aImageUrl );
		rc.resize(aWidth, aHeight);
		// Scales the image to fit within aWidth by aHeight while keeping its aspect ratio. Picasso
		// needs the resize above for this.
		rc.centerInside();
		rc.into( callback );
	}
}
