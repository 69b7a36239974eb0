/*
 * Holds the views of one playlist row: a title, a thumbnail, a button and a checkbox. They are
 * looked up once when the row is inflated, so binding does not search the layout again.
 */
package com.elredex.rachid.rachideljay;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class PlayListItemHolder extends RecyclerView.ViewHolder {
    private TextView titreTv;
    private ImageView imageView;
    private Button button;
    private CheckBox favorisCb;
    /**
     * Each lookup gives null if the inflated layout has no view with that id.
     */
    public PlayListItemHolder(@NonNull View itemView) {
        super(itemView);
        titreTv = itemView.findViewById(R.id.textView);
        imageView = itemView.findViewById(R.id.imageView);
        button = itemView.findViewById(R.id.bouton2);
        favorisCb = itemView.findViewById(R.id.checkBox);
    }

    public TextView getTitreTv() {
        return titreTv;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public Button getButton() {
        return button;
    }

    public CheckBox getFavorisCheckBox() {
        return favorisCb;
    }
}
