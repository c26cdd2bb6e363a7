package com.velsadex.slib.widget;

/**
 * Told when a window closes, with the answer it closed with (SPromptWindow.ANSWER_*).
 */
public interface SOnWindowClosed {
    void onClosed(int answer);
}
