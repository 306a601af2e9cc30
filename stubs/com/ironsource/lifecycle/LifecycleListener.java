// Stand-in for ironSource's lifecycle listener (the SDK is not served here): told when the app
// moves between foreground and background.
package com.ironsource.lifecycle;

public interface LifecycleListener {
    void onForeground();

    void onBackground();
}
