/*
 * Runs the Radio, Stream, Country, City, State, RadioList and Setting queries against the bundled
 * catalogue described below, at two fixed locations: Novi Sad in Vojvodina and Szeged in Hungary.
 * Each test opens a session on the bundled copy and compares ids, names or subtitles in the exact
 * order the queries return them, so ordering rules are checked along with the contents.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Catalogue queries on the bundled database: Serbia (states Vojvodina, Belgrade, Sumadija) with
 * radios 1, 2 and hidden 3; Hungary (not listed) with radio 4 in Szeged.
 */
@RunWith(RobolectricTestRunner::class)
class CatalogueQueriesTest {
    private lateinit var session: DaoSession
    private val noviSad = UserLocation(45.2, 19.9)
    private val szeged = UserLocation(46.3, 20.2)

    @Before
    fun setUp() {
        session = DatabaseManager.initialize(RuntimeEnvironment.getApplication())
    }

    private fun ids(radios: List<Radio>) = radios.map { it.id }

    @Test
    fun radioQueries() {
        // Hidden radio 3 is left out.
        assertEquals(listOf(1L, 2L, 4L), ids(Radio.getAll(session)))
        assertEquals(listOf(1L, 2L), ids(Radio.getTopForCountry(session, 1, -1)))
        assertEquals(listOf(1L, 2L), ids(Radio.getAllForState(session, 2, -1)))
        // Radio list 1 has its own order, 2 before 1.
        assertEquals(listOf(2L, 1L), ids(Radio.getAllForRadioList(session, 1, -1)))
        assertEquals(2L, Radio.countForRadioList(session, 1))
        // Results follow the order of the requested ids, and the unknown 99 is dropped.
        assertEquals(listOf(4L, 1L), ids(Radio.getAllForIdsSorted(session, listOf(4L, 1L, 99L))))
        // Related radios leave out radio 1 itself.
        assertEquals(listOf(2L), ids(Radio.getRelated(session, 1, 1, 10)))
        assertEquals(2L, Radio.getBySlug(session, "radio-novi-sad")!!.id)
        val serbia = Country.getByCountryCode(session, "rs")!!
        // The doubled space in the query still matches "Novi Sad".
        assertEquals(2L, Radio.searchRadio(session, "novi  sad", serbia)!!.id)
        // Szeged's radio is in Hungary, so a search limited to Serbia finds nothing.
        assertNull(Radio.searchRadio(session, "szeged", serbia))

        val radio = Radio.get(session, 2)!!
        assertEquals("https://static.example/tvos_radios/2.png", radio.imageURL)
        assertTrue(radio.isStatusUnavailable)
        assertEquals("Radio:2", radio.mediaID)
        // The subtitle depends on the location: from Novi Sad it shows city and frequency, from a
        // point near Belgrade only "Belgrade".
        assertEquals("Novi Sad - 100.1", radio.getSubTitle(noviSad))
        assertEquals("Belgrade", radio.getSubTitle(UserLocation(44.8, 20.5)))
    }

    @Test
    fun streamsAreTriedByRankWithTheirParameters() {
        val urls = Radio.get(session, 1)!!.urls

        // Streams come in rank order, so stream 2 (rank 1) is tried before stream 1.
        assertEquals(listOf(2L, 1L), urls.map { it.streamId })
        // The first stream's URL is its stored parameters appended as a query string.
        assertEquals("?listener=app&aw_0_1st.skey=7", urls[0].popNextUnresolvedOrNull()!!.singleURL)
        assertEquals("", urls[1].popNextUnresolvedOrNull()!!.singleURL)
        // Stream 1 resolves to an empty URL and is then marked as failed.
        assertTrue(urls[1].didFail())
        assertEquals(1L, Stream.get(session, 2)!!.rank)
    }

    @Test
    fun nearestStationsAreSortedByDistanceOnceEach() {
        val closest = Radio.getClosest(session, noviSad, 10)

        // Sorted by distance from Novi Sad, with each radio listed once.
        assertEquals(listOf(2L, 1L, 4L), ids(closest))
        assertEquals(listOf("Novi Sad - 100.1", "Belgrade - 95.3", "Szeged"), closest.map { it.getSubTitle(null) })
        // The limit keeps only the nearest radio.
        assertEquals(listOf(2L), ids(Radio.getClosest(session, noviSad, 1)))
    }

    @Test
    fun topForNearestStateFallsBackToTheCountry() {
        // The nearest state to Novi Sad is Vojvodina, which has only radio 2.
        assertEquals(listOf(2L), ids(Radio.getTopForNearestState(session, 1, noviSad, 10)))
        // From Szeged and with no location at all, the result is the country's top list.
        assertEquals(listOf(1L, 2L), ids(Radio.getTopForNearestState(session, 1, szeged, 10)))
        assertEquals(listOf(1L, 2L), ids(Radio.getTopForNearestState(session, 1, null, 10)))
    }

    @Test
    fun countriesCitiesAndStates() {
        assertEquals(listOf("Serbia"), Country.getAll(session).map { it.name })
        // Hungary is missing from getAll but is still found as the closest country, and it is
        // disabled.
        assertEquals("Hungary", Country.getClosestCountry(session, szeged)!!.name)
        assertFalse(Country.getById(session, 2)!!.enabled)
        assertEquals("Novi Sad, Vojvodina", City.getClosest(session, noviSad).fullName)
        assertEquals("Szeged", City.getClosest(session, szeged).fullName)

        // States are sorted by name.
        assertEquals(listOf("Belgrade", "Sumadija", "Vojvodina"), State.getAllForCountry(session, 1).map { it.name })
        // Sumadija has no radios, so the "with radios" queries leave it out.
        assertEquals(listOf("Belgrade", "Vojvodina"), State.getAllWithRadios(session).map { it.name })
        assertEquals(listOf("Belgrade", "Vojvodina"), State.getAllWithRadiosForCountry(session, 1).map { it.name })
        assertEquals(1L, State.get(session, 2).country)
    }

    @Test
    fun radioListsAndSettings() {
        assertEquals(listOf("Top", "Archive"), RadioList.getAll(session).map { it.name })
        // "Archive" has no radios.
        assertEquals(listOf("Top"), RadioList.getAllWithRadios(session).map { it.name })

        Setting.setSetting(session, Setting.SETTING_CURRENT_LOCALE, "sr")
        Setting.setSetting(session, Setting.SETTING_CURRENT_LOCALE, "en")
        // A second write under the same key replaces the first.
        assertEquals("en", Setting.getStringSetting(session, Setting.SETTING_CURRENT_LOCALE))
        // "en" is not a number, so the given default 7 comes back.
        assertEquals(7L, Setting.getLongSetting(session, Setting.SETTING_CURRENT_LOCALE, 7L))
        // The bundled catalogue records database version 1047000.
        assertEquals(1047000L, Setting.getLongSetting(session, Setting.SETTING_DATABASE_VERSION, 0L))
    }
}
