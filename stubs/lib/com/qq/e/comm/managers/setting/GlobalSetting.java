// Stand-in for the GDT ad SDK's GlobalSetting (com.qq.e.comm.managers.setting): keeps the settings it is given.
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {

    public static Map<String, Boolean> convOptimizeInfo;
    public static boolean enableCollectAppInstallStatus = true;

    public static void setConvOptimizeInfo(Map<String, Boolean> info) {
        convOptimizeInfo = info;
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        enableCollectAppInstallStatus = enable;
    }
}
