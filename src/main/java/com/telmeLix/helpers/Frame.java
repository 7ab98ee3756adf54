package com.telmeLix.helpers;

/**
 * A frame chosen in the editor: its drawable and that drawable's name.
 */
public class Frame {

    public int resourceId;
    public String name;

    public Frame(int resourceId, String name) {
        this.resourceId = resourceId;
        this.name = name;
    }
}
