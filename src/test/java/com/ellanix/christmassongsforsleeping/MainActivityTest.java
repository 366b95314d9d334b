/*
 * Drives MainActivity through Robolectric and checks the app's behaviour from outside. Each test
 * builds and sets up the activity and keeps whichever MediaPlayer the app created last. It then
 * clicks views, picks dialog rows or menu items, and moves the main looper's clock forward.
 * Finally it asserts on the time text, button visibility, background resource, stream volume,
 * started intents and log lines. Ad behaviour is observed only through exact log messages under
 * the "AppLovinSdk" tag, counted by adLogs. The static StandInFullscreenAd.loadsFail flag is
 * shared by all tests, so it is reset after each one.
 */
package com.ellanix.christmassongsforsleeping;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.StandInFullscreenAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** What the app does, through MainActivity as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORE_PAGE = "play.google.com/store/apps/details?id=com.ellanix.christmassongsforsleeping";
    /**
     * Exact message logged when an interstitial is shown, counted to tell whether a play or skip
     * triggered one.
     */
    private static final String INTERSTITIAL_SHOWN = "MaxInterstitialAd interstitial-unit displayed";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Always the most recently created MediaPlayer, because the create listener overwrites it;
     * after a track change it points to the new player.
     */
    private MediaPlayer player;
    private AudioManager audio;

    @Before
    public void start() {
        // The host's media info for the raw tracks: an hour long, since Robolectric's player spins
        // when a short looping track comes to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        audio = activity.getSystemService(AudioManager.class);
    }

    @After
    public void restoreAdLoads() {
        // The flag is static and outlives a test in the same JVM, so without this reset later
        // tests would see every load fail.
        StandInFullscreenAd.loadsFail = false;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs work posted to the main looper so the click's effects have settled before any
        // assertion.
        shadowOf(getMainLooper()).idle();
    }

    private ListView dialogList() {
        // The newest dialog is used, so after a pick that opens a second list, this returns that
        // second list.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private void pick(int row) {
        shadowOf(dialogList()).performItemClick(row);
        shadowOf(getMainLooper()).idle();
    }

    private void advance(long millis) {
        // Moves the paused looper clock forward and runs delayed tasks that fall due, such as the
        // once-per-second countdown ticks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String time() {
        return ((TextView) activity.findViewById(R.id.txtTime)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int background() {
        // Compares by the resource the background drawable was created from, not by drawable
        // identity.
        return shadowOf(activity.findViewById(R.id.activity_main).getBackground()).getCreatedFromResId();
    }

    private int seekBarProgress() {
        return ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress();
    }

    private int volume() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private long adLogs(String message) {
        // Only exact matches count, so "loaded" and "load failed" for the same unit are counted
        // apart.
        return ShadowLog.getLogsForTag("AppLovinSdk").stream().filter(log -> log.msg.equals(message)).count();
    }

    private void assertPlaying(int track, int background) {
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(track, shadowOf(player).getSourceResId());
        assertEquals(background, background());
        assertTrue(shown(R.id.bt_stop));
        assertFalse(shown(R.id.bt_play));
    }

    @Test
    public void startShowsTheMainScreen() {
        // The SDK is initialized exactly once during setup.
        assertEquals(1, adLogs("initialized"));
        assertEquals(R.mipmap.snap1, background());
        assertTrue(shown(R.id.bt_play));
        assertFalse(shown(R.id.bt_stop));
        assertEquals("", time());
        // Startup sets the music stream to 5, and the bar's progress mirrors it.
        assertEquals(5, volume());
        assertEquals(5, seekBarProgress());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), ((SeekBar) activity.findViewById(R.id.seekBar)).getMax());
        LinearLayout adLayout = activity.findViewById(R.id.adLayout);
        assertTrue(adLayout.getChildAt(0) instanceof MaxAdView);
        ActionBar actionBar = activity.getSupportActionBar();
        Spanned title = (Spanned) actionBar.getTitle();
        assertEquals("Sleep Songs", title.toString());
        // Checks that the title's span colours it opaque white.
        assertEquals(0xFFFFFFFF, title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void playLoopsTheTrackAndCountsDown() {
        click(R.id.bt_play);
        // The first play already shows an interstitial, before any skip.
        assertEquals(1, adLogs(INTERSTITIAL_SHOWN));
        assertPlaying(R.raw.track1, R.mipmap.snap1);
        // Default length is 30 minutes, and one advanced second ticks it down to 29:59.
        assertEquals("00:30:00", time());
        advance(1000);
        assertEquals("00:29:59", time());
    }

    @Test
    public void stopBringsPlayBackAndKeepsTheTimeLeft() {
        click(R.id.bt_play);
        // After 2 s the time reads 29:58; 5 more seconds while stopped leave it there, and playing
        // again resumes from it instead of resetting.
        advance(2000);
        click(R.id.bt_stop);
        assertTrue(shown(R.id.bt_play));
        assertFalse(shown(R.id.bt_stop));
        assertFalse(player.isPlaying());
        advance(5000);
        assertEquals("00:29:58", time());
        click(R.id.bt_play);
        assertEquals("00:29:58", time());
    }

    @Test
    public void forwardArrowPlaysTheNextTrackAndComesBackToTheFirstAfterTheEleventh() {
        click(R.id.bt_prafrente);
        assertPlaying(R.raw.track2, R.mipmap.snap2);
        assertEquals("00:30:00", time());
        MediaPlayer second = player;
        // From track 2, ten more skips pass track 11 and wrap to track 1, and the player for track
        // 2 has been released (END).
        for (int i = 0; i < 10; i++) {
            click(R.id.bt_prafrente);
        }
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertPlaying(R.raw.track1, R.mipmap.snap1);
    }

    @Test
    public void rewindArrowGoesFromTheFirstToTheEleventhAndBack() {
        // Going back from track 1 wraps to track 11.
        click(R.id.bt_pratras);
        assertPlaying(R.raw.track11, R.mipmap.snap11);
        click(R.id.bt_pratras);
        assertPlaying(R.raw.track10, R.mipmap.snap10);
        assertEquals("00:30:00", time());
    }

    @Test
    public void everyFifthSkipWithEitherArrowShowsAReadyInterstitial() {
        // The count is shared by both arrows: four forward skips (1→5) show nothing, and the
        // fifth, backward, skip shows an ad and lands on track 4.
        for (int i = 0; i < 4; i++) {
            click(R.id.bt_prafrente);
        }
        assertEquals(0, adLogs(INTERSTITIAL_SHOWN));
        click(R.id.bt_pratras);
        assertEquals(1, adLogs(INTERSTITIAL_SHOWN));
        assertPlaying(R.raw.track4, R.mipmap.snap4);
        // Five more backward skips reach the next multiple of five and show the second ad.
        for (int i = 0; i < 5; i++) {
            click(R.id.bt_pratras);
        }
        assertEquals(2, adLogs(INTERSTITIAL_SHOWN));
    }

    @Test
    public void pickedTrackPlaysForThePickedLengthAndTheArrowsGoOnFromIt() {
        click(R.id.bt_chooseMusic);
        assertEquals(11, dialogList().getCount());
        assertEquals("Track 1", dialogList().getItemAtPosition(0));
        // Row 3 is track 4, and picking it opens an 11-row length list, whose row 0 is 10 minutes.
        pick(3);
        assertEquals(11, dialogList().getCount());
        pick(0);
        assertPlaying(R.raw.track4, R.mipmap.snap4);
        assertEquals("00:10:00", time());
        // The arrows continue from the picked track: forward to 5, then back twice to 3.
        click(R.id.bt_prafrente);
        assertPlaying(R.raw.track5, R.mipmap.snap5);
        click(R.id.bt_pratras);
        click(R.id.bt_pratras);
        assertPlaying(R.raw.track3, R.mipmap.snap3);
    }

    @Test
    public void eachTimeRowSetsItsLength() {
        String[] lengths = {"00:10:00", "00:20:00", "00:30:00", "00:40:00", "00:50:00", "01:00:00",
                "02:00:00", "03:00:00", "06:00:00", "12:00:00", "24:00:00"};
        for (int row = 0; row < lengths.length; row++) {
            click(R.id.bt_chooseMusic);
            // Row 0 of the first list picks track 1 each round, so only the length row varies.
            pick(0);
            pick(row);
            assertEquals(lengths[row], time());
        }
    }

    @Test
    public void sleepTimerStepsTheVolumeDownThenStopsAndResets() {
        click(R.id.bt_play);
        // 1,800,000 − 1,794,000 leaves 6 seconds, and the volume is still 5.
        advance(1_794_000);
        assertEquals("00:00:06", time());
        assertEquals(5, volume());
        // In each of the next five seconds the volume drops one step, 5 to 0, with the bar
        // following, until 00:00:01 remains.
        for (int level = 4; level >= 0; level--) {
            advance(1000);
            assertEquals(level, volume());
            assertEquals(level, seekBarProgress());
        }
        assertEquals("00:00:01", time());
        // At zero the text clears and playback stops; volume and bar return to 5, and the next
        // play starts a fresh 30 minutes.
        advance(1000);
        assertEquals("", time());
        assertFalse(player.isPlaying());
        assertTrue(shown(R.id.bt_play));
        assertEquals(5, volume());
        assertEquals(5, seekBarProgress());
        click(R.id.bt_play);
        assertEquals("00:30:00", time());
    }

    @Test
    public void volumeBarSetsTheMusicStream() {
        ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(9);
        assertEquals(9, volume());
    }

    @Test
    public void rateUsOpensTheMarketLinkOrTheWebPageWhenNothingAnswersIt() throws Exception {
        // Without activity checks the market intent is simply recorded as started.
        shadowOf(activity).clickMenuItem(R.id.rateus);
        assertEquals("market://details?id=com.ellanix.christmassongsforsleeping",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With checks on, starting an intent nothing resolves throws. Only an https viewer is
        // registered, so the market link fails and the https store page is started.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(activity).clickMenuItem(R.id.rateus);
        assertEquals("https://" + STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareAppOffersAPlainTextWithTheNameAndStoreLink() {
        shadowOf(activity).clickMenuItem(R.id.shareapp);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Sleep Songs", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://" + STORE_PAGE));
    }

    @Test
    public void backAndUpStopPlaybackAndAskBeforeLeaving() {
        click(R.id.bt_play);
        // Back stops playback and shows the exit dialog; answering no closes it and the activity
        // keeps running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(player.isPlaying());
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // Up shows that same dialog object again, and answering yes finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // After destroy the countdown no longer ticks and the player has been released.
        controller.pause().stop().destroy();
        String left = time();
        advance(2000);
        assertEquals(left, time());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void adsAreLoadedShownAndLoadedAgain() {
        // After setup the banner has loaded once; the app-open ad has shown once and loaded twice,
        // first in the constructor and then after it was hidden.
        assertEquals(1, adLogs("MaxAdView banner-unit loaded"));
        assertEquals(1, adLogs("MaxAppOpenAd app-open-unit displayed"));
        assertEquals(2, adLogs("MaxAppOpenAd app-open-unit loaded"));
        // Restarting triggers another activity start, which shows the ready app-open ad and loads
        // the next one.
        controller.pause().stop().restart();
        assertEquals(2, adLogs("MaxAppOpenAd app-open-unit displayed"));
        assertEquals(3, adLogs("MaxAppOpenAd app-open-unit loaded"));

        assertEquals(1, adLogs("MaxInterstitialAd interstitial-unit loaded"));
        // The play click adds two interstitial loads to the one made at setup.
        click(R.id.bt_play);
        assertEquals(3, adLogs("MaxInterstitialAd interstitial-unit loaded"));
    }

    @Test
    public void failedInterstitialLoadRetriesAfterTwoToSixtyFourSeconds() {
        // The flag is set before a second activity is built, so that activity's first interstitial
        // load fails once.
        StandInFullscreenAd.loadsFail = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        String failed = "MaxInterstitialAd interstitial-unit load failed";
        long failures = adLogs(failed);
        assertEquals(1, failures);
        // Retry delays double from 2 s and stop growing at 64 s. 50 ms short of each delay no new
        // failure appears, and at the delay exactly one more does.
        for (int seconds : new int[] {2, 4, 8, 16, 32, 64, 64}) {
            advance(seconds * 1000L - 50);
            assertEquals(failures, adLogs(failed));
            advance(50);
            assertEquals(++failures, adLogs(failed));
        }
    }
}
