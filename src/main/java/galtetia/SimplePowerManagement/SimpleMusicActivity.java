/*
 * Plays songs from a list of device audio, with a banner ad at the bottom. SongLoadTask fills the
 * list. A row tap or the next and previous buttons go through playIndex, which resets the one
 * shared MediaPlayer, prepares it synchronously, starts it and begins the 800 ms progressUpdater
 * loop that moves the seek bar and time text. When a song ends, completionListener either replays
 * it or calls playNext. releasePlayer nulls the player on back, close and destroy, and playIndex
 * builds a new one if it finds null.
 */
package galtetia.SimplePowerManagement;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Random;

import app.util.StorageUtil;

import app.player.SongListTask;
import player.SongLoadTask;

import app.model.SongItem;

/**
 * The screen is a ListActivity, so getListView() and onListItemClick work against the list defined
 * in simple_activity_music.
 */
public class SimpleMusicActivity extends ListActivity{

    TextView totalTimeView;
    TextView titleView;
    TextView singerView;

    SeekBar seekBar;
    SeekBar volumeBar;
    Button playButton;

    ToggleButton repeatToggle;

    MediaPlayer mediaPlayer;
    private ListView listView;

    /**
     * -1 means no row has been chosen yet; btnPlayClicked does nothing until this is at least 0.
     */
    int currentIndex = -1;

    /**
     * The same list is handed to both SongLoadTask and SongListTask, so a search refills the rows
     * that playback indexes into.
     */
    private ArrayList items = new ArrayList<>();
    private boolean playing = false;
    /**
     * When true, playNext picks a random row instead of the next one.
     */
    private boolean shuffle = false;
    /**
     * 1 while the repeat toggle is checked and 0 otherwise; the completion listener only tests for
     * 1.
     */
    private int repeatMode;
    /**
     * Any value above 0 makes onBtnSearch recolor the search dialog.
     */
    private int themeMode = 0;
    /**
     * Replaced by the "parentview" extra in onCreate, which may be null; every test puts the
     * "SETTING" literal first, so a null value only fails the match.
     */
    private String parentView = "MAIN";

    /**
     * Position in milliseconds shared by the seek bar listener, progressUpdater and
     * btnPlayClicked, so a pause or drag resumes from the last known point.
     */
    int savedPosition = 0;
    String durationText = "";

    /**
     * Created during construction on the main thread, so progressUpdater runs where it may touch
     * views.
     */
    Handler handler = new Handler();

    /**
     * Integer division already drops the remainder; for example 125000 ms gives 2 minutes and 5
     * seconds, which becomes "02:05". Minutes are padded only below 10, so 100 minutes or more
     * print with three digits.
     */
    private String formatTime(int millis) {
        int minutes = (int) Math.floor(millis / (60 * 1000));
        int seconds = (int) Math.floor((millis - minutes * 60 * 1000) / 1000);

        String mm = minutes < 10 ? "0" + minutes : "" + minutes;
        String ss = seconds < 10 ? "0" + seconds : "" + seconds;

        return mm + ":" + ss;
    }

