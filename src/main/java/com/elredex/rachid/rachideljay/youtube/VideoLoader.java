/*
 * Fetches YouTube Data API JSON for a channel's playlists, a playlist's items or the channel's
 * latest uploads, and turns each entry into a Video with a downloaded thumbnail. The entries are
 * stored in MaList, and then the matching activity is opened. Each get method sets type and surl
 * on this shared loader and starts a GetYoutubeInfoTask, which reads both fields while it runs.
 * Downloading, parsing and thumbnail fetches run on the background thread, and the progress bar,
 * toasts and activity launch run on the UI thread.
 */
package com.elredex.rachid.rachideljay.youtube;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elredex.rachid.rachideljay.LireVideoActivity;
import com.elredex.rachid.rachideljay.PlayListActivity;
import com.elredex.rachid.rachideljay.PlayListItemActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoLoader {
    /**
     * Request kinds kept in type. The kind chooses the URL, how loadPlayLists reads each item's
     * id, which MaList list is filled and which activity opens.
     */
    public static final int VIDEO = 0;

    public static final int PLAYLIST = 1;

    public static final int PLAYLIST_ITEM = 2;

    public static final int LAST = 3;

    public int type;
    public String surl;

    public Context context;

    public ProgressBar progressBar;

    /**
     * Until a get method runs, type is PLAYLIST and surl is empty.
     */
    public VideoLoader(Context c, ProgressBar pb) {
        type = PLAYLIST;
        surl = "";
        progressBar = pb;
        context = c;
    }

    /**
     * Only prepares a 50-result search URL ordered by date. Unlike the other get methods, it
     * starts no task.
     */
    public void getVideos() {
        type = VIDEO;
        surl = "https://www.googleapis.com/youtube/v3/search?part=snippet&channelId=" + IDs.channelId + "&maxResults=50&key=" + IDs.cle + "&order=date";
    }

    public void getDernieres() {
        type = LAST;
        // maxResults=10 matches the fixed length of 10 that loadPlayLists uses for LAST.
        surl = "https://www.googleapis.com/youtube/v3/search?part=snippet&channelId=" + IDs.channelId + "&maxResults=10&key=" + IDs.cle + "&order=date";
        new GetYoutubeInfoTask().execute();
    }


    public void getPlayLists() {
        type = PLAYLIST;
        surl = "https://www.googleapis.com/youtube/v3/playlists?part=snippet%2CcontentDetails&channelId=" + IDs.channelId + "&maxResults=50&key=" + IDs.cle;
        new GetYoutubeInfoTask().execute();
    }

    public void getPlayListItems(String idPlaylist) {
        type = PLAYLIST_ITEM;
        surl = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet%2CcontentDetails&maxResults=50&playlistId=" + idPlaylist + "&key=" + IDs.cle;
        new GetYoutubeInfoTask().execute();
    }

    /**
     * Runs on the task's background thread with the raw response body. Each usable item becomes a
     * Video, and its thumbnail is downloaded synchronously, one connection per item.
     */
    public void loadPlayLists(String str) {
        try {
            JSONArray jsonArray = new JSONObject(str).getJSONArray("items");
            // PLAYLIST resets the first list, and every other type resets the second.
            if (type == PLAYLIST) MaList.init();
            else MaList.init2();
            String id = "";
            int length = jsonArray.length();
            if (type == VIDEO) length = 1;
            // If the response holds fewer than 10 items, getString(i) throws JSONException at the
            // first missing index, and the loop stops with the items read so far.
            if (type == LAST) length = 10;
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));

                JSONObject snippet = jsonObject.getJSONObject("snippet");
                String titre = snippet.getString("title");
                // Skipped items still advance i, so numbering keeps gaps: if item 2 is private,
                // the titles run 1, 3, 4.
                if (titre.equals("Private video")) continue;
                if (titre.equals("Deleted video")) continue;

                JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                // An item without a "high" thumbnail throws JSONException and ends the whole loop.
                JSONObject defaut = thumbnails.getJSONObject("high");

                String durl = defaut.getString("url");
                // A playlist keeps its id as a top-level string, a playlist item keeps it in
                // snippet.resourceId.videoId, and a search result keeps it in an id object.
                if (type == PLAYLIST) id = jsonObject.getString("id");
                if (type == PLAYLIST_ITEM) {
                    JSONObject rId = snippet.getJSONObject("resourceId");
                    id = rId.getString("videoId");


                }
                if (type == LAST) {
                    JSONObject iD = jsonObject.getJSONObject("id");
                    // A channel or a playlist found by the search has no videoId: it is skipped.
                    if (!iD.has("videoId")) continue;
                    id = iD.getString("videoId");
                }

                URL url = new URL(durl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                Bitmap bm = null;
                try (InputStream is = connection.getInputStream()) {
                    bm = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    // A thumbnail that can't be had leaves this video without a picture.
                    e.printStackTrace();
                } finally {
                    connection.disconnect();
                }
                Video v = new Video();
                v.setId(id);
                v.setBitmap(bm);
                // Playlists are prepended and numbered downwards, everything else is appended
                if (type == PLAYLIST) {
                    // For 5 playlists, i=0 is titled "5 - ..." and i=4 is titled "1 - ...".
                    // Because each is prepended, the list reads 1 to 5, the reverse of the API
                    // order.
                    v.setTitre((length - i) + " - " + titre);
                    MaList.addFirst(v);
                } else {
                    v.setTitre((i + 1) + " - " + titre);
                    MaList.addLast2(v);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public class GetYoutubeInfoTask extends AsyncTask<Integer, String, String> {
        @Override
        protected String doInBackground(Integer... params) {
            String str = "";
            HttpURLConnection connection = null;
            try {
                URL url = new URL(surl);
                connection = (HttpURLConnection) url.openConnection();

                // An HTTP error status makes getInputStream throw IOException, which leads to the
                // null result below.
                InputStream is = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String s = "";

                while ((s = br.readLine()) != null) {
                    str += s;
                }
                br.close();

                // Parsing here, before onPostExecute, guarantees MaList is filled when the
                // activity starts.
                loadPlayLists(str);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                str = null;
            } catch (IOException e) {
                e.printStackTrace();
                str = null;
            } finally {
                if (connection != null) connection.disconnect();
            }
            // null on a network or HTTP error.
            return str;
        }

        @Override
        protected void onPostExecute(String str) {
            progressBar.setVisibility(View.INVISIBLE);
            // Nothing was loaded: the user is told so, and no list is opened.
            if (str == null) {
                Toast.makeText(context, "Chargement impossible", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = null;
            if (type == VIDEO) intent = new Intent(context, LireVideoActivity.class);
            if (type == PLAYLIST) intent = new Intent(context, PlayListActivity.class);
            if (type == PLAYLIST_ITEM) intent = new Intent(context, PlayListItemActivity.class);
            if (type == LAST) intent = new Intent(context, PlayListItemActivity.class);
            // This flag is required when startActivity is called from a Context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            try {
                JSONObject jo = new JSONObject(str);
                JSONObject paginfo = jo.getJSONObject("pageInfo");
                // totalResults is capped at the requested page size of 50, so 73 shows "50
                // Vidéos". It counts skipped private or deleted entries too.
                int max = Integer.parseInt(paginfo.getString("totalResults"));
                if (max > 50) max = 50;
                if (type == PLAYLIST)
                    Toast.makeText(context, max + " Playlists", Toast.LENGTH_LONG).show();
                if (type == PLAYLIST_ITEM)
                    Toast.makeText(context, max + " Vidéos", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the background download begins. It is hidden again in
            // onPostExecute whether or not loading succeeded.
            progressBar.setVisibility(View.VISIBLE);

        }
    }
}
