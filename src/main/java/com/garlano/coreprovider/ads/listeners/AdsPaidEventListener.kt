/*
 * Receives each paid ad event with its ad format and its value.
 */
package com.garlano.coreprovider.ads.listeners

import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.PaidAdValue

interface AdsPaidEventListener {
    fun onPaidEvent(type: PaidAdType, value: PaidAdValue)
}
