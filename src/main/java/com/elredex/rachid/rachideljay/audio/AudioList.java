/*
 * Keeps one shared static list of AudioBlock items. init must run before add is called or any
 * adapter reads liste, because until then liste is null.
 */
package com.elredex.rachid.rachideljay.audio;

import java.util.LinkedList;

public class AudioList {
    public static LinkedList<AudioBlock> liste;

    public static void init(){
        liste = new LinkedList<>();
    }

    public static void add(AudioBlock audioBlock){
        liste.add(audioBlock);
    }

    public static LinkedList<AudioBlock> getList(){
        return liste;
    }
}
