/*
 * Fills the caller's route map with the two activity routes of the ad group, each keyed by its
 * path and mapped to the Activity class to start.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.elvitor.ad.SplashActivity;
import com.elvitor.ad.SplashActivityAD;

import java.util.Map;

public class ARouter$$Group$$ad implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps its mixed case, while the path stored inside the entry is lowercased.
    atlas.put("/ad/main/SplashActivity", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/ad/main/splashactivity", "ad", null, -1, Integer.MIN_VALUE));
    atlas.put("/ad/main/SplashActivityAD", RouteMeta.build(RouteType.ACTIVITY, SplashActivityAD.class, "/ad/main/splashactivityad", "ad", null, -1, Integer.MIN_VALUE));
  }
}
