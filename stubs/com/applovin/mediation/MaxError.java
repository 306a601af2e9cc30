// Stand-in of AppLovin MAX's error (the AppLovin SDK is not served).
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
