// Stand-in for the Wayz location SDK's WzException (com.wayz.location).
package com.wayz.location;

public class WzException extends Exception {

    public WzException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
