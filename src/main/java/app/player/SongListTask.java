/*
 * Filters a list of SongItem objects by a search string on a background thread and shows the
 * matches in a ListView. onPreExecute shows a spinner, doInBackground passes the execute arguments
 * to filterSongs, and onPostExecute hands the filtered list to showResults. showResults either
 * warns that nothing matched or installs a SongAdapter, then closes the spinner. Each row's option
 * button opens a song dialog whose button saves the song's path, its "artist - title" label and
 * its album art path into "PM_PREF_SIMPLE" under "asp", "asn" and "aiu". The context is cast to
 * Activity throughout, so it must be an Activity.
 */
package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import galtetia.SimplePowerManagement.R;

import app.model.SongItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SongListTask extends AsyncTask {
    private ProgressDialog progressDialog;
    protected Context context;
    private ListView listView;
    /**
     * filterSongs replaces this list with its matches, so a later filter on the same task searches
     * only the earlier results.
     */
    protected List songs;

    public SongListTask(Context _context, ListView _listView, List _songs) {
        this.context = _context;
        this.listView = _listView;
        this.songs = _songs;
    }

    /**
     * Builds and shows a titleless dialog for one song, filling its art, title and artist from
     * songData.
     */
    private void showSongDialog(SongItem songData){
        final Dialog musicDialog = new Dialog(context);
        musicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        musicDialog.setContentView(R.layout.simple_dialog_song_view);

        ImageView albumImageView = musicDialog.findViewById(R.id.albumImageView);
        TextView subjectTextView = musicDialog.findViewById(R.id.subjectTextView);
        TextView singerTextView = musicDialog.findViewById(R.id.singerTextView);
        RelativeLayout musicMainLayout = musicDialog.findViewById(R.id.musicMainLayout);

        // With a null song the dialog keeps its layout defaults, and only the button listener is
        // attached.
        if (songData != null) {
            Bitmap albumPicture = loadAlbumArt(songData.getAlbumArtUri());
            if (albumPicture != null) {
                albumImageView.setImageBitmap(albumPicture);
            }else{
                albumImageView.setVisibility(View.GONE);
                // With no art the image is hidden and the main layout shrinks to 130 dp, converted
                // to pixels for the screen density; at density 2.0 that gives 260 px.
                int dp = 130;
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        dp, context.getResources().getDisplayMetrics());
                ViewGroup.LayoutParams params = musicMainLayout.getLayoutParams();
                params.height = px;
            }

            String subjectText = songData.getTitle();
            // A title longer than 26 characters keeps its first 26 characters plus "...", so a
            // 30-character title shows as 29 characters.
            if (subjectText.length() > 26) {
                subjectText = subjectText.substring(0, 26) + "...";
            }
            subjectTextView.setText(subjectText);

            String singerText = songData.getArtist();
            if (singerText.length() > 26) {
                singerText = singerText.substring(0, 26) + "...";
            }
            singerTextView.setText(singerText);
        }
        LinearLayout btnLayout = musicDialog.findViewById(R.id.btnLayout);

        btnLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
                SharedPreferences settings = context.getSharedPreferences("PM_PREF_SIMPLE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Three values are stored in one editor and applied together, so they are saved as
                // a set.
                editor.putString("asp", songData.getSongUri().getPath());
                editor.putString("asn", songData.getArtist()+" - "+songData.getTitle());
                editor.putString("aiu", songData.getAlbumArtUri().getPath());
                editor.apply();

                // Shows the confirmation only while the Activity is alive, because showing a
                // dialog on a finishing Activity can fail.
                if (context != null && !((Activity) context).isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.info_info_text);
                    builder.setMessage(R.string.info_song_complete_text);
                    builder.setPositiveButton(R.string.info_ok_text, null);
                    builder.show();
                }

                // Closes the song dialog after saving, unless the Activity is already finishing.
                if(musicDialog != null && musicDialog.isShowing()) {
                    if (!((Activity) context).isFinishing())
                    {
                        musicDialog.dismiss();
                    }
                }
            }
        });
        musicDialog.show();
    }

    /**
     * Opens the art Uri through the ContentResolver and returns null if the file is missing.
     * decodeStream also gives null for data it cannot decode, and errors while closing the stream
     * are ignored.
     */
    public Bitmap loadAlbumArt(Uri artUri) {
        ContentResolver contentResolver = context.getContentResolver();
        InputStream stream = null;
        try {
            stream = contentResolver.openInputStream(artUri);
        } catch (FileNotFoundException fileNotFoundException) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        try {
            if (stream != null) stream.close();
        } catch (IOException ignored) { }
        return bitmap;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The Object array from the raw execute call is copied into a String array; an argument
        // that is not a String throws ArrayStoreException here.
        return filterSongs(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    /**
     * Runs on the UI thread after filtering. An empty result leaves the current list untouched and
     * shows an alert; any other result replaces the adapter.
     */
    protected void showResults(List result) {
        super.onPostExecute(result);
        try {
            if (result.size() < 1){
                if (context != null && !((Activity) context).isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.info_info_text);
                    builder.setMessage(R.string.content_txt_99);
                    builder.setPositiveButton(R.string.info_ok_text, null);
                    builder.show();
                }
            }else {
                // Stops running row animations and detaches the old adapter before the new one is
                // attached.
                listView.clearAnimation();
                listView.setAdapter(null);
                SongAdapter adp = new SongAdapter(context, R.layout.simple_song_row_view, result);
                listView.setAdapter(adp);
            }

            // The spinner is closed in both branches, but not while the Activity is finishing.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                if (!((Activity) context).isFinishing())
                {
                    this.progressDialog.dismiss();
                }
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
        }catch (Exception exception) {
            exception.printStackTrace();
        }finally {
            // Clearing the field means a second call never touches an already closed dialog.
            this.progressDialog = null;
        }
    }

    /**
     * Returns the full list unchanged when no argument array is given or the first argument is the
     * empty string. Otherwise it keeps songs whose artist or title contains the lowercased search
     * text; for example "beat" matches the title "Beat It", which lowercases to "beat it".
     */
    protected List filterSongs(String... filterText){
        if(filterText != null && !"".equals(filterText[0])) {
            // A null first argument becomes an empty search string, which matches every song that
            // has an artist or a title.
            String search_songname = filterText[0] != null && filterText[0].length() >= 1 ? filterText[0].toLowerCase() : "";

            ArrayList musicSearched = new ArrayList();

            int len = songs.size();
            for(int i = 0; i < len; i++) {
                SongItem song = (SongItem) songs.get(i);

                 if (song != null && (
                        (song.getArtist() != null && song.getArtist().toLowerCase().contains(search_songname))
                        || (song.getTitle() != null && song.getTitle().toLowerCase().contains(search_songname))
                 )) {
                     // Matched songs with a null artist or title get an empty string, so the row
                     // text and the dialog's length checks never see null.
                     if (song.getArtist() == null)
                     {
                         song.setArtist("");
                     }

                     if (song.getTitle() == null)
                     {
                         song.setTitle("");
                     }

                     musicSearched.add(song);
                 }
            }
            songs = musicSearched;
        }
        return songs;
    }

    @Override
    protected void onPostExecute(Object result) {
        showResults((List) result);
    }

    @Override
    protected void onPreExecute() {
        // The spinner is created only for a live Activity, and touching outside it does not close
        // it.
        if (context != null && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(R.string.info_scan_text));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        super.onPreExecute();
    }

    /**
     * Binds each SongItem to a row view, loading its album art synchronously on the UI thread each
     * time the row is bound.
     */
    private class SongAdapter extends ArrayAdapter{

        private List items;
        private Bitmap albumPicture;
        private ContentResolver contentResolver;
        LayoutInflater inflater;

        public SongAdapter(Context context, int textViewResourceId, List values) {
            super(context, textViewResourceId, values);

            this.items = values;
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Blocks focus for row children, so the row keeps focus rather than its option button.
            viewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // A recycled row is reused as it is; only a missing row is inflated.
            if(convertView==null){
                convertView = inflater.inflate(R.layout.simple_song_row_view, viewGroup, false);
            }

            SongItem song = (SongItem) items.get(i);
            if (song != null) {
                ImageView albumArt = convertView.findViewById(R.id.row_album_art);
                TextView artist = convertView.findViewById(R.id.row_artist);
                TextView title = convertView.findViewById(R.id.row_title);
                ImageView musicOpsBtn = convertView.findViewById(R.id.musicOptionBtn);

                if (artist != null) {
                    artist.setText(song.getArtist());
                }

                if (title != null) {
                    title.setText(song.getTitle());
                }

                contentResolver = context.getContentResolver();

                InputStream inputStream = null;
                try {
                    // Any failure while opening the art leaves the stream null, so the row shows
                    // no image.
                    inputStream = contentResolver.openInputStream(song.getAlbumArtUri());
                }catch (Exception e){
                    // no album art available; leave the image empty
                }

                // The bitmap is reset for every row so that a recycled view does not keep the
                // previous song's art; the else branch below clears the image for the same reason.
                albumPicture = null;
                if(inputStream != null){
                    albumPicture = BitmapFactory.decodeStream(inputStream);
                    try {
                        inputStream.close();
                    } catch (IOException ignored) { }
                }

                if (albumPicture != null) {
                    albumArt.setImageBitmap(albumPicture);
                } else {
                    albumArt.setImageBitmap(null);
                }

                // The listener is set again on each bind, so it always opens the dialog for the
                // song now in this row.
                musicOpsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSongDialog(song);
                    }
                });

                // The zoom-in animation plays every time a row is bound, including while
                // scrolling.
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
                convertView.startAnimation(animation);
            }

            return convertView;
        }
    }
}
