/*
 * Keeps two shared static video lists: the first for a channel's playlists, the second for the
 * videos of a playlist or of a search. Each init must run before its add methods, which otherwise
 * throw NullPointerException, and init drops the previous contents.
 */
package com.elredex.rachid.rachideljay.youtube;

import java.util.LinkedList;
import java.util.List;

public class MaList {
    public static LinkedList<Video> videoList;
    public static LinkedList<Video> videoList2;

    public static void init() {
        videoList = new LinkedList<>();
    }

    public static void addFirst(Video v) {
        videoList.addFirst(v);
    }

    public static void addLast(Video v) {
        videoList.add(v);
    }

    /**
     * Returns the live list itself, so later adds show through it.
     */
    public static List<Video> getList() {
        return videoList;
    }

    public static void init2() {
        videoList2 = new LinkedList<>();
    }

    public static void addFirst2(Video v) {
        videoList2.addFirst(v);
    }

    public static void addLast2(Video v) {
        videoList2.add(v);
    }

    public static List<Video> getList2() {
        return videoList2;
    }
}
