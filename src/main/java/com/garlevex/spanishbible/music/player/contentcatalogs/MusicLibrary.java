/*
 * Builds an in-memory catalog of chapter tracks for one audio book and serves it to a media
 * browser. getMediaItems parses a descriptor string, adds one MediaMetadataCompat per chapter
 * through createMediaMetadataCompat, and returns playable items for the whole shared list.
 * getMetadata and changeTime later rebuild copies of an entry by its list index. All state is
 * static and shared by every caller, and the list is emptied only by removeMediaItems, so an index
 * means the order in which tracks were appended.
 */
package com.garlevex.spanishbible.music.player.contentcatalogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.garlevex.spanishbible.util.Utils;
import com.garlevex.spanishbible.volley.VolleyInputStreamAudioRequest2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds the chapter tracks of the audio books that are played.
 */
public class MusicLibrary {

    private static final ArrayList<MediaMetadataCompat> music = new ArrayList<>();
    private static final HashMap<String, Integer> albumRes = new HashMap<>();
    /**
     * Maps a media id to its local mp3 path. createMediaMetadataCompat writes it and
     * removeMediaItems leaves it alone, so a repeated id keeps only its latest path.
     */
    private static final HashMap<String, String> musicFileName = new HashMap<>();

    private static String getAlbumArtUri(String albumArtResName) {
        return "android.resource://com.garlevex.spanishbible/drawable/" + albumArtResName;
    }

    public static String getMusicFilename(String mediaId) {
        return musicFileName.containsKey(mediaId) ? musicFileName.get(mediaId) : null;
    }

    private static int getAlbumRes(String mediaId) {
        return albumRes.containsKey(mediaId) ? albumRes.get(mediaId) : 0;
    }

    public static Bitmap getAlbumBitmap(Context context, String mediaId) {
        return BitmapFactory.decodeResource(context.getResources(), getAlbumRes(mediaId));
    }

    public static List<MediaBrowserCompat.MediaItem> getMediaItems(Context context, String contentFilePath) {
        // The descriptor holds the book name before the first underscore, the chapter count
        // between '#' and '@', and the book id after '@'. For "Genesis_x#3@gen" this gives
        // "Genesis", 3 and "gen". If a separator is missing, indexOf returns -1 and the substring
        // or Integer.valueOf call throws.
        String audioBookName = contentFilePath.substring(0, contentFilePath.indexOf("_"));
        Integer chapterCount = Integer.valueOf(contentFilePath.substring(contentFilePath.indexOf("#") + 1, contentFilePath.indexOf("@")));
        String bookId = contentFilePath.substring(contentFilePath.indexOf("@") + 1, contentFilePath.length());

        // Each chapter from 1 to the count gets the media id bookId_chapter, e.g. gen_1 to gen_3.
        // The book name becomes the title, the chapter number the artist and the book id the
        // album, with a duration of 0 seconds.
        for (int chapter = 1; chapter <= chapterCount; chapter++) {
            String musicFilename = VolleyInputStreamAudioRequest2.getPathFile(context) + Utils.getBookNameForAudio(audioBookName, "_") + "_" + chapter + ".mp3";
            createMediaMetadataCompat(bookId + "_" + chapter, audioBookName, String.valueOf(chapter), bookId, "book id2", 0L, TimeUnit.SECONDS, musicFilename, "bible_books");

        }

        // Items are built from the whole shared list, so tracks from an earlier call stay in the
        // result unless removeMediaItems ran first.
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
        for (MediaMetadataCompat metadata : music) {
            result.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return result;
    }

    public static MediaMetadataCompat getMetadata(Context context, int index) {
        MediaMetadataCompat metadata = music.get(index);
        // The art lookup does not use this track's media id.
        Bitmap albumArt = getAlbumBitmap(context, "");
        // Since MediaMetadataCompat is immutable, we need to create a copy to set the album art.
        // We don't set it initially on all items so that they don't take unnecessary memory.
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        for (String key :
                new String[]{
                        MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                        MediaMetadataCompat.METADATA_KEY_ALBUM,
                        MediaMetadataCompat.METADATA_KEY_ARTIST,
                        MediaMetadataCompat.METADATA_KEY_GENRE,
                        MediaMetadataCompat.METADATA_KEY_TITLE
                }) {
            builder.putString(key, metadata.getString(key));
        }

        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));

        // The copy keeps the five string fields, the duration and the decoded art; the art and
        // icon URIs and the music_file_name entry are not carried over.
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt);
        return builder.build();
    }

    /**
     * Returns a copy of the track at index with its duration field replaced by
     * desiredSeekPosition; the art, URIs and file name are dropped, and an index outside the list
     * throws IndexOutOfBoundsException.
     */
    public static MediaMetadataCompat changeTime(Context context, int index, long desiredSeekPosition) {
        MediaMetadataCompat metadata = music.get(index);
        // Since MediaMetadataCompat is immutable, a copy is built with the new duration.
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        for (String key :
                new String[]{
                        MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                        MediaMetadataCompat.METADATA_KEY_ALBUM,
                        MediaMetadataCompat.METADATA_KEY_ARTIST,
                        MediaMetadataCompat.METADATA_KEY_GENRE,
                        MediaMetadataCompat.METADATA_KEY_TITLE
                }) {
            builder.putString(key, metadata.getString(key));
        }

        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, desiredSeekPosition);
        return builder.build();
    }


    /**
     * Appends one track to the shared list and records its file path in musicFileName under the
     * same media id. The duration is converted to milliseconds, so 0 seconds stays 0, and both art
     * keys get the same android.resource URI built from albumArtResName.
     */
    private static void createMediaMetadataCompat(String mediaId,
                                                  String title,
                                                  String artist,
                                                  String album,
                                                  String genre,
                                                  long duration,
                                                  TimeUnit durationUnit,
                                                  String musicFilename,
                                                  String albumArtResName) {
        music.add(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                        TimeUnit.MILLISECONDS.convert(duration, durationUnit))
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, getAlbumArtUri(albumArtResName))
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, getAlbumArtUri(albumArtResName))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString("music_file_name", musicFilename)
                .build());
        musicFileName.put(mediaId, musicFilename);
    }

    /**
     * Only the track list is cleared; musicFileName and albumRes keep their entries.
     */
    public static void removeMediaItems() {
        music.clear();
    }

    public static String getRoot() {
        return "root";
    }
}
