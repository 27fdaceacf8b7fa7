package com.evdetix.tego.androidtv.ui.custom.epg.data;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.squareup.picasso.c0;
import com.squareup.picasso.s;
import com.squareup.picasso.t;
import com.squareup.picasso.x;

import okhttp3.OkHttpClient;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EpgUtil {

	private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormat.forPattern("hh:mm a");

	private static t picasso = null;

	public static String formatTime(long millis) {
		return TIME_FORMATTER.print(millis);
	}

	public static String formatDayOfWeek(long millis){
		LocalDate localDate = new LocalDate(millis);
		return localDate.dayOfWeek().getAsShortText();
	}

	private static void initPicasso(Context aContext) {
		if ( picasso == null ) {
			t.b builder = new t.b( aContext );
			builder.b( new s( new OkHttpClient() ) );
			builder.c( new t.d_2() {
				@Override
				public void a(t picasso, Uri uri, Exception exception) {
					Log.e("EPGUtil", exception.getMessage() );
				}
			} );
			picasso = builder.a();
		}
	}

	public static void loadImage(Context aContext, String aImageUrl, int aWidth, int aHeight, c0 callback) {
		initPicasso( aContext );
		x rc = picasso.j( aImageUrl );
		rc.g(aWidth, aHeight);
		rc.a();
		rc.f( callback );
	}
}
