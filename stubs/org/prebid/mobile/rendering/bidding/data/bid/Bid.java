// Stand-in for the Prebid Mobile SDK (org.prebid:prebid-mobile-sdk, not served here): only the members this project calls.
package org.prebid.mobile.rendering.bidding.data.bid;

/** One bid of a bid response: its markup, creative id and price. */
public class Bid {
    private final String adm;
    private final String crid;
    private final double price;

    Bid(String adm, String crid, double price) {
        this.adm = adm;
        this.crid = crid;
        this.price = price;
    }

    public String getAdm() {
        return adm;
    }

    public String getCrid() {
        return crid;
    }

    public double getPrice() {
        return price;
    }
}
