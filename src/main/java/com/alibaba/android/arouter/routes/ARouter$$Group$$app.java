/*
 * Adds the app group's one route to the caller's map, pointing its path at AppInfoActivity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lorvetro.weather.appinfo.AppInfoActivity;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Map.put replaces any entry already stored under this key.
    atlas.put("/app/main/AppInfoActivity", RouteMeta.build(RouteType.ACTIVITY, AppInfoActivity.class, "/app/main/appinfoactivity", "app", null, -1, Integer.MIN_VALUE));
  }
}
