// Stand-in for the Wayz location SDK's WzLocationClientOption (com.wayz.location).
package com.wayz.location;

public class WzLocationClientOption {

    long interval = 2000;
    boolean onceLocate = true;

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setFastLocation(boolean fastLocation) {
    }

    public void setOnceLocate(boolean onceLocate) {
        this.onceLocate = onceLocate;
    }
}
