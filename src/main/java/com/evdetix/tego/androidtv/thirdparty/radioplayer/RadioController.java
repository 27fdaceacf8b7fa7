/*
 * Wraps a bound RadioService in a lazily created singleton, so callers can play, pause and query
 * radio playback without handling the binding themselves. The connection callback stores the
 * service in a static field. Every other method checks that field and returns false or "", or does
 * nothing, while it is null. The exception is play, which retries every two seconds, and unbind
 * clears the singleton and the service before releasing the connection.
 */
package com.evdetix.tego.androidtv.thirdparty.radioplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import org.greenrobot.eventbus.EventBus;

public class RadioController {
    private static RadioController instance;
    private Context context;
    private boolean bound;
    private static RadioService service;

    private RadioController(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept; later calls ignore their argument and get the same
     * instance until unbind resets it.
     */
    public static RadioController getInstance(Context context) {
        if (instance == null) {
            instance = new RadioController(context);
        }
        return instance;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RadioController.service = ((RadioService.RadioBinder) service).getService();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            RadioController.service = null;
            bound = false;
        }
    };

    public void bind() {
        Intent intent = new Intent(context, RadioService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // bindService connects asynchronously, so this post only happens when a service is still
        // held from an earlier binding.
        if (service != null) EventBus.getDefault().post(service.getPlaybackState());
    }

    public boolean isPlaying() {
        if (service != null)
            return service.isPlaying();
        else
            return false;
    }

    public void pausePlayback() {
        if (service != null) service.pause();
    }

    public void play(String url) {
        if (service != null) {
            service.play(url);
        } else {
            // service not bound yet, retry later
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    play(url);
                }
            }, 2000);
        }
    }

    public String getCurrentUrl() {
        if (service != null)
            return service.currentUrl;
        else
            return "";
    }

    public void unbind() {
        instance = null;
        service = null;
        context.unbindService(connection);
    }
}
