package com.elredex.rachid.rachideljay.youtube;

import android.graphics.Bitmap;

/**
 * A playlist or a video as VideoLoader reads it: its id, its numbered title and its thumbnail.
 */
public class Video {
    private String id;
    private String titre;
    private Bitmap bitmap;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
