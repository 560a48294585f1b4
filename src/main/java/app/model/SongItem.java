/*
 * Holds one song's display text, its content URIs and its file path. Title and artist can be
 * changed after construction, while the two URIs and the path are fixed once built.
 */
package app.model;

import android.net.Uri;

/**
 * One song of the device: the content URIs are those of MediaStore.
 */
public class SongItem {
    private String title;
    private String artist;
    private final Uri songUri;
    /**
     * SongLoadTask builds this from the row's album id under the album-art path, so songs of one
     * album share the same URI.
     */
    private final Uri albumArtUri;
    private final String filePath;

    public SongItem(String title, String artist, Uri songUri, Uri albumArtUri, String filePath) {
        this.title = title;
        this.artist = artist;
        this.songUri = songUri;
        this.albumArtUri = albumArtUri;
        this.filePath = filePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Uri getSongUri() {
        return songUri;
    }

    public Uri getAlbumArtUri() {
        return albumArtUri;
    }

    public String getFilePath() {
        return filePath;
    }
}
