package com.telmeLix.helpers;

/**
 * Type of TelmeLix.lastSelectedFrame, which nothing sets: the chosen frame is
 * TelmeLix.CURRENT_FRAME_RESOURCE.
 */
public class Frame {
}
