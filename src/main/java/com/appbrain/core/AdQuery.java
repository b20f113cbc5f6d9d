/*
 * Holds a banner query so an OpenRequest can carry it to the ad activity.
 */
package com.appbrain.core;

/** A banner click's query. */
final class AdQuery {
    final bannerproto.BannerQuery query;

    AdQuery(bannerproto.BannerQuery query) {
        this.query = query;
    }
}
