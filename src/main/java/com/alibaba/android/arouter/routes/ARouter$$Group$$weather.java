/*
 * Registers the weather group's only route, mapping its path to HomeActivity in the route map the
 * caller passes in.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lorvetro.module.ui.activity.HomeActivity;

import java.util.Map;

public class ARouter$$Group$$weather implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The group name matches the path's first segment, weather.
    atlas.put("/weather/main/HomeActivity", RouteMeta.build(RouteType.ACTIVITY, HomeActivity.class, "/weather/main/homeactivity", "weather", null, -1, Integer.MIN_VALUE));
  }
}
