package com.elredex.rachid.rachideljay.audio;

/**
 * One recording of AudioList: its place in the list, its title and the URL it is played from.
 */
public class AudioBlock {
    private int index;
    private String titre;
    private String urlstr;

    public AudioBlock(int index, String titre, String urlstr) {
        this.index = index;
        this.titre = titre;
        this.urlstr = urlstr;
    }

    public int getIndex() {
        return index;
    }

    public String getTitre() {
        return titre;
    }

    public String getUrlstr() {
        return urlstr;
    }
}
