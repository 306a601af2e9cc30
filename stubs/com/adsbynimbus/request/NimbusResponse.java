// Stand-in for the Nimbus SDK's auction response (com.adsbynimbus, not served): the winning bid
// a publisher hands in as its in-app bidding value, with the fields the ad-verification SDK reads.
package com.adsbynimbus.request;

public class NimbusResponse {
    public final Bid bid;

    public NimbusResponse(Bid bid) {
        this.bid = bid;
    }

    /** The winning bid: creative id, ad type ("static", "video"), markup and auction id. */
    public static class Bid {
        public final String crid;
        public final String type;
        public final String markup;
        public final String auction_id;

        public Bid(String crid, String type, String markup, String auction_id) {
            this.crid = crid;
            this.type = type;
            this.markup = markup;
            this.auction_id = auction_id;
        }
    }
}
