// Stand-in for the Wayz location SDK's WzLocationListener (com.wayz.location).
package com.wayz.location;

public interface WzLocationListener {

    void onLocationReceived(WzLocation location);

    void onLocationError(WzException exception);
}
