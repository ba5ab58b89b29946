package com.cyrevo.adsdk.view;

/**
 * Told when the button of an OpenView is clicked.
 */
public interface OpenClickListener {
    void onOpenClick();
}
