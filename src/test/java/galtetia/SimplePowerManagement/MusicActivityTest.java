package galtetia.SimplePowerManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    /** The device's MediaStore: audio rows under content://media/external/audio/media[/id]; no album art. */
    public static class Media extends ContentProvider {
        /**
         * The column order matches the SONGS rows; query maps each requested column to its index
         * through this array.
         */
        static final String[] COLS = {"_id", "title", "artist", "album_id", "_data", "is_music"};
        static final List<Object[]> SONGS = new ArrayList<>();
        /**
         * Keeps the cursor returned last so a test can check that the activity closed it.
         */
        static Cursor last;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
            // A null projection returns every column in COLS order.
            String[] cols = projection != null ? projection : COLS;
            MatrixCursor c = new MatrixCursor(cols);
            List<String> seg = uri.getPathSegments();
            for (Object[] s : SONGS) {
                if (seg.size() > 3 && !seg.get(3).equals(String.valueOf(s[0]))) continue;
                // Only this exact selection string filters anything: it drops rows whose is_music
                // is 0. Any other selection is ignored, as is the sort order, so rows come back in
                // insertion order.
                if ("is_music != 0".equals(sel) && s[5].equals(0)) continue;
                Object[] row = new Object[cols.length];
                // Every projected column must be one of COLS, since each is looked up by its
                // position there.
                for (int i = 0; i < cols.length; i++) row[i] = s[Arrays.asList(COLS).indexOf(cols[i])];
                c.addRow(row);
            }
            return last = c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Puts one song with the given id on the device. */
    static void onDevice(long id) {
        Media.SONGS.clear();
        Media.SONGS.add(new Object[]{id, "Song", "Artist", 1L, "/sdcard/Music/Song.mp3", 1});
        Robolectric.buildContentProvider(Media.class).create("media");
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        Media.SONGS.clear();
        // Songs 1 to 3 get album ids 41 to 43. The non-music row 7 sits between them to show that
        // the is_music filter removes it from the list.
        song(1, "Alpha", "Zed Band");
        Media.SONGS.add(new Object[]{7L, "Beep", "Ringtones", 47L, "/sdcard/Ringtones/Beep.ogg", 0});
        song(2, "Beta", "Yankee");
        song(3, "Gamma", "Alphaville");
        Robolectric.buildContentProvider(Media.class).create("media");
    }

    private void song(long id, String title, String artist) {
        Media.SONGS.add(new Object[]{id, title, artist, 40 + id, "/sdcard/Music/" + title + ".mp3", 1});
        // Gives the shadow player a 60000 ms duration with no preparation delay for this URI; the
        // player needs this info to accept the source.
        ShadowMediaPlayer.addMediaInfo(source(id), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private DataSource source(long id) {
        return DataSource.toDataSource(app, Uri.parse("content://media/external/audio/media/" + id));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the song task started last: its progress dialog closes when the results are shown. */
    private static void awaitSongTask() throws InterruptedException {
        // The loop keeps the last ProgressDialog shown, so a ProgressDialog must have appeared
        // before this is called.
        Dialog progress = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) progress = d;
        // Waits up to 500 rounds of 10 ms, idling the main looper each time so the task's result
        // can post back and close the dialog.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertFalse(progress.isShowing());
    }

    private SimpleMusicActivity open(String parent) throws InterruptedException {
        Intent intent = new Intent(app, SimpleMusicActivity.class).putExtra("parentview", parent);
        SimpleMusicActivity music = Robolectric.buildActivity(SimpleMusicActivity.class, intent).setup().get();
        awaitSongTask();
        return music;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Renders every adapter row and joins them as "artist/title;", for example "Zed Band/Alpha;".
     */
    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            b.append(text(row, R.id.row_artist)).append('/').append(text(row, R.id.row_title)).append(';');
        }
        return b.toString();
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("PM_PREF_SIMPLE", Context.MODE_PRIVATE);
    }

    @Test
    public void opensListingTheDeviceSongsOrTheEmptyNotice() throws Exception {
        boolean[] artClosed = {false};
        // Album art 41 belongs to song 1; the stream's close() sets a flag, so the test can show
        // the activity closes the art stream it opens.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://media/external/audio/albumart/41"),
                new ByteArrayInputStream(new byte[0]) {
                    @Override public void close() { artClosed[0] = true; }
                });
        SimpleMusicActivity music = open("MAIN");
        assertEquals("Zed Band/Alpha;Yankee/Beta;Alphaville/Gamma;", rows(music.getListView()));
        assertTrue(artClosed[0]);

        Media.SONGS.clear();
        music = open("MAIN");
        // With no songs, no adapter is set and an alert with content_txt_99 appears.
        assertNull(music.getListView().getAdapter());
        assertEquals(app.getString(R.string.content_txt_99), alertMessage());
    }

    @Test
    public void tapPlaysTheSongAndTheControlsStepPauseAndRepeat() throws Exception {
        SimpleMusicActivity music = open("MAIN");
        ListView list = music.getListView();
        // Row 1 is the second listed song, id 2.
        shadowOf(list).performItemClick(1);
        ShadowMediaPlayer player = shadowOf(music.mediaPlayer);
        assertEquals(source(2), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals("Beta", text(music.getWindow().getDecorView(), R.id.playGok));
        assertEquals("Yankee", text(music.getWindow().getDecorView(), R.id.playSinger));

        // The play button toggles between paused and started.
        music.btnPlayClicked(null);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        music.btnPlayClicked(null);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        SeekBar seek = music.findViewById(R.id.seekBar), volume = music.findViewById(R.id.seekVolumn);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        // The seek is applied when tracking stops; the pending position of 30000 ms is set while
        // playback stays started.
        drag.onStartTrackingTouch(seek);
        seek.setProgress(30000);
        drag.onStopTrackingTouch(seek);
        assertEquals(30000, player.getPendingSeek());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The volume bar sets the music stream volume directly.
        volume.setProgress(3);
        assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        // Starting at id 2, next goes to 3 and then stays at 3, and previous goes to 2, 1 and
        // stays at 1. Both ends are clamped rather than wrapping.
        long[] next = {3, 3}, prev = {2, 1, 1};
        for (long id : next) {
            music.NextClicked(null);
            assertEquals(source(id), shadowOf(music.mediaPlayer).getDataSource());
        }
        for (long id : prev) {
            music.PrevClicked(null);
            assertEquals(source(id), shadowOf(music.mediaPlayer).getDataSource());
        }
        assertEquals("Alpha", text(music.getWindow().getDecorView(), R.id.playGok));

        ToggleButton repeat = music.findViewById(R.id.toggleButton);
        // With repeat on, completion replays song 1; with repeat off it advances to song 2.
        repeat.setChecked(true);
        shadowOf(music.mediaPlayer).invokeCompletionListener();
        assertEquals(source(1), shadowOf(music.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music.mediaPlayer).getState());
        repeat.setChecked(false);
        shadowOf(music.mediaPlayer).invokeCompletionListener();
        assertEquals(source(2), shadowOf(music.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music.mediaPlayer).getState());

        // After the stop button released the player, a tapped song still advances when it ends.
        music.onsssClick(null);
        // The stop button sets mediaPlayer to null.
        assertNull(music.mediaPlayer);
        shadowOf(list).performItemClick(0);
        shadowOf(music.mediaPlayer).invokeCompletionListener();
        assertEquals(source(2), shadowOf(music.mediaPlayer).getDataSource());
    }

    private void search(SimpleMusicActivity music, String query) throws InterruptedException {
        // Clicking btnClose submits the typed query and dismisses the dialog, then the new song
        // task is awaited.
        music.onBtnSearch(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.searchText)).setText(query);
        dialog.findViewById(R.id.btnClose).performClick();
        assertFalse(dialog.isShowing());
        awaitSongTask();
    }

    @Test
    public void searchKeepsRowsWhoseTitleOrArtistHoldsTheTextInAnyCase() throws Exception {
        SimpleMusicActivity music = open("MAIN");
        // "ALPHA" matches the title Alpha and the artist Alphaville, so the match ignores case and
        // covers both fields.
        search(music, "ALPHA");
        assertEquals("Zed Band/Alpha;Alphaville/Gamma;", rows(music.getListView()));
        search(music, "");
        assertEquals("Zed Band/Alpha;Yankee/Beta;Alphaville/Gamma;", rows(music.getListView()));
        // When nothing matches, an alert appears and the previous three rows stay listed.
        search(music, "nothing like it");
        assertEquals(app.getString(R.string.content_txt_99), alertMessage());
        assertEquals(3, music.getListView().getAdapter().getCount());
    }

    @Test
    public void optionDialogSavesTheAlarmSongThatTheChargeAlarmThenPlays() throws Exception {
        SimpleMusicActivity music = open("SETTING");
        ListView list = music.getListView();
        // Row 2 is Gamma, id 3, and its option button opens the dialog.
        list.getAdapter().getView(2, null, list).findViewById(R.id.musicOptionBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Gamma", text(dialog.getWindow().getDecorView(), R.id.subjectTextView));
        // Clicking btnLayout stores the media path in asp, "artist - title" in asn and the album
        // art path for album 43 in aiu.
        dialog.findViewById(R.id.btnLayout).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("/external/audio/media/3", prefs().getString("asp", null));
        assertEquals("Alphaville - Gamma", prefs().getString("asn", null));
        assertEquals("/external/audio/albumart/43", prefs().getString("aiu", null));

        // startCommand(0, 1) passes flags 0 and start id 1. A full charge delivered afterwards
        // makes the service's player start the saved song 3.
        SimpleBatteryManageService service = Robolectric.buildService(SimpleBatteryManageService.class).create().startCommand(0, 1).get();
        MainActivityTest.deliver(MainActivityTest.battery(100, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(source(3), shadowOf(service.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).getState());
    }

    @Test
    public void helpShowsTheResolvableAlarmSongAndResetClearsIt() throws Exception {
        SimpleMusicActivity music = open("MAIN");
        String head = app.getString(R.string.content_txt_49) + "\n";
        // Song 2 exists, so help shows the stored name after the content_txt_49 header.
        prefs().edit().putString("asp", "/external/audio/media/2").putString("asn", "Yankee - Beta")
                .putString("aiu", "/external/audio/albumart/42").commit();
        music.btnHelpClicked(null);
        assertEquals(head + "Yankee - Beta", alertMessage());
        // The lookup cursor must be closed by the activity.
        assertTrue(Media.last.isClosed());

        // Id 9 is not on the device, so the query returns no rows and help falls back to
        // content_txt_50.
        prefs().edit().putString("asp", "/external/audio/media/9").commit();
        music.btnHelpClicked(null);
        assertEquals(head + app.getString(R.string.content_txt_50), alertMessage());

        music.btnInitClicked(null);
        // Confirming the reset sets all three alarm-song keys to empty strings; idle() runs any
        // work the button posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", prefs().getString("asp", null));
        assertEquals("", prefs().getString("asn", null));
        assertEquals("", prefs().getString("aiu", null));
    }

    @Test
    public void closeReturnsToTheScreenThatOpenedIt() throws Exception {
        // When opened from settings, close starts SimpleSettingActivity.
        open("SETTING").onCloseBtnClicked(null);
        assertEquals(SimpleSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        SimpleMusicActivity music = open("MAIN");
        // When opened from main, close finishes the activity and starts SimpleMainActivity.
        music.onCloseBtnClicked(null);
        assertTrue(music.isFinishing());
        assertEquals(SimpleMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
