/*
 * Two callbacks that bracket one named step of an image request, each given the step's name and
 * the request.
 */
package lib.sdk.core.common.image;

import lib.sdk.core.common.image.loader.ImageRequest;

/**
 * Told before and after each step of a request runs.
 */
public interface RequestStepListener {
    void beforeStep(String stepName, ImageRequest request);

    void afterStep(String stepName, ImageRequest request);
}
