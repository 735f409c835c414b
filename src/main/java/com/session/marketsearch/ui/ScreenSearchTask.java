/*
 * Packages one call to UIScreenMarketSearch.runRequestDataJob as a Runnable. The constructor
 * captures every argument of the search request in final fields, and run passes them back
 * unchanged and in the same order, so the request can be scheduled and run later.
 */
package com.session.marketsearch.ui;

import com.session.core.data.DataResultCities;
import com.garraria.updater.DataResultDynamic;

import i.f0.d.u;
import i.f0.d.z;

import java.util.ArrayList;

public final class ScreenSearchTask implements Runnable {
    /**
     * Arguments are stored as given, with no copy or null check, so the boxed latitude, longitude
     * and radius may reach the job as null.
     */
    public ScreenSearchTask(UIScreenMarketSearch screen, int page,
                     boolean refresh, Double latitude,
                     Double longitude, DataResultCities.DataCity city,
                     Integer radius, z filterRef,
                     u sortRef, DataResultDynamic filterData,
                     boolean hasMore, ArrayList results) {
        this.screen = screen;
        this.page = page;
        this.refresh = refresh;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.radius = radius;
        this.filterRef = filterRef;
        this.sortRef = sortRef;
        this.filterData = filterData;
        this.hasMore = hasMore;
        this.results = results;
    }

    @Override
    public final void run() {
        // runRequestDataJob is static, so the screen travels as an explicit first argument.
        UIScreenMarketSearch.runRequestDataJob(this.screen, this.page, this.refresh, this.latitude, this.longitude, this.city, this.radius, this.filterRef, this.sortRef, this.filterData, this.hasMore, this.results);
    }

    public final ArrayList results;
    public final boolean hasMore;
    public final DataResultDynamic filterData;
    public final u sortRef;
    public final z filterRef;
    public final Integer radius;
    public final DataResultCities.DataCity city;
    public final Double longitude;
    public final Double latitude;
    public final boolean refresh;
    public final int page;
    public final UIScreenMarketSearch screen;
}
