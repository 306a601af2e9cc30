// Stand-in of the Vungle (6.x) SDK's error (the Vungle SDK is not served).
package com.vungle.warren.error;

public class VungleException extends Exception {
    public VungleException(String message) {
        super(message);
    }
}
