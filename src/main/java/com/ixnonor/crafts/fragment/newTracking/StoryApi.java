/*
 * Declares a Retrofit GET call for one page of stories, filtered by type, app name, language and
 * version code, with the JSON response mapped to Base.
 */
package com.ixnonor.crafts.fragment.newTracking;

import com.ixnonor.crafts.fragment.newTracking.model.Base;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface StoryApi {

    @GET("/story-console/get-stories-api.php")
    Call<Base> getStories(
            @Query("page") String page,
            @Query("type") String type,
            @Query("appname") String appname,
            @Query("lang") String lang,
            @Query("versioncode") String versioncode);
}
