package com.elredex.rachid.rachideljay.audio;

import java.util.LinkedList;

public class AudioList {
    public static LinkedList<com.elredex.rachid.rachideljay.audio.AudioBlock> liste;

    public static void init(){
        liste = new LinkedList<>();
    }

    public static void add(com.elredex.rachid.rachideljay.audio.AudioBlock audioBlock){
        liste.add(audioBlock);
    }

    public static LinkedList<com.elredex.rachid.rachideljay.audio.AudioBlock> getList(){
        return liste;
    }
}
