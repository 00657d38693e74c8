/*
 * Checks that the app is signed with the expected certificate by comparing an MD5 hex digest of it
 * with a fixed string, and ends the app on a mismatch. getSignature gets the running package name,
 * getSign fetches that package's signatures from PackageManager, and the byte[] MD5 overload turns
 * the first non-null certificate encoding into lowercase hex.
 */
package com.lorvetro.module.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class SignTool {
    /**
     * 防篡改
     */
    public  static void CheckSign(Activity context){
        // An empty result from a failed lookup also fails this comparison and takes the exit path.
        if(!getSignature(context).equals("caae455783afb444ff33e4e8e796d304")){//在这里填真实MD5
            ToastUtils.getInstance(context).showShortToast("该应用遭到篡改，请下载官方应用");
            // finish() closes this Activity, then System.exit(0) stops the whole process so no
            // other activity keeps running.
            context.finish();
            System.exit(0);
        }
    }

    public static String getSignature(Context context) {
        return getSign(context, getPackageName(context));
    }

    public static String getPackageName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.packageName;
    }

    public static String getSign(Context context, String pkgName) {
        try {
            PackageInfo pis = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            byte[] cert = null;
            // Uses the first signature whose byte encoding is non-null; the break stops the loop
            // there.
            for (int j = 0; j < pis.signatures.length; j++) {
                cert = pis.signatures[j].toByteArray();
                if (cert != null) {
                    break;
                }
            }
            // Any exception, such as the package not being found, is swallowed and the method
            // returns "".
            return MD5(cert);
        } catch (Exception e) {
        }
        return "";
    }


    public static String MD5(String str) {
        try {
            return MD5(str.getBytes());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each byte is masked with 255 so negative values print as 00–ff, giving 32 hex characters for
     * MD5's 16 bytes; for example, byte -1 becomes 255, which prints as "ff".
     */
    public static String MD5(byte[] b) {
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(b);
            byte[] md = mdTemp.digest();
            StringBuffer sb = new StringBuffer(32);

            for (int i = 0; i < md.length; ++i) {
                String blen = String.format("%02x", new Object[]{md[i] & 255});
                if (blen.length() < 2) {
                    sb.append(0);
                }

                sb.append(blen);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
