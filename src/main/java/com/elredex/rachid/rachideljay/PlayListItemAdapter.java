/*
 * Binds each entry of the shared static list MaList.videoList2 to a row showing its title and
 * thumbnail, and opens LireVideoActivity for a tapped video after storing its id in the static
 * field LireVideoActivity.link. When MainActivity.actif is set, each row also shows a button that
 * posts the video's id to a server through an UpdateTask, which then shows a toast saying whether
 * the server answered HTTP 200. The list is read again on each call, so getItemCount and
 * onBindViewHolder must see the same list contents.
 */
package com.elredex.rachid.rachideljay;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.elredex.rachid.rachideljay.youtube.MaList;
import com.elredex.rachid.rachideljay.youtube.Video;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PlayListItemAdapter extends RecyclerView.Adapter<PlayListItemHolder> {

    /**
     * Used to load the blink animation, start LireVideoActivity and show the toasts.
     */
    private Context context;

    public PlayListItemAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public PlayListItemHolder onCreateViewHolder(@NonNull final ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlistitem_block, parent, false);
        return new PlayListItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PlayListItemHolder holder, int position) {
        // getItemCount returns this same size, so position stays in range as long as the list
        // doesn't change between the two calls.
        if (MaList.videoList2.size() > 0) {
            final Video video = MaList.videoList2.get(position);
            holder.getTitreTv().setText(video.getTitre());
            holder.getImageView().setImageBitmap(video.getBitmap());
            // Reset to half opacity on every bind, because a recycled row may still have the full
            // opacity set by an earlier tap.
            holder.getImageView().setAlpha(0.5f);
            holder.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.getImageView().setAlpha(1.0f);
                    Animation anim =
                            AnimationUtils.loadAnimation(context, R.anim.clignote);
                    holder.getImageView().startAnimation(anim);
                    // The id is handed over through this static field, not an intent extra, and it
                    // is set before the activity is started.
                    LireVideoActivity.link = video.getId();
                    Intent intent = new Intent(context.getApplicationContext(),
                            LireVideoActivity.class);
                    // Needed because the activity is started from the application context, which
                    // is not an activity and so has no task of its own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(intent);
                }
            });

            // Listeners are set again on every bind, which replaces any listener a recycled row
            // kept from its previous video.
            if(MainActivity.actif) {
                holder.getButton().setVisibility(View.VISIBLE);
                holder.getButton().setText("Désigner comme vidéo de la semaine");
                holder.getButton().setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
                    @Override
                    public void onClick(View v) {
                        String id = video.getId();
                        new UpdateTask().execute(id);
                    }
                });
            }
            else {
                // INVISIBLE still keeps the button's space in the row's layout, unlike GONE.
                holder.getButton().setVisibility(View.INVISIBLE);
                holder.getButton().setText("Voir la vidéo");
                holder.getButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LireVideoActivity.link = video.getId();
                        Intent intent = new Intent(context.getApplicationContext(),
                                LireVideoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(intent);
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        return MaList.videoList2.size();
    }

    /**
     * Posts a video id to the server in the background and reports the outcome on the main thread.
     */
    public class UpdateTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection client = null;
            try {
                String id = params[0];
                URL url = new URL("http://videos.example/ccib29/you.php");
                client = (HttpURLConnection) url.openConnection();
                client.setDoOutput(true);
                client.setRequestMethod("POST");
                PrintStream out = new PrintStream(client.getOutputStream());
                // Sends a form body such as "id=abc123" as the only request parameter.
                out.print("id=" + id);
                out.flush();
                // The request is actually sent when the response is first asked for, so the
                // flushed body is already written at this point.
                String rm = client.getResponseMessage();
                Log.i("PlayListItemAdapter", rm);
                out.close();
                // Only a request that the server accepted has changed the video of the week.
                if (client.getResponseCode() == HttpURLConnection.HTTP_OK) return rm;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (client != null) client.disconnect();
            }

            // Reached on any exception or on any status other than 200, which onPostExecute
            // reports as a failure.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null result means the server answered with status 200.
            Toast.makeText(context.getApplicationContext(), result != null ? "Vidéo de la semaine modifiée"
                    : "La vidéo de la semaine n'a pas pu être modifiée", Toast.LENGTH_SHORT).show();
        }
    }


}
