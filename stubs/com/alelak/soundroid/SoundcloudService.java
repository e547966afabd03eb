package com.alelak.soundroid;

import com.alelak.soundroid.models.SoundCloudPlaylist;
import com.alelak.soundroid.models.SoundCloudTrack;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** Stand-in for Soundroid's Retrofit service: the SoundCloud API calls the app makes. */
public interface SoundcloudService {
    @GET("tracks")
    Call<List<SoundCloudTrack>> searchTracks(@Query("q") String query, @Query("limit") int limit);

    @GET("tracks")
    Call<List<SoundCloudTrack>> searchTracksByGenres(@Query("genres") String genre, @Query("limit") int limit);

    @GET("playlists/{id}")
    Call<SoundCloudPlaylist> getPlaylist(@Path("id") int id);
}
