// Start command: runs the app under Robolectric against the local server stand-ins and prints the screen.
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitor.ad.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import stubserver.Servers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.Place.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The device's geocoder names a fix by the names given after lat,lng in start.location. */
    @Implements(Geocoder.class)
    public static class Place {
        /**
         * Unlike Android's Geocoder, which throws IllegalArgumentException for a latitude outside
         * -90 to 90 or a longitude outside -180 to 180, this shadow accepts any coordinates. It
         * asks no geocoding service: it builds at most one Address from the province, city and
         * optional district given after lat,lng in start.location.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> list = new ArrayList<>();
            String[] p = System.getProperty("start.location", "").split(",");
            if (p.length > 3) {
                Address a = new Address(Locale.CHINA);
                a.setLatitude(lat);
                a.setLongitude(lng);
                a.setAdminArea(p[2].trim());
                a.setLocality(p[3].trim());
                a.setSubLocality(p.length > 4 ? p[4].trim() : null);
                list.add(a);
            }
            return list;
        }
    }

    /** Arguments name=value (or -Dstart.name=value): activity, weather, location (lat,lng[,province,city[,district]]), wait. */
    public static void main(String[] args) {
        for (String a : args) {
            String[] kv = a.replaceFirst("^-D", "").split("=", 2);
            System.setProperty(kv[0].startsWith("start.") ? kv[0] : "start." + kv[0], kv.length > 1 ? kv[1] : "");
        }
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity");
        String weather = System.getProperty("start.weather");
        String fix = System.getProperty("start.location");
        Servers.start(weather == null ? null : new File(weather));
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overrides are empty, so every permission passes, unlike the
            // JDK's SecurityManager, which asks the access controller and throws SecurityException
            // when a permission is denied.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            // checkExit throws for every status, where the JDK's SecurityManager throws only when
            // the exitVM permission is denied. The catch around the run loop turns this into the
            // "stopped" line and prints no stack trace for it.
            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            Application app = RuntimeEnvironment.getApplication();
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            Location[] fixes = new Location[providers.length];
            if (name != null && fix != null) {
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                String[] latLng = fix.split(",");
                for (int i = 0; i < providers.length; i++) {
                    fixes[i] = new Location(providers[i]);
                    fixes[i].setLatitude(Double.parseDouble(latLng[0].trim()));
                    fixes[i].setLongitude(Double.parseDouble(latLng[1].trim()));
                    fixes[i].setAccuracy(10);
                    fixes[i].setTime(System.currentTimeMillis());
                    fixes[i].setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    shadowOf(lm).setProviderEnabled(providers[i], true);
                    shadowOf(lm).setLastKnownLocation(providers[i], fixes[i]);
                }
            }
            ActivityController<? extends Activity> controller = name == null
                    ? Robolectric.buildActivity(SplashActivity.class)
                    : Robolectric.buildActivity(Class.forName("com.lorvetro.module.ui.activity." + name).asSubclass(Activity.class));
            String stopped = null;
            try {
                controller.setup();
                long end = System.currentTimeMillis() + Long.getLong("start.wait", 5000);
                boolean sent = false;
                while (System.currentTimeMillis() < end) {
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    if (!sent && fixes[0] != null) {
                        for (int i = 0; i < providers.length; i++) {
                            shadowOf(lm).simulateLocation(providers[i], fixes[i]);
                        }
                        sent = true;
                    }
                    Thread.sleep(100);
                }
            } catch (Throwable t) {
                while (t.getCause() != null) {
                    t = t.getCause();
                }
                stopped = String.valueOf(t);
                if (!(t instanceof SecurityException)) {
                    t.printStackTrace();
                }
            }
            Activity activity = controller.get();
            System.out.println("== screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
            print(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("== next: " + next.getComponent().getShortClassName());
            }
            if (stopped != null) {
                System.out.println("== stopped: " + stopped);
            }
            picture(activity.getWindow().getDecorView());
        } finally {
            System.setSecurityManager(null);
            Servers.shutdown();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void picture(View root) {
        try {
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 480, 800);
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== picture: target/screen.png");
        } catch (Exception e) {
            System.out.println("== no picture: " + e);
        }
    }
}
