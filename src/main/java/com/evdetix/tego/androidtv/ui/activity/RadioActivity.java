/*
 * Plays radio streams picked from a RadioFragment row through a shared RadioController, keeping
 * the selected card's play icon and spinner in step with playback. Clicks and play/pause toggle a
 * station, and fast-forward or rewind moves one item and plays it after 400 ms. Status strings
 * arrive over EventBus between onStart and onStop and update the last captured card views. Audio
 * focus is requested before each play and given up on pause, stop, back and destroy. The
 * controller is bound in onResume and unbound in onPause.
 */
package com.evdetix.tego.androidtv.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evdetix.tego.androidtv.R;
import com.evdetix.tego.androidtv.binding.BannerVideoBinding;
import com.evdetix.tego.androidtv.core.helper.input.KeyCallback;
import com.evdetix.tego.androidtv.core.helper.input.KeyHandler;
import com.evdetix.tego.androidtv.core.BaseActivity;
import com.evdetix.tego.androidtv.model.Radio;
import com.evdetix.tego.androidtv.thirdparty.radioplayer.RadioController;
import com.evdetix.tego.androidtv.ui.fragment.RadioFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RadioActivity extends BaseActivity implements KeyCallback {

    public BannerVideoBinding binding;
    /**
     * Index of the selected item within the fragment's row 0. It is set on click and by
     * fast-forward and rewind.
     */
    public int currentPosition = 0;
    /**
     * This field and playButton hold the views of the last selected card. Both stay null until a
     * click or a fast-forward/rewind step captures them, and UI updates are skipped while either
     * is null.
     */
    public ProgressBar progressBar;

    private KeyHandler keyHandler;
    private RadioController player;

    private RadioFragment radioFragment;
    private ImageView playButton;

    /**
     * Only logs focus changes. Playback is neither paused nor resumed when focus is lost or
     * regained here.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.i("RadioActivity", "AUDIOFOCUS_GAIN");
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                Log.e("RadioActivity", "AUDIOFOCUS_LOSS");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.e("RadioActivity", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.e("RadioActivity", "AUDIOFOCUS_LOSS_TRANSIENT");
                break;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is handed to the KeyHandler built in setupPlayer with this activity as
        // its callback.
        return keyHandler.handleKey(keyCode, event);
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            // For example, with 5 radios and currentRow 3, this selects item 4. At item 4 nothing
            // moves, but the key is still consumed.
            if (radioFragment.currentRow < radioFragment.radios.size() - 1) {
                currentPosition = radioFragment.currentRow + 1;
                // Moves the selection within row 0 to currentPosition.
                radioFragment.setSelectedPosition(0, true, new ListRowPresenter.SelectItemViewHolderTask(currentPosition));
                // After 400 ms, unless the activity is finishing, recaptures the selected card's
                // views and plays the station at currentPosition.
                new Handler().postDelayed(() -> {
                    if (isFinishing()) return;
                    updatePlayButton();
                    playRadio(radioFragment.radios.get(currentPosition));
                }, 400);
            }
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
            if (radioFragment.currentRow > 0) {
                currentPosition = radioFragment.currentRow - 1;
                radioFragment.setSelectedPosition(0, true, new ListRowPresenter.SelectItemViewHolderTask(currentPosition));
                new Handler().postDelayed(() -> {
                    if (isFinishing()) return;
                    radioFragment.getRowViewHolder(0);
                    updatePlayButton();
                    playRadio(radioFragment.radios.get(currentPosition));
                }, 400);
            }
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            // Toggles the station at the fragment's currentRow. playRadio pauses it if it is the
            // one playing, otherwise starts it.
            playRadio(radioFragment.radios.get(radioFragment.currentRow));
            return true;

        } else if (keyCode == 4106) {
            onBackPressed();
            return true;

        } else if (keyCode == 4101 || keyCode == 4102 || keyCode == 4103 || keyCode == 4104 || keyCode == 4105) {
            return false;

        } else {
            // Other keys get the default Activity handling directly rather than going back through
            // keyHandler.
            return super.onKeyDown(keyCode, event);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_radio);
        setupPlayer();
    }

    private void setupPlayer() {
        bindViews();

        // Takes the shared controller instance. bind and unbind follow this activity's resume and
        // pause.
        player = RadioController.getInstance(this);
        keyHandler = new KeyHandler(this);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getIntent().getStringExtra("title"));

        radioFragment = (RadioFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        radioFragment.setOnItemViewClickedListener(itemClickListener);

    }

    /**
     * Requests full audio focus on the music stream and reports whether it was granted. playRadio
     * starts a stream only when this returns true.
     */
    private boolean requestAudioFocus(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d("RadioActivity", "Audio focus received");
            return true;
        } else {
            Log.d("RadioActivity", "Audio focus NOT received");
            return false;
        }
    }

    OnItemViewClickedListener itemClickListener = new OnItemViewClickedListener() {

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item != null) {
                // The clicked item's index within the row, read from the ListRowPresenter view
                // holder.
                currentPosition = ((ListRowPresenter.ViewHolder) rowViewHolder).getSelectedPosition();
                Log.e("RadioActivity", "currentRowPos:" + currentPosition);

                if (rowViewHolder.getSelectedItemViewHolder().view != null) {
                    // Captures the clicked card's play icon and progress bar so later status
                    // events can update them.
                    playButton = rowViewHolder.getSelectedItemViewHolder().view.findViewById(R.id.imgPlay);
                    progressBar = rowViewHolder.getSelectedItemViewHolder().view.findViewById(R.id.progressBar);
                }

                playRadio((Radio) item);
            }
        }
    };

    /**
     * Reads the currently selected card of row 0, which fast-forward and rewind call after moving
     * the selection.
     */
    public void updatePlayButton() {
        RowPresenter.ViewHolder rowViewHolder = radioFragment.getRowViewHolder(0);
        if (rowViewHolder.getSelectedItemViewHolder().view != null) {
            playButton = rowViewHolder.getSelectedItemViewHolder().view.findViewById(R.id.imgPlay);
            progressBar = rowViewHolder.getSelectedItemViewHolder().view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Shows the station name and its wide image, then toggles playback for the station's URL.
     */
    public void playRadio(Radio radio) {
        titleView.setText(radio.radioNameLong);

        if (!TextUtils.isEmpty(radio.radioImageWide)) {
            RequestBuilder<Drawable> builder = Glide.with(this).load(radio.radioImageWide).apply(new RequestOptions().fitCenter());
            builder.transition(DrawableTransitionOptions.withCrossFade(300));
            builder.into(binding.imgBanner);
        }

        if (!TextUtils.isEmpty(radio.radioUrl)) {
            // For example, if this station's URL (compared case-insensitively) is already playing,
            // it is paused. If a different URL is playing or nothing is, the spinner is shown,
            // focus requested and the URL played, so a paused station restarts through play.
            if (player.isPlaying() && !TextUtils.isEmpty(player.getCurrentUrl()) && radio.radioUrl.equalsIgnoreCase(player.getCurrentUrl())) {
                player.pausePlayback();
            } else {
                if (progressBar != null && playButton != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                }
                boolean result = requestAudioFocus(this);
                if (result) player.play(radio.radioUrl);
            }
            Log.d("Radio Url", radio.radioUrl);
        } else {
            // A station with no URL cannot be played, and the user is told so.
            Toast.makeText(this, "Unable to play", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so status events update the UI only while the
        // activity is started.
        EventBus.getDefault().register(RadioActivity.this);
    }

    @Override
    protected void onDestroy() {
        abandonAudioFocus(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Gives up audio focus and finishes without calling the superclass handler.
        abandonAudioFocus(this);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unbind in onPause.
        player.bind();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("On Pause", "Went to sleep");
        player.unbind();
        abandonAudioFocus(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(RadioActivity.this);
        super.onStop();
        abandonAudioFocus(this);
    }

    void abandonAudioFocus(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    @Subscribe
    public void onEvent(String event) {
        Log.e("RadioActivity", event);
        // "PlaybackStatus_PLAYING" shows the pause icon, "PlaybackStatus_PAUSED" the play icon,
        // and "PlaybackStatus_LOADING" the spinner. "PlaybackStatus_ERROR" toasts even with no
        // card captured, and any other string is only logged.
        switch (event) {
            case "PlaybackStatus_PLAYING":
                if (playButton != null && progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setImageResource(R.drawable.ic_pause);
                }
                break;

            case "PlaybackStatus_PAUSED":
                if (playButton != null && progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    playButton.setImageResource(R.drawable.ic_play);
                }
                break;

            case "PlaybackStatus_LOADING":
                if (playButton != null && progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                }
                break;

            case "PlaybackStatus_ERROR":
                Toast.makeText(this, R.string.no_stream, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
