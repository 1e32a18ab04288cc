/*
 * Shows one course's lesson groups in a vertical list, drawing from a cached JSON copy when it
 * parses and fetching it otherwise. onCreateView reads the current course id from the
 * package-named preferences and tries show on the cached text. Only when that fails does it ask
 * the server through ApiHelper's client. A reply that show can draw is then cached under the same
 * key, so the next opening skips the request. show turns the JSON into LessonGroup objects plus
 * the parallel row-type and index lists that LessonAdapter reads, then installs a new adapter.
 */
package explore;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.lesson.Lesson;
import app.ui.lesson.LessonAdapter;
import app.ui.lesson.LessonGroup;
import app.webview.ApiHelper;

import com.ixnonor.crafts.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lesson groups of the current course (pref "currentCourseId") under its heading, through
 * LessonAdapter. The course comes from R.string.diet_list_url and is kept under
 * "dietListJson_" + course id, which SplashScreen clears.
 */
public class DietExploreFragment extends Fragment {
    /**
     * Set in onCreateView before show is first called, so show always has a list to put its
     * adapter on.
     */
    private RecyclerView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diet_explore, container, false);
        list = view.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        Context context = requireContext();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // With no current course the id is the empty string, so the key is the bare prefix and the
        // request asks for an empty course.
        String key = "dietListJson_" + prefs.getString("currentCourseId", "");
        // An empty cached string makes new JSONObject throw, so a first visit falls through to the
        // network; a cached copy that parses returns here without any request.
        if (show(prefs.getString(key, ""))) {
            return view;
        }
        ApiHelper apiHelper = new ApiHelper(context, null, null);
        // Uri.encode keeps characters such as & or a space in the id from breaking the query; for
        // example, an id with a space is sent as %20 in its place.
        String url = getString(R.string.diet_list_url) + "?course=" + Uri.encode(prefs.getString("currentCourseId", ""))
                + apiHelper.getAppendParams(context);
        apiHelper.getHttpClient().get(context, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The bytes are always decoded as UTF-8, whatever the response headers say.
                String json = new String(response, StandardCharsets.UTF_8);
                // Only text that show could draw is cached, so a malformed reply never replaces a
                // good copy and the next opening fetches again.
                if (show(json)) {
                    prefs.edit().putString(key, json).apply();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            }
        });
        return view;
    }

    /** Shows {heading, description, groups: [{title, lessons: [{title, label, start, end}]}]}; false if it is none. */
    private boolean show(String json) {
        try {
            JSONObject course = new JSONObject(json);
            JSONArray groupsJson = course.getJSONArray("groups");
            ArrayList<LessonGroup> groups = new ArrayList<>();
            ArrayList<String> types = new ArrayList<>();
            ArrayList<Integer> indexes = new ArrayList<>();
            int lessonCount = 0;
            // Row 0 is the heading, and each group adds one lessons row whose index points into
            // groups, so types and indexes hold groups.length() + 1 entries. For example, two
            // groups give types [lessonHeading, lessons, lessons] and indexes [0, 0, 1].
            types.add("lessonHeading");
            indexes.add(0);
            for (int i = 0; i < groupsJson.length(); i++) {
                JSONObject group = groupsJson.getJSONObject(i);
                JSONArray lessonsJson = group.getJSONArray("lessons");
                ArrayList<Lesson> lessons = new ArrayList<>();
                for (int j = 0; j < lessonsJson.length(); j++) {
                    JSONObject lesson = lessonsJson.getJSONObject(j);
                    lessons.add(new Lesson(lesson.optString("title"), lesson.optString("label"),
                            lesson.optString("start", "0"), lesson.optString("end", "0")));
                }
                groups.add(new LessonGroup(group.optString("title"), lessons));
                types.add("lessons");
                indexes.add(i);
                lessonCount += lessons.size();
            }
            // counts holds one total over all groups; for example, groups of 3 and 2 lessons give
            // [5].
            ArrayList<Integer> counts = new ArrayList<>();
            counts.add(lessonCount);
            list.setAdapter(new LessonAdapter(list.getContext(), getActivity(), groups, course.optString("description"),
                    course.optString("heading"), types, indexes, counts));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
