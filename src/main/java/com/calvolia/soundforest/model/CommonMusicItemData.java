/*
 * General-purpose list item reused for several kinds of rows: songs, albums, folders, ringtone or
 * therapy playlists, simple blending lists and blending files. Each setData-style method writes
 * only its own subset of fields. song_title and artist carry whatever labels a row needs, such as
 * an album title, a folder name and its path, or a blending title and genre. Fields a method skips
 * keep their earlier values, so reusing one instance for a different kind of row can leave stale
 * data. The Parcelable code writes and reads all twelve fields in one fixed order.
 */
package com.calvolia.soundforest.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonMusicItemData implements Parcelable {

    private long _id;
    private long playlist_id; // ringtone or therapy
    private long media_id; // 1,2,3 (media_table)
    private String file_name; // 로컬 음악 재생에 필요 경로
    private long album_id;
    /**
     * song_title and artist start as empty strings, so their getters return "" rather than null
     * until a setter runs; either can still become null if null is passed in.
     */
    private String song_title = ""; // 노래제목 & blending item 타이틀
    private String artist = ""; // 가수명, blending item 장르
    private long duration; // 재생시간
    private boolean isSelected;
    private boolean isPlaying;
    private int volulme;
    private boolean isFree;

    /**
     * 음원정보
     *
     * @param p_id
     * @param m_id
     * @param album_id
     * @param duration
     */
    public void setData(long p_id, long m_id, long album_id, String album,
                        String artist, long duration) {
        // The album argument is stored as the song title; media_id is set and file_name is left
        // unchanged.
        this.playlist_id = p_id;
        this.media_id = m_id;
        this.album_id = album_id;
        this.song_title = album;
        this.artist = artist;
        this.duration = duration;
    }

    /**
     * 음원정보
     *
     * @param p_id
     * @param f_name
     * @param album_id
     * @param duration
     */
    public void setData(long p_id, String f_name, long album_id, String album,
                        String artist, long duration) {
        // Same as the media-id overload except that a file path replaces media_id; Java picks
        // between them by whether the second argument is a long or a String.
        this.playlist_id = p_id;
        this.file_name = f_name;
        this.album_id = album_id;
        this.song_title = album;
        this.artist = artist;
        this.duration = duration;
    }


    /**
     * 음원정보
     *
     * @param p_id
     * @param m_id
     * @param album_id
     * @param duration
     */
    public void setData(long p_id, long m_id, long album_id, String album,
                        String artist, long duration, int volume) {
        // Adds volume to the media-id song fields; isFree keeps its earlier value.
        this.playlist_id = p_id;
        this.media_id = m_id;
        this.album_id = album_id;
        this.song_title = album;
        this.artist = artist;
        this.duration = duration;
        this.volulme = volume;
    }

    public void setData(long p_id, long m_id, long album_id, String album,
                        String artist, long duration, int volume, boolean isFree) {
        // Full song form, the only setData overload that also sets isFree.
        this.playlist_id = p_id;
        this.media_id = m_id;
        this.album_id = album_id;
        this.song_title = album;
        this.artist = artist;
        this.duration = duration;
        this.volulme = volume;
        this.isFree = isFree;
    }

    /**
     * 앨범정보
     *
     * @param m_id
     * @param a_id
     * @param album
     */
    public void setData(long m_id, long a_id, String album) {
        // Album row: leaves playlist_id, artist, duration and file_name unchanged.
        this.media_id = m_id;
        this.album_id = a_id;
        this.song_title = album;
    }

    /**
     * 폴더정보
     *
     * @param album_id
     * @param dirname
     * @param pathname
     */
    public void setData(long m_id, long album_id, String dirname,
                        String pathname) {
        // Folder row: the directory name goes in song_title and the path goes in artist.
        this.media_id = m_id;
        this.album_id = album_id;
        this.song_title = dirname;
        this.artist = pathname;
    }

    /**
     * (플레이리스트) Ring/Therapy
     */
    public void setPlaylistData(long p_id, long a_id, String album) {
        this.playlist_id = p_id;
        this.album_id = a_id;
        this.song_title = album;
    }

    /**
     * 일반 리스트 for blending_item
     */
    public void setSimplelistData(long a_id, String album, Boolean isSelected) {
        // The Boolean is unboxed on assignment, so passing null throws NullPointerException.
        this.album_id = a_id;
        this.song_title = album;
        this.isSelected = isSelected;
    }

    public void setBlendingData(String f_name, String title) {
        // Only the file name and title are set; the playlist, media and album ids stay as they
        // were.
        this.file_name = f_name;
        this.song_title = title;
    }


    public static final Parcelable.Creator<CommonMusicItemData> CREATOR = new Parcelable.Creator<CommonMusicItemData>() {

        public CommonMusicItemData createFromParcel(Parcel in) {
            CommonMusicItemData targetData = new CommonMusicItemData();

            targetData._id = in.readLong();
            targetData.playlist_id = in.readLong();
            targetData.media_id = in.readLong();
            targetData.file_name = in.readString();
            targetData.album_id = in.readLong();
            targetData.song_title = in.readString();
            targetData.artist = in.readString();
            targetData.duration = in.readLong();
            // Each flag is read as one byte; any nonzero byte means true.
            targetData.isSelected = in.readByte() != 0;
            targetData.isPlaying = in.readByte() != 0;
            targetData.volulme = in.readInt();
            targetData.isFree = in.readByte() != 0;
            return targetData;

        }

        public CommonMusicItemData[] newArray(int size) {

            return new CommonMusicItemData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return _id;
    }

    public void setId(long value) {
        this._id = value;
    }

    public long getPlaylistId() {
        return playlist_id;
    }

    public void setPlaylistId(long value) {
        this.playlist_id = value;
    }

    public long getMediaId() {
        return this.media_id;
    }

    public void setMediaId(long value) {
        this.media_id = value;
    }


    public long getAlbumId() {
        return this.album_id;
    }

    public void setAlbumId(long value) {
        this.album_id = value;
    }

    public String getSongTitle() {
        return song_title;
    }

    public void setSongTitle(String value) {
        this.song_title = value;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long value) {
        this.duration = value;
    }

    public String getFileName() {
        return this.file_name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelcted(boolean bChecked) {
        this.isSelected = bChecked;
    }

    public void setIsPlaying(boolean value) {
        this.isPlaying = value;
    }
    public boolean isPlaying() {
        return this.isPlaying;
    }

    public void setVolume(int value) {
        volulme = value;
    }

    public int getVolume() {
        return volulme;
    }

    public void setIsFree(boolean value) {
        isFree = value;
    }

    public boolean getIsFree() {
        return isFree;
    }

    public void toggleSelected() {
        isSelected = !isSelected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror createFromParcel exactly: long, long, long, String, long,
        // String, String, long, byte, byte, int, byte.
        dest.writeLong(this._id);
        dest.writeLong(this.playlist_id);
        dest.writeLong(this.media_id);
        dest.writeString(this.file_name);
        dest.writeLong(this.album_id);
        dest.writeString(this.song_title);
        dest.writeString(this.artist);
        dest.writeLong(this.duration);
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
        dest.writeByte((byte) (this.isPlaying ? 1 : 0));
        dest.writeInt(this.volulme);
        dest.writeByte((byte) (this.isFree ? 1 : 0));
    }


}
