package com.mimero.pvus_android.view;

/** A pane that carries the biopsy guide (ButtonFragment's biopsy buttons act on it). */
public interface BiopsyView {
    void setBiopsyAction(int action);
}
