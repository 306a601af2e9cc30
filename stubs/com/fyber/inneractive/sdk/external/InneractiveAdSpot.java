// Stand-in for the DT Exchange (Fyber Marketplace) SDK's ad spot type (com.fyber:marketplace-sdk, not served here): the type a banner's spot is found by.
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdSpot {
}