    // AdMob
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Uses the container's width in pixels and falls back to the full screen width while the
     * container is not laid out yet and reports 0. Dividing by density gives dp; for example 1080
     * px at density 2.625 gives 411 dp for the adaptive banner.
     */
    private AdSize computeAdSize(FrameLayout container) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = container.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private String buildHelpMessage() {
        String message =
                getResources().getString(R.string.content_txt_49) + "\n" +
                        getResources().getString(R.string.content_txt_50);
        SharedPreferences prefs = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);
        try {
            String savedPath = prefs.getString("asp", "");
            String savedName = prefs.getString("asn", "");
            savedPath = "content://media" + savedPath;
            Uri uri = Uri.parse(savedPath);
            if (StorageUtil.hasRows(getApplicationContext(), uri)) {
                message = getResources().getString(R.string.content_txt_49) + "\n" + savedName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Setting the field to null is what lets the other null checks and playIndex see that the
     * player was released.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // AdMob 초기화
    private void initAds() {
        // setupAds calls this on a background thread, so the main thread is not held up while the
        // ads SDK initializes.
        MobileAds.initialize(this, new AdInitListener(this));
    }

    // 배너 광고 로드
    private void loadBannerAd() {
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        // Clearing the container first keeps a repeated load from stacking a second banner.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Run after addView, from a post on the container, so the container usually has a measured
        // width by then.
        AdSize adSize = computeAdSize(adContainer);
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity_music);
        Intent intent = getIntent();
        if(intent != null) {
            // getStringExtra returns null when the extra is absent, which overwrites the "MAIN"
            // default.
            parentView =  intent.getStringExtra("parentview");
        }

        final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        playButton = findViewById(R.id.button3);
        listView = getListView();
        seekBar = findViewById(R.id.seekBar);
        // The progress bar is drawn without a thumb, but touch still reaches the listener below.
        seekBar.setThumb(null);
        volumeBar = findViewById(R.id.seekVolumn);
        totalTimeView = findViewById(R.id.totTime);
        titleView = findViewById(R.id.playGok);
        singerView = findViewById(R.id.playSinger);

        try {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This also fires for setProgress calls from progressUpdater, so savedPosition
                    // follows both playback and dragging.
                    savedPosition = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Pausing while dragging makes progressUpdater stop moving the bar, because it
                    // only updates while the player is playing.
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Restarts only when the player is paused, which is the state the touch start
                    // leaves it in.
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(savedPosition);
                        mediaPlayer.start();
                        playing = true;
                        updatePlayButton(playing);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bar uses the stream's own 0-to-max range, so each progress value is a volume index;
        // flag 0 changes the volume without showing system volume UI.
        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(currentVolume);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        repeatToggle = findViewById(R.id.toggleButton);
        repeatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    repeatMode = 1;
                } else {
                    repeatMode = 0;
                }
            }
        });

        listView.smoothScrollToPosition(0);
        setupAds();

        // The player and its completion listener exist before any row is chosen. SongLoadTask then
        // fills items and the list without blocking onCreate.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(completionListener);
        new SongLoadTask(this, listView, items).execute();
    }

    public void setupAds() {
        // Ad loading is posted to the container so it runs after the first layout pass, when
        // computeAdSize can read a real width.
        new Thread(() -> initAds()).start();
        adContainer = findViewById(R.id.ad_view_container);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Stored first so that next, previous and completion all continue from the tapped row.
        currentIndex = position;
        // Fades the tapped row from 30% to full opacity over four seconds as tap feedback.
        Animation alphaAnimation = new AlphaAnimation(0.3F, 1.0F); // Change alpha from 0.3 to 1
        alphaAnimation.setDuration(4000); // Duration in milliseconds
        view.startAnimation(alphaAnimation); // Start the animation
        playIndex(position);
    }

    /**
     * Takes the SongItem from the list adapter rather than from items directly. On Android P and
     * later it plays a content URI built from the item's URI path; earlier versions use the file
     * path, and if that throws, the content URI is tried. prepare() is synchronous, so large or
     * slow sources block the main thread. Any failure, such as a bad index, is printed, and the
     * player is left reset.
     */
    public void playIndex(int index) {
        try {
            SongItem songItem = (SongItem) listView.getAdapter().getItem(index);
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(completionListener);
            }
            // reset() is needed before setDataSource on a player that already holds a song.
            mediaPlayer.reset();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mediaPlayer.setDataSource(this, Uri.parse("content://media" + songItem.getSongUri().getPath()));
                } else {
                    mediaPlayer.setDataSource(songItem.getFilePath());
                }
            } catch (Exception e) {
                mediaPlayer.setDataSource(this, Uri.parse("content://media" + songItem.getSongUri().getPath()));
            }
            mediaPlayer.prepare();
            mediaPlayer.start();

            playing = true;
            playButton.setBackgroundResource(R.drawable.pause_btn_selector2);

            String title = songItem.getTitle();
            titleView.setText(title);

            String singer = songItem.getArtist();
            // Artist names longer than 16 characters are cut to 15 characters plus "...", so a
            // 20-character name shows as 18 characters; exactly 16 characters is kept.
            if (singer.length() > 16) {
                singer = singer.substring(0, 15) + "...";
            }
            singerView.setText(singer);

            durationText = formatTime(mediaPlayer.getDuration());
            // The seek bar maximum is the duration in milliseconds, so progress values and
            // savedPosition share one unit.
            seekBar.setMax(mediaPlayer.getDuration());
            // The first run comes 800 ms later, and after that progressUpdater reposts itself.
            handler.postDelayed(progressUpdater, 800);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In order, the index stops at the last row, so with 10 rows an index of 9 stays 9 and that
     * song plays again; -1 becomes 0. With shuffle on, any row can come next, including the
     * current one.
     */
    private void playNext() {
        int totalItemCount = listView.getCount();
        if (!shuffle) {
            if (currentIndex >= totalItemCount - 1) {
                currentIndex = totalItemCount - 1;
            } else {
                currentIndex++;
            }
        } else {
            Random random = new Random();
            int randomIndex = random.nextInt(totalItemCount);
            currentIndex = randomIndex;
        }
        // With an empty list a toast is shown instead of playing.
        if (totalItemCount > 0) {
            playIndex(currentIndex);
            listView.smoothScrollToPosition(currentIndex);
        } else {
            Toast.makeText(getApplicationContext(), "NO Music.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * SongListTask takes the query and refills the shared list asynchronously; currentIndex is not
     * reset.
     */
    private void searchMusic(String query) {
        new SongListTask(this, listView, items).execute(query);
    }

    /**
     * The icon is chosen from the playing field: the pause icon while playing, the play icon
     * otherwise.
     */
    private void updatePlayButton(boolean playState) {
        if (playing) {
            playButton.setBackgroundResource(R.drawable.pause_btn_selector2);
        } else {
            playButton.setBackgroundResource(R.drawable.play_btn_selector2);
        }
    }

    /**
     * Set on every player this screen creates: repeat replays the song, otherwise the next one plays.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            if (repeatMode == 1) {
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            } else {
                // In order, the index stays on the last row at the end of the list, so the last
                // song keeps replaying.
                playNext();
            }
        }
    };

    /**
     * Every 800 ms while playing, it copies the position to the bar and text; for example 65000 ms
     * of a 200000 ms song shows "01:05 / 03:20". While paused it only reschedules. Once the player
     * is released it returns without reposting, which ends the loop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null)
                return;
            if (mediaPlayer.isPlaying()) {
                savedPosition = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(savedPosition);
                totalTimeView.setText(formatTime(savedPosition) + " / " + durationText);
            }
            handler.postDelayed(this, 800);
        }};

    public void NextClicked(View v) {
        playNext();
    }

    /**
     * An index past the row count is reset to -1. Only indexes from 1 to count-1 step back, so
     * with 10 rows index 3 becomes 2, while index 0 replays row 0 and -1 is passed on unchanged.
     */
    public void PrevClicked(View v) {
        int totalItemCount = listView.getCount();
        if (currentIndex > totalItemCount) {
            currentIndex = -1;
        }
        if (currentIndex > 0 && currentIndex < totalItemCount)
            currentIndex--;

        if (totalItemCount > 0) {
            playIndex(currentIndex);
            listView.smoothScrollToPosition(currentIndex);
        } else {
            Toast.makeText(getApplicationContext(), "NO Music.", Toast.LENGTH_SHORT).show();
        }
    }

    public void btnHelpClicked(View v) {
        // Skips the dialog while the activity is finishing, when its window can no longer show
        // one.
        if (!this.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.ic_action_name2);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage(buildHelpMessage());
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * On OK, the three stored keys are blanked with apply(), which writes in the background, and a
     * confirmation toast is shown. These include the "asp" and "asn" keys that buildHelpMessage
     * reads. Cancel only closes the dialog.
     */
    public void btnInitClicked(View v) {
        if (!this.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(R.string.ic_action_name2);
            builder.setMessage(R.string.content_txt_47);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    SharedPreferences prefs = getSharedPreferences("PM_PREF_SIMPLE", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("asp", "");
                    editor.putString("asn","");
                    editor.putString("aiu","");
                    editor.apply();
                    String toastStr = getResources().getString(R.string.content_txt_48);
                    Toast.makeText(getApplicationContext(), toastStr, Toast.LENGTH_LONG).show();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    public void btnPlayClicked(View v) {
        // Does nothing until a song has been chosen, because there is nothing to pause or resume.
        if (mediaPlayer != null && currentIndex >= 0) {
            if (playing) {
                savedPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                playing = false;
                updatePlayButton(playing);
            } else {
                // Resuming starts the player and then seeks to the position saved at pause or by
                // the last seek bar change.
                mediaPlayer.start();
                mediaPlayer.seekTo(savedPosition);
                playing = true;
                updatePlayButton(playing);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Releasing first stops the sound before the screen closes.
        releasePlayer();
        // A result is set only when this screen was opened from the settings screen, before
        // finish() hands it to the caller.
        if("SETTING".equals(parentView)) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Finishes without releasing here; onDestroy releases the player afterward.
     */
    public void onBtn2Clicked(View v) {
        finish();
    }

    /**
     * Shows a title-less search dialog. When themeMode is above 0, its layouts and text are
     * recolored first.
     */
    public void onBtnSearch(View v) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.simple_dialog_search_view);
        if(themeMode > 0) {
            RelativeLayout searchLayout = dialog.findViewById(R.id.searchLayout);
            searchLayout.setBackgroundColor(getResources().getColor(R.color.colorxml_color_41));
            LinearLayout btnLayout = dialog.findViewById(R.id.btnLayout);
            btnLayout.setBackgroundColor(getResources().getColor(R.color.colorxml_color_41));
            LinearLayout topLayout = dialog.findViewById(R.id.topLayout);
            topLayout.setBackgroundColor(getResources().getColor(R.color.color_white_thema_1));
            LinearLayout buttonLayout = dialog.findViewById(R.id.buttonLayout);
            buttonLayout.setBackgroundColor(getResources().getColor(R.color.colorxml_color_41));
            TextView textView21 = dialog.findViewById(R.id.textView21);
            textView21.setTextColor(getResources().getColor(R.color.color_white_thema_2));
            EditText searchText = dialog.findViewById(R.id.searchText);
            searchText.setTextColor(getResources().getColor(R.color.color_white_thema_2));
        }
        Button dialogCloseBtn = dialog.findViewById(R.id.btnClose);
        // The close button both dismisses the dialog and runs the search with whatever was typed.
        dialogCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.btnClose) {
                    EditText searchText = dialog.findViewById(R.id.searchText);
                    dialog.dismiss();
                    searchMusic(searchText.getText().toString());
                }
            }
        });
        dialog.show();
    }

    /**
     * Besides finishing, this starts the calling screen again as a new activity: the settings
     * screen when parentView is "SETTING", the main screen otherwise.
     */
    public void onCloseBtnClicked(View v) {
        releasePlayer();
        finish();
        Intent startIntent = new Intent(getApplicationContext(), SimpleMainActivity.class);

        if("SETTING".equals(parentView)) {
            startIntent = new Intent(getApplicationContext(), SimpleSettingActivity.class);
        }
        startActivity(startIntent);
    }

    /**
     * The banner is paused with the activity and resumed after super.onResume, so it only
     * refreshes while the screen is visible.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Frees the banner, the player and any pending progress callbacks; progressUpdater also stops
     * on its own once it sees the null player.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        releasePlayer();
        handler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    /**
     * Stops playback and the progress loop but keeps the screen open; a later playIndex builds a
     * new player.
     */
    public void onsssClick(View v){
        handler.removeCallbacks(progressUpdater);
        releasePlayer();
    }
}
