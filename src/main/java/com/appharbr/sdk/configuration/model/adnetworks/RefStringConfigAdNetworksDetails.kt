package com.appharbr.sdk.configuration.model.adnetworks

/**
 * Where a string sits in an ad object (Gson model): the key (field or JSON key) to look for, its
 * least length ("ml") and the pattern that cuts the value out of it ("reg").
 */
class RefStringConfigAdNetworksDetails(
    var key: String = "",
    var ml: Int = 0,
    var reg: String = "",
) : RefGenericConfigAdNetworksDetails()
