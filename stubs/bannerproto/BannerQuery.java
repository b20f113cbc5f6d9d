package bannerproto;

/** Stand-in for the query a banner click opens with. */
public final class BannerQuery {
    private AdInfo adInfo;
    private Object adId;

    public void setAdInfo(AdInfo adInfo) { this.adInfo = adInfo; }

    public void setAdId(Object adId) { this.adId = adId; }

    public Object getAdId() { return adId; }
}
