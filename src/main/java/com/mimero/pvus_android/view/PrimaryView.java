package com.mimero.pvus_android.view;

/** A view shown as the main pane; its callback is told of the pane's events. */
public interface PrimaryView {
    interface Callback {
    }
}
