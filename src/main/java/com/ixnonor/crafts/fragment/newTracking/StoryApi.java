package com.ixnonor.crafts.fragment.newTracking;

import com.ixnonor.crafts.fragment.newTracking.model.Base;

import retrofit2.Call;
import s8.f_2;
import s8.t_2;

public interface StoryApi {

    /**
     * All five parameters are strings, so the caller must convert page and versioncode to text.
     */
    @f_2("/story-console/get-stories-api.php")
    Call<Base> getStories(
            @t_2("page") String page,
            @t_2("type") String type,
            @t_2("appname") String appname,
            @t_2("lang") String lang,
            @t_2("versioncode") String versioncode);
}
