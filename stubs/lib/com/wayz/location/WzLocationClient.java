// Stand-in for the Wayz location SDK's WzLocationClient (com.wayz.location): Android's last known location, named by Geocoder.
package com.wayz.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class WzLocationClient {

    private final Context context;
    private final WzLocationClientOption option;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task = this::locate;
    private WzLocationListener listener;

    public WzLocationClient(Context context, WzLocationClientOption option) {
        this.context = context.getApplicationContext();
        this.option = option;
    }

    public void startLocation(WzLocationListener listener) {
        this.listener = listener;
        handler.removeCallbacks(task);
        handler.post(task);
    }

    public void stopLocation() {
        listener = null;
        handler.removeCallbacks(task);
    }

    private void locate() {
        WzLocationListener target = listener;
        if (target == null) {
            return;
        }
        if (!option.onceLocate) {
            handler.postDelayed(task, option.interval);
        }
        Location fix;
        try {
            fix = lastKnownLocation();
        } catch (SecurityException e) {
            target.onLocationError(new WzException("没有定位权限"));
            return;
        }
        if (fix == null) {
            target.onLocationError(new WzException("无法获取位置"));
            return;
        }
        // Geocoder may go to the network, so it runs off the main thread.
        new Thread(() -> {
            WzLocation location = describe(fix);
            handler.post(() -> {
                if (listener == target) {
                    target.onLocationReceived(location);
                }
            });
        }).start();
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private WzLocation describe(Location fix) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                String city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
                return new WzLocation(new WzLocation.Address(address.getAdminArea(), city, address.getSubLocality()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new WzLocation(null);
    }
}
