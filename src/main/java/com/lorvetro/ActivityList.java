package com.lorvetro;

/**
 * Screens of the app module that the base code opens; the application binds each to its class.
 */
public enum ActivityList {
    HomeActivity, SplashActivityAD, SplashActivity, BootPageActivity;

    private Class<?> cls;

    public Class<?> getCls() {
        return cls;
    }

    public void setCls(Class<?> cls) {
        this.cls = cls;
    }
}
