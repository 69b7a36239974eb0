/*
 * Holds the title text and image button of one audio row. They are found once at inflation so that
 * each bind can reuse them.
 */
package com.elredex.rachid.rachideljay.audio;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elredex.rachid.rachideljay.R;

public class AudioListHolder extends RecyclerView.ViewHolder {
    private TextView titreTv;
    private ImageButton button;
    /**
     * A lookup gives null if audio_item has no view with that id.
     */
    public AudioListHolder(@NonNull View itemView) {
        super(itemView);
        titreTv = itemView.findViewById(R.id.audioTextView);
        button = itemView.findViewById(R.id.audioImageButton);

    }

    public TextView getTitreTv() {
        return titreTv;
    }

    public ImageButton getButton() {
        return button;
    }

}
