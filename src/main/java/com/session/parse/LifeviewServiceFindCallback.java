/*
 * Adapts a Parse query completion to a static handler: the helper and lifeview captured at
 * construction are passed, with the result list and any error, to
 * ParseLifeviewHelper$service$1.onLifeViewQueried.
 */
package com.session.parse;

import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

public final class LifeviewServiceFindCallback implements FindCallback {
  public final ParseLifeviewHelper$service$1 lifeviewHelper;
  public final DataLifeView lifeView;

  public LifeviewServiceFindCallback(
      ParseLifeviewHelper$service$1 lifeviewHelper,
      DataLifeView lifeview) {
    this.lifeviewHelper = lifeviewHelper;
    this.lifeView = lifeview;
  }

  /** @see ParseLifeviewHelper$service$1.onLifeViewQueried */
  public final void done(List list, ParseException e) {
    ParseLifeviewHelper$service$1.onLifeViewQueried(lifeviewHelper, lifeView, list, e);
  }
}
