/*
 * Reacts to an interscroller ad's viewability changes. Each value is copied into the container.
 * The first time the ad becomes visible, the list is flung once with a fixed vertical velocity and
 * a fling listener is installed that caps fling speed while the ad stays visible.
 */
package com.calsavex.ads.containers;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.ads.ads.components.ViewabilityMeasurer;

public final class ViewabilityFlingListener extends ViewabilityMeasurer.OnViewabilityChangeListener {
    public boolean flung;
    public final int maxAcceleration;
    public final RecyclerView recyclerView;
    public final InterscrollerContainer container;

    public ViewabilityFlingListener(InterscrollerContainer container, RecyclerView recyclerView, int maxAcceleration) {
         flung = false;
         this.container = container;
         this.recyclerView = recyclerView;
         this.maxAcceleration = maxAcceleration;
     }

     @Override
     public void onViabilityChange(int newValue, ViewabilityMeasurer.POSISTION posistion) {
         container.viewability = newValue;

         if (newValue > 0 && !flung) {
             recyclerView.stopScroll();
             recyclerView.fling(0, 1000);
             // The flung flag makes the forced fling and the listener setup happen only once for
             // each listener.
             flung = true;

             recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                 @Override
                 public boolean onFling(int velocityX, int velocityY) {
                     if (container.viewability > 0 && ViewabilityMeasurer.isVisible(container.adView)) {
                         int vY = Math.abs(velocityY);

                         if (vY > maxAcceleration) {
                             // Keeps the direction and caps the speed: with maxAcceleration 3000,
                             // a fling of -5000 becomes -1 * 3000 = -3000.
                             int magnitude = (int) Math.signum((double) velocityY) * Math.abs(maxAcceleration);

                             recyclerView.fling(velocityX, magnitude);

                             // Returning true consumes the original fling, so only the capped one
                             // runs.
                             return true;
                         }
                     }

                     return false;
                 }
             });
         }
     }
}
