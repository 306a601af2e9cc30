package com.appharbr.sdk.configuration.model.adnetworks

/**
 * Where a JSON payload sits in an ad object (Gson model): the class or field name to look for
 * ("me"), the keys that a found JSON must hold, the search depth, and a value to read.
 */
class RefJsonConfigAdNetworksDetails(
    var me: String? = null,
    var keys: Array<String> = emptyArray(),
    var value: String? = null,
) : RefGenericConfigAdNetworksDetails()
