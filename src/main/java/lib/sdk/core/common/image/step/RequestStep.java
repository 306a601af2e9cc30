/*
 * getName gives labels such as initial, decode, net_request, success and error, and execute takes
 * the request it works on.
 */
package lib.sdk.core.common.image.step;

import lib.sdk.core.common.image.loader.ImageRequest;

/**
 * One stage of an image request; a stage queues the next one on the request.
 */
public interface RequestStep {
    String getName();

    void execute(ImageRequest request);
}
