/*
 * Checks that CrpPeruModifier replaces the listener-id placeholder in a stream URL's query with a
 * stored id of the form "app:" followed by 36 uppercase hex digits and dashes. Two URLs must get
 * the same id, and the path and the other parameters must be kept.
 */
package com.garlano.ituner.media.service2.dependencies.radiobroadcasters

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrpPeruModifierTest {

    @Test
    fun placeholderGetsTheStoredListenerIdAndOtherParametersStay() {
        val modifier = CrpPeruModifier(RuntimeEnvironment.getApplication())
        // The backslash stops Kotlin from reading the dollar placeholder as a string template.
        val first = Uri.parse(modifier.modifyStream("http://127.0.0.1/live?lsid=\${TRITON_LSID}&q=1"))
        val second = Uri.parse(modifier.modifyStream("http://127.0.0.1/other?lsid=\${TRITON_LSID}"))
        assertTrue(first.getQueryParameter("lsid")!!.matches(Regex("app:[0-9A-F-]{36}")))
        assertEquals(first.getQueryParameter("lsid"), second.getQueryParameter("lsid"))
        assertEquals("1", first.getQueryParameter("q"))
        assertEquals("/live", first.path)
    }
}
