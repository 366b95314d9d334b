/*
 * Runs a sleep player screen: a looping music track with a matching background image, a countdown
 * that stops playback and fades the volume, a volume seek bar, and banner and interstitial ads.
 * Button clicks go through onClick, which moves the shared track, forward and back indices, plays
 * through playTrack and playResource, and restarts SleepTimer with timerDuration. SleepTimer
 * writes the remaining milliseconds back into timerDuration on each tick, so a later start resumes
 * from what was left until onFinish restores the 30-minute default. The music dialog sets
 * trackIndex and opens the time dialog, whose choice starts playback. onCreate must bind views and
 * get the AudioManager before any handler runs.
 */
package com.ellanix.christmassongsforsleeping;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import policy.AdPolicy;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.safedk.android.utils.Logger;

import dialog.ExitDialog;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Stream volume level that the last-five-seconds fade lowers step by step. It starts at 5 to
     * match resetVolume, and the seek bar listener overwrites it with each bar change.
     */
    private int volumeLevel = 5;
    private AudioManager audioManager;
    /**
     * One background per track. Indices line up with trackIds, so both arrays hold 11 entries,
     * indexed 0 to 10.
     */
    private final Integer[] backgroundImages = {
            R.mipmap.snap1, R.mipmap.snap2, R.mipmap.snap3,
            R.mipmap.snap4, R.mipmap.snap5, R.mipmap.snap6,
            R.mipmap.snap7, R.mipmap.snap8, R.mipmap.snap9,
            R.mipmap.snap10, R.mipmap.snap11
    };
    /**
     * nextBackground compares against this with <=, so the forward index still reaches 10 before
     * it wraps: from 9 it steps to 10, and from 10 it goes back to 0.
     */
    private final int maxBackgroundIndex = 9;

    private final Integer[] trackIds = {
            R.raw.track1, R.raw.track2, R.raw.track3, R.raw.track4,
            R.raw.track5, R.raw.track6, R.raw.track7, R.raw.track8,
            R.raw.track9, R.raw.track10, R.raw.track11
    };
    /**
     * Wrap target for previousBackground. Stepping back from 0 lands on 10, the last entry of both
     * arrays.
     */
    private final int maxTrackIndex = 10;

    /**
     * Index into trackIds and backgroundImages of the track that playTrack plays next.
     */
    private int trackIndex = 0;
    /**
     * forwardIndex and backIndex are the positions that the next and previous steps start from.
     * Every step and every time choice sets both to the same value, so the two directions stay in
     * step.
     */
    private int forwardIndex = 0;
    private int backIndex = 0;

    /**
     * Milliseconds that the next startTimer call runs for; 1800000 ms is 30 minutes. Each tick
     * overwrites it with the time left, so stopping and then pressing play again resumes the
     * countdown rather than restarting it.
     */
    private long timerDuration = 1800000;
    /**
     * Value restored into timerDuration when the countdown finishes.
     */
    private long defaultTimerDuration = 1800000;

    /**
     * Shared by the forward and back buttons. On every fifth press of either, for example three
     * forward and two back, an interstitial may be shown and the count resets to 0.
     */
    private int clickCount = 0;

    private CountDownTimer sleepTimer;
    private MediaPlayer mediaPlayer;

    private RelativeLayout mainLayout;
    private ImageView playButton;

    private ImageView stopButton;
    private ImageView chooseMusicButton;
    private ImageView forwardButton;

    private ImageView rewindButton;
    private TextView timeText;

    private ExitDialog exitDialog;
    /**
     * Count of consecutive interstitial load failures. It sets the retry delay and is reset on a
     * successful load.
     */
    private int adRetryCount;
    private MaxInterstitialAd interstitialAd;

    /**
     * Creates a full-width banner at the height from banner_height, adds it to the adLayout
     * container and starts loading it.
     */
    private void addBannerAd() {
        MaxAdView adViewBanner = new MaxAdView(getResources().getString(R.string.appBanner), this);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int heightPx = getResources().getDimensionPixelSize(R.dimen.banner_height);
        adViewBanner.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx, Gravity.BOTTOM));
        adViewBanner.setBackgroundColor(Color.WHITE);
        LinearLayout adContainer = findViewById(R.id.adLayout);
        adContainer.addView(adViewBanner);
        adViewBanner.loadAd();
    }

    /**
     * Replaces interstitialAd with a new instance, attaches the listener and starts loading. The
     * onClick handlers call this right after showing an ad, so a fresh ad is already loading for
     * the next show.
     */
    private void loadInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(getResources().getString(R.string.appInterstitial), this);
        MaxAdListener adListener = new MaxAdListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                adRetryCount = 0;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                adRetryCount++;
                // Exponential backoff: 2^n seconds, capped at 2^6
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adRetryCount)));

                // Retries on a handler after the delay. For example, the first failure waits 2 s,
                // the third 8 s, and the sixth and every later one 64 s.
                new Handler().postDelayed(this::retryLoad, delayMillis);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Reloads the same instance once the shown ad is closed, so it can be ready again.
                interstitialAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }

            private void retryLoad() {
                // Calls loadAd on whatever interstitialAd holds at retry time. That may be a newer
                // instance if loadInterstitialAd ran in between.
                interstitialAd.loadAd();
            }
        };
        interstitialAd.setListener(adListener);
        interstitialAd.loadAd();
    }

    /**
     * Must run after setContentView, because every handler below uses these fields.
     */
    private void bindViews() {
        timeText = findViewById(R.id.txtTime);
        mainLayout = findViewById(R.id.activity_main);
        playButton = findViewById(R.id.bt_play);
        stopButton = findViewById(R.id.bt_stop);
        chooseMusicButton = findViewById(R.id.bt_chooseMusic);
        forwardButton = findViewById(R.id.bt_prafrente);
        rewindButton = findViewById(R.id.bt_pratras);
    }


    public int getTrackIndex() {
        return trackIndex;
    }


    public long getTimerDuration() {
        return timerDuration;
    }


    public long getDefaultTimerDuration() {
        return defaultTimerDuration;
    }


    /**
     * Cancels any running countdown and clears the time label, then starts a new SleepTimer that
     * ticks once a second. Without the cancel, two timers would both tick, both write the label
     * and both run onFinish.
     */
    public void startTimer(long duration) {
        try {
            if (sleepTimer != null) {
                timeText.setText("");
                sleepTimer.cancel();
            }
            sleepTimer = new SleepTimer(duration, 1000);
            sleepTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setTrackIndex(int index) {
        this.trackIndex = index;
    }


    public void setTimerDuration(long duration) {
        this.timerDuration = duration;
    }


    /**
     * Shows the background and plays the track at trackIndex. An index outside 0 to 10 throws
     * inside the try and is only printed.
     */
    public void playTrack() {
        try {
            setBackgroundImage(getTrackIndex());
            playResource(trackIds[getTrackIndex()]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the player without releasing it, so it stays allocated until the next playResource or
     * onDestroy. An IllegalStateException from stop is printed and ignored.
     */
    public void stopPlayback() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call releases the previous player and creates a new one; callers stop the old one first.
     */
    public void playResource(int resId) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(getApplicationContext(), resId);
        // Looping keeps the track repeating until a stop or the end of the timer.
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(100, 100);
        try {
            mediaPlayer.prepare();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.start();
    }


    /**
     * Indexes backgroundImages directly. An out-of-range index is caught and printed, and the
     * current background stays.
     */
    public void setBackgroundImage(int index) {
        try {
            mainLayout.setBackgroundResource(backgroundImages[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Advances forwardIndex with wrap, so 10 goes to 0, and makes it the new trackIndex and
     * background. backIndex copies it so that a following back step starts from the same place.
     * Nothing is played here; the caller plays the track afterwards.
     */
    public void nextBackground() {
        try {
            if (forwardIndex <= maxBackgroundIndex) forwardIndex++;
            else forwardIndex = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            setTrackIndex(forwardIndex);
            setBackgroundImage(forwardIndex);
            backIndex = forwardIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Mirrors nextBackground: 0 wraps to 10 and any other value goes down by one, then trackIndex,
     * the background and forwardIndex follow.
     */
    public void previousBackground() {
        try {
            if (backIndex == 0) backIndex = maxTrackIndex;
            else backIndex--;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            setTrackIndex(backIndex);
            setBackgroundImage(backIndex);
            forwardIndex = backIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The play and stop buttons share one spot, and these two methods keep exactly one of them
     * visible.
     */
    public void showPlayButton() {
        try {
            playButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showStopButton() {
        try {
            playButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the music stream to level 5 without showing the system volume UI. The seek bar has to
     * be resynced after this.
     */
    public void resetVolume() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }


    @Override
    public void onClick(View view) {
        // Play may show an interstitial first, then starts the current track and a countdown of
        // timerDuration. That duration may be the remainder of an earlier countdown.
        if (view.getId() == R.id.bt_play) {
            try {
                if (interstitialAd.isReady()) {
                    interstitialAd.showAd();
                    loadInterstitialAd();
                }
                showStopButton();
                playTrack();
                startTimer(getTimerDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stop cancels the countdown but leaves timerDuration at the time remaining.
        if (view.getId() == R.id.bt_stop) {
            try {
                showPlayButton();
                stopPlayback();
                cancelTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (view.getId() == R.id.bt_prafrente) {
            try {
                clickCount++;
                if (clickCount == 5) {
                    clickCount = 0;
                    if (interstitialAd.isReady()) {
                        interstitialAd.showAd();
                        loadInterstitialAd();
                    }
                }
                // Order matters here. nextBackground changes trackIndex before playTrack reads it,
                // and stopPlayback stops the old player before playResource releases it.
                nextBackground();
                stopPlayback();
                playTrack();
                showStopButton();
                startTimer(getTimerDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (view.getId() == R.id.bt_pratras) {
            try {
                clickCount++;
                if (clickCount == 5) {
                    clickCount = 0;
                    if (interstitialAd.isReady()) {
                        interstitialAd.showAd();
                        loadInterstitialAd();
                    }
                }
                // Same sequence as the forward button, but stepping back.
                previousBackground();
                stopPlayback();
                playTrack();
                showStopButton();
                startTimer(getTimerDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (view.getId() == R.id.bt_chooseMusic) {
            try {
                showMusicDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views must be bound before listeners are attached and before any handler uses them.
        bindViews();

        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        chooseMusicButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);

        AdPolicy.init(new AdPolicy.AdFrequency(5, 10));

        addBannerAd();
        loadInterstitialAd();

        exitDialog = new ExitDialog(this);

        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws at startup if the theme provides no action bar.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bg)));
        // The title is shown in white through an HTML font tag.
        getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getString(R.string.app_name) + "</font>"));

        // Must be assigned before resetVolume and syncVolumeSeekBar, which both use it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        resetVolume();
        syncVolumeSeekBar();

        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    /**
     * Back is handled here and also in onKeyDown. Both paths stop playback and show the exit
     * dialog instead of closing the activity.
     */
    OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            stopPlayback();
            exitDialog.show();
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling first keeps onTick and onFinish from touching the views and the player after
        // destruction.
        cancelTimer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                stopPlayback();
                exitDialog.show();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow behaves like back: it stops playback and opens the exit dialog.
        if (item.getItemId() == android.R.id.home) {
            stopPlayback();
            exitDialog.show();
        }
        if (item.getItemId() == R.id.rateus) {
            try {
                // Tries the store app URI first. If no app handles it, ActivityNotFoundException
                // falls through to the web page for the same package.
                startActivityWithLog(this, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivityWithLog(this, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
        if (item.getItemId() == R.id.shareapp) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Let me recommend you this application\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivityWithLog(this, Intent.createChooser(sendIntent, "choose one"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a list dialog from select_dialog_music. The chosen row number becomes the track
     * index, so the array order must match trackIds.
     */
    public void showMusicDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Picking a track opens the time dialog next.
            builder.setIcon(R.mipmap.music_icon).setTitle(R.string.tituloDialogoMusica)
                    .setItems(R.array.select_dialog_music, new MusicChoiceListener())
                    .setCancelable(true).create();
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * TimeChoiceListener maps list rows to durations by position, so the order of
     * select_dialog_time must match its cases.
     */
    public void showTimeDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ampulheta_mini).setTitle(R.string.tituloDialogoTempo)
                    .setItems(R.array.select_dialog_time, new TimeChoiceListener())
                    .setCancelable(true).create();
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Scales the bar from 0 to the stream maximum and sets it to the current level, then attaches
     * a fresh listener. If the value changes, setProgress also fires the listener attached by an
     * earlier call, which copies the level into volumeLevel.
     */
    public void syncVolumeSeekBar() {
        try {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            SeekBar seekBar = findViewById(R.id.seekBar);
            seekBar.setMax(maxVolume);
            seekBar.setProgress(currentVolume);
            seekBar.setOnSeekBarChangeListener(new SeekBarVolumeListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Cancels the countdown without clearing timerDuration or the time label.
     */
    public void cancelTimer() {
        try {
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs the call, ignores a null intent and otherwise starts the activity.
     * ActivityNotFoundException propagates to the caller, and onOptionsItemSelected relies on that
     * for the store fallback.
     */
    public static void startActivityWithLog(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }


    /**
     * Applies every bar position, whether set by the user or in code, to the music stream and to
     * volumeLevel.
     */
    class SeekBarVolumeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                volumeLevel = progress;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }


    /**
     * Rows 0 to 10 map to 10, 20, 30, 40, 50 and 60 minutes, then 2, 3, 6, 12 and 24 hours. Any
     * other row keeps the current duration.
     */
    class TimeChoiceListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {

                case 0:
                    setTimerDuration(600000);
                    break;

                case 1:
                    setTimerDuration(1200000);
                    break;

                case 2:
                    setTimerDuration(1800000);
                    break;

                case 3:
                    setTimerDuration(2400000);
                    break;

                case 4:
                    setTimerDuration(3000000);
                    break;

                case 5:
                    setTimerDuration(3600000);
                    break;

                case 6:
                    setTimerDuration(7200000);
                    break;

                case 7:
                    setTimerDuration(10800000);
                    break;

                case 8:
                    setTimerDuration(21600000);
                    break;

                case 9:
                    setTimerDuration(43200000);
                    break;

                case 10:
                    setTimerDuration(86400000);
                    break;

            }

            try {
                // The new timer starts from the chosen duration, replacing any remainder, and both
                // step indices jump to the chosen track.
                stopPlayback();
                playTrack();
                showStopButton();
                startTimer(getTimerDuration());
                backIndex = getTrackIndex();
                forwardIndex = getTrackIndex();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Only records the track, because playback waits for the time choice. Cancelling the time
     * dialog leaves trackIndex changed, while the current track keeps playing and the step indices
     * stay unchanged.
     */
    class MusicChoiceListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                setTrackIndex(which);
                showTimeDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Countdown that drives the time label, the fade-out and the final stop. One instance at a
     * time is kept in sleepTimer.
     */
    class SleepTimer extends CountDownTimer {
        SleepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Stops playback, switches back to the play button and restores the 30-minute default,
            // then resets the stream to 5 and resyncs the bar. volumeLevel is set to 2 first, and
            // the bar resync may overwrite it.
            try {
                timeText.setText("");
                volumeLevel = 2;
                stopPlayback();
                showPlayButton();
                setTimerDuration(getDefaultTimerDuration());
                resetVolume();
                syncVolumeSeekBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onTick(long millisUntilFinished) {
            try {
                setTimerDuration(millisUntilFinished);
                // Splits the remainder into hours, minutes and seconds. For example, 3725000 ms
                // gives 01:02:05.
                timeText.setText(String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fade the volume out during the last five seconds
            if (millisUntilFinished <= 5000) {
                try {
                    // With ticks about a second apart this runs roughly five times, so a
                    // volumeLevel of 5 drops through 4, 3, 2 and 1 toward 0, and the bar follows
                    // each step.
                    volumeLevel = volumeLevel - 1;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
                    syncVolumeSeekBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
