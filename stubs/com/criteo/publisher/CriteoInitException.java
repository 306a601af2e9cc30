// Stand-in for the Criteo publisher SDK (com.criteo.publisher:criteo-publisher-sdk, not served here): only the members this project calls.
package com.criteo.publisher;

public class CriteoInitException extends Exception {
    public CriteoInitException(String message) {
        super(message);
    }
}
