/*
 * Feeds raw collar bytes straight into FormatCmd.format, the way BleHelper hands over each
 * notification. The tests then check what ObjectBox stores and the order in which the
 * BleInfoCallback events arrive. Dogs, fixes and the device version are all shared, persistent
 * state, so each test cleans up what it changes.
 */
package com.brasalor.newdogneck

import com.brasalor.newdogneck.bluetooth.BleHelper
import com.brasalor.newdogneck.bluetooth.databridge.FormatCmd
import com.brasalor.newdogneck.entity.Dog
import com.brasalor.newdogneck.entity.DogTrajectory
import com.brasalor.newdogneck.objectbox.ObjectBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat

/** The collar's lines, as BleHelper hands each notification's bytes to FormatCmd.format. */
@RunWith(RobolectricTestRunner::class)
class CollarTest {
    private val heard = ArrayList<String>()

    /**
     * Records each callback as a short string, so a whole sequence of events can be compared in
     * one assertion.
     */
    private fun listen() = BleHelper.addBleInfoCallbacks(object : BleHelper.BleInfoCallback {
        override fun onDogData(dogs: ArrayList<Dog>) { heard.add(dogs.joinToString { "${it.name}:${it.isOnline}" }) }
        override fun onGpsData(dogTrajectory: DogTrajectory) { heard.add("fix ${dogTrajectory.imei}") }
        override fun onTrailDataStart() { heard.add("trail start") }
        override fun onTrailDataEnd() { heard.add("trail end") }
        override fun onPasswordIncorrect() {}
    })

    /**
     * Each chunk is a separate call, so a line can be split across notifications.
     */
    private fun feed(vararg chunks: String) = chunks.forEach { FormatCmd.format(it.toByteArray()) }

    private fun storedDogs() = ObjectBox.boxStore.boxFor(Dog::class.java).all.map { "${it.name},${it.imei}" }.sorted()

    private fun fixes() = ObjectBox.boxStore.boxFor(DogTrajectory::class.java).all

    @Test
    fun chunkedLinesKeepTheDogListAndStoreFixes() {
        listen()
        // The first line breaks inside Rex's IMEI and is still parsed whole. The F02 line adds
        // Bob, so three dogs are stored.
        feed("F01#2|2|Rex,8640000000", "00001|Max,864000000000002\r\nF02#Bo", "b,864000000000003\r\n")
        assertEquals(listOf("Bob,864000000000003", "Max,864000000000002", "Rex,864000000000001"), storedDogs())
        // The first line removes Max. The second names an IMEI that no dog has and changes
        // nothing, and nothing is heard for it.
        feed("F03#864000000000002\r\nF03#864000000000009\r\n")
        assertEquals(listOf("Bob,864000000000003", "Rex,864000000000001"), storedDogs())
        // Each list change is reported with every dog still offline.
        assertEquals(listOf("Rex:false, Max:false", "Rex:false, Max:false, Bob:false", "Rex:false, Bob:false"), heard)

        heard.clear()
        // The fix is split inside a longitude. S and W turn 22.5 and 114.25 into -22.5 and
        // -114.25.
        feed("Trail start\r\nGps#864000000000003,22.5,S,114.", "25,W,10,3,1,20240301120000\r\nTrail end\r\n")
        val fix = fixes().single()
        assertEquals(DogTrajectory("864000000000003", -22.5, -114.25, 10.0, 3, 1,
            SimpleDateFormat("yyyyMMddHHmmss").parse("20240301120000").time, fix.id), fix)
        // The dog list, with Bob now online, is reported before the fix itself.
        assertEquals(listOf("trail start", "Rex:false, Bob:true", "fix 864000000000003", "trail end"), heard)
        val bob = ObjectBox.boxStore.boxFor(Dog::class.java).all.single { it.name == "Bob" }
        assertEquals(listOf(-22.5, -114.25), listOf(bob.lat, bob.lng))
        assertTrue(bob.isOnline)
    }

    @Test
    fun badLinesAreDroppedAndOldTimesReplaced() {
        // Fed before listening, so this dog list is not recorded in heard.
        feed("F01#1|1|Rex,864000000000001\r\n")
        listen()
        // too few fields, no time, an IMEI no dog has
        feed("Gps#864000000000001,22.5,N,114.0,E\r\n", "Gps#864000000000001,22.5,N,114.0,E,10,3\r\n", "Gps#999999999999999,22.5,N,114.0,E,10,3,20240301120000\r\n")
        assertEquals(emptyList<String>(), heard)
        assertEquals(0, fixes().size)

        val before = System.currentTimeMillis()
        // A 2019 time is replaced by the current time, which the assertion brackets between before
        // and now.
        feed("Gps#864000000000001,22.5,N,114.0,E,10,3,20190101120000\r\n")
        val time = fixes().single().time
        assertTrue(time >= before && time <= System.currentTimeMillis())

        feed("Ver#V2.1\r\n")
        assertEquals("V2.1", BleHelper.deviceVer)
        // deviceVer is static, so it is reset for other tests.
        BleHelper.deviceVer = null
    }
}
