package com.galvetor.android.ui;

/**
 * Implemented by the base activities so UILayer can tell them it has put in its own layout.
 */
public interface IActivity {
    void setCustomedLayout(boolean customed);
}
