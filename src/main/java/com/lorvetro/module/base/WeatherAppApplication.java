/*
 * Application subclass that adds nothing to BaseApplication's behaviour.
 */
package com.lorvetro.module.base;

public class WeatherAppApplication extends BaseApplication {

}
