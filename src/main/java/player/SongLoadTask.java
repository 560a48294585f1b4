/*
 * Runs a MediaStore query in doInBackground and appends one SongItem per music row to the
 * inherited songs list. It returns that same list, which SongListTask then shows in the ListView.
 */
package player;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import java.util.List;

import app.model.SongItem;
import app.player.SongListTask;

/**
 * Reads the device's music from MediaStore into the given list on a background thread, then shows
 * it the way SongListTask shows its results.
 */
public class SongLoadTask extends SongListTask {

    public SongLoadTask(Context _context, ListView _listView, List _songs) {
        super(_context, _listView, _songs);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Order matters: the loop reads by index, 0 id, 1 title, 2 artist, 3 album id, 4 file
        // path.
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA};
        // Only rows whose IS_MUSIC is non-zero, sorted by title. A null cursor returns songs
        // unchanged.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Uri songUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), cursor.getLong(3));
                // Appends without clearing, so running the task twice on the same list adds every
                // song twice.
                songs.add(new SongItem(cursor.getString(1), cursor.getString(2), songUri, albumArtUri, cursor.getString(4)));
            }
            cursor.close();
        }
        return songs;
    }
}
