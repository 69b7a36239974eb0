package com.elredex.rachid.rachideljay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.elredex.rachid.rachideljay.audio.AudioActivity;
import com.elredex.rachid.rachideljay.audio.AudioBlock;
import com.elredex.rachid.rachideljay.audio.AudioList;
import com.elredex.rachid.rachideljay.salat.MainActivitySalat;
import com.elredex.rachid.rachideljay.youtube.VideoLoader;

/**
 * Home screen: one button per part of the app.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Admin build: lets a video be chosen as the video of the week.
     */
    public static boolean actif;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        actif = getResources().getBoolean(R.bool.actif);
        progressBar = findViewById(R.id.progressBar);

        // Première vérification de la vidéo de la semaine ; le receiver se réarme ensuite seul
        sendBroadcast(new Intent(this, VideoNotifReceiver.class));
    }

    public void salatClick(View view) {
        startActivity(new Intent(this, MainActivitySalat.class));
    }

    public void playListsClick(View view) {
        new VideoLoader(this, progressBar).getPlayLists();
    }

    public void dernieresClick(View view) {
        new VideoLoader(this, progressBar).getDernieres();
    }

    public void audioClick(View view) {
        String[] titres = getResources().getStringArray(R.array.audio_titres);
        String[] urls = getResources().getStringArray(R.array.audio_urls);
        AudioList.init();
        for (int i = 0; i < titres.length; i++) {
            AudioList.add(new AudioBlock(i, titres[i], urls[i]));
        }
        startActivity(new Intent(this, AudioActivity.class));
    }
}
