/*
 * Turns the raw Bluetooth byte stream from the collar hub into text lines and acts on each line.
 * format buffers bytes until a carriage return, then hands the decoded line to formatData.
 * formatData dispatches on the text before '#': it updates the shared in-memory dog list, persists
 * changes through ObjectBox and reports them to onFormatData. Every GPS fix for a known dog
 * restarts a five-minute timer, and if no fix arrives in time the timer marks all dogs offline.
 * The timer and format lock on the same class object, so they never change the dog list at the
 * same time.
 */
package com.brasalor.newdogneck.bluetooth.databridge

import com.brasalor.newdogneck.bluetooth.BleHelper
import com.brasalor.newdogneck.entity.Dog
import com.brasalor.newdogneck.entity.DogTrajectory
import com.brasalor.newdogneck.expansion.myLog
import com.brasalor.newdogneck.expansion.toTimeMillis
import com.brasalor.newdogneck.objectbox.ObjectBox
import java.util.Timer
import java.util.TimerTask
import java.util.TimeZone
import kotlin.math.abs

object FormatCmd {

    private var isR = false
    private var isN = false
    /**
     * Holds the bytes of the line still being received; a partial line stays here until a later
     * format call supplies its carriage return.
     */
    private var datas = ArrayList<Byte>()
    private var dogs = ArrayList<Dog>()
    private var timer: Timer? = null
    /**
     * Offset in milliseconds of the default time zone, read once when the object is created; for
     * example, UTC+8 gives 28,800,000.
     */
    private var timeZone = 0

    init {
        timeZone =
            TimeZone.getDefault().getOffset(System.currentTimeMillis())
    }

    var onFormatData: OnFormatData? = null

    private var isTrailStart = false

    /**
     * onData, onDogData and onGpsData have empty default bodies, so a listener must implement only
     * the password and trail callbacks.
     */
    interface OnFormatData {
        fun onData(data: String) {}
        fun onDogData(dogs: ArrayList<Dog>) {}
        fun onGpsData(dogTrajectory: DogTrajectory) {}
        fun onCorrectPassword()
        fun onIncorrectPassword()
        fun onTrailDataStart()
        fun onTrailDataEnd()
    }

    /**
     * Cancelling before rescheduling keeps a single pending timer; the 300000 ms delay is five
     * minutes after the latest fix.
     */
    private fun setOffline() {
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            // Holds the same lock as format, so a collar line can't change the dogs meanwhile.
            override fun run() = synchronized<Unit>(FormatCmd::class.java) {
                myLog("offline")
                for (dog in dogs) {
                    dog.isOnline = false
                    dog.map.clear()
                }
                onFormatData?.onDogData(dogs)
            }
        }, 300000)
    }

    fun format(byteArray: ByteArray) {
        synchronized(FormatCmd::class.java) {
            for (i in byteArray.indices) {
                if (byteArray[i] == 13.toByte()) isR = true
                if (byteArray[i] == 0x0A.toByte()) isN = true
                datas.add(byteArray[i])
                // A line ends at a carriage return (13); the decoded text is trimmed, so a leading
                // or trailing line feed does not reach formatData.
                if (isR) {
                    if (datas[0] == '\n'.toByte()) {
                        datas.remove(0.toByte())
                    }
                    val s = datas.toByteArray().toString(charset = Charsets.UTF_8)
                    onFormatData?.onData(s.trim())
                    formatData(s.trim())
                    clean()
                    // Bytes after the carriage return are handled by a recursive call; the lock is
                    // re-entrant, so it does not block itself.
                    if (i != byteArray.size - 1)
                        return format(byteArray.copyOfRange(i + 1, byteArray.size))
                }
            }
        }
    }

    /**
     * Replaces the list with the dogs delivered to the callback, then marks every dog in the list
     * offline and reports the list to the listener.
     */
    fun getOldData() {
        ObjectBox.getEntity(Dog::class.java) {
            dogs.clear()
            dogs.addAll(it)
        }
        for (dog in dogs) {
            dog.isOnline = false
        }
        onFormatData?.onDogData(dogs)
    }

    fun formatData(data: String) {
        myLog("ble data = $data")
        val datas = ArrayList<String>()
        val index = data.indexOf("#")
        // These marker checks are case-insensitive and run before the '#' test, so they fire even
        // on lines with no command prefix.
        if (data.contains("Pass#0", true)) {
            onFormatData?.onCorrectPassword()
        }
        if (data.contains("Pass#1", true)) {
            onFormatData?.onIncorrectPassword()
        }
        if (data.contains("Trail start", true)) {
            isTrailStart = true
            onFormatData?.onTrailDataStart()
        }
        if (data.contains("Trail end", true)) {
            isTrailStart = false
            onFormatData?.onTrailDataEnd()
        }
        if (index == -1) {
            return
        }
        // The command is the text before the first '#', for example "F03" in "F03#<imei>".
        val command = data.substring(0, index)
        datas.add(command)
        when (command) {
            KeyCmd.GPS -> {
                // The IMEI is taken as the 15 characters that follow '#'.
                val s = data.substring(
                    index + 1,
                    index + 16
                )
                //IMEI
                datas.add(s)
                val split = data.split(",")
                // Fields are comma-separated: latitude, N/S, longitude, E/W, height, speed, then
                // either time (eight fields) or e and time (nine fields).
                if (split.size < 8) {
                    return
                }
                var latitude = split[1]
                val lastKeyS = split[2]
                var longitude = split[3]
                val lastKeyE = split[4]
                val height = split[5]
                val speed = split[6]

                val e = if (split.size == 9) split[7] else "00"
                // With more than nine fields, time still comes from field 8 but e falls back to
                // "00".
                var time = (if (split.size >= 9) {
                    split[8]
                } else {
                    split[7]
                }).toTimeMillis("yyyyMMddHHmmss")

                val systemTime = System.currentTimeMillis()
                // Times before the start of 2020 are treated as unset and replaced by the phone's
                // clock.
                if (time < "2020".toTimeMillis("yyyy")) {
                    time = systemTime
                } else {
                    if (BleHelper.deviceVer != null) {
                        time += timeZone
                    } else if (abs(timeZone - (systemTime - time)) < 5 * 60 * 1000) {
                        time += timeZone
                    }
                }

                // Southern latitudes and western longitudes become negative numbers.
                if (lastKeyS.equals("S", true)) {
                    latitude = (-latitude.toDouble()).toString()
                }
                if (lastKeyE.equals("W", true)) {
                    longitude = (-longitude.toDouble()).toString()
                }

                datas.add(latitude)
                datas.add(lastKeyS)
                datas.add(longitude)
                datas.add(lastKeyE)
                datas.add(height)
                datas.add(speed)
                datas.add(e)
                datas.add(time.toString())

                val dogTrajectory = datas2DogTrajectory(datas)
                // singleOrNull yields null when no dog, or more than one dog, has this IMEI, and
                // then the fix is neither stored nor reported.
                val dog = dogs.singleOrNull { it.imei == dogTrajectory.imei }
                if (dog != null) {
                    dog.lat = dogTrajectory.lat
                    dog.lng = dogTrajectory.lng
                    dog.power = dogTrajectory.power
                    dog.status = dogTrajectory.status
                    dog.time = dogTrajectory.time
                    dog.isOnline = true

                    ObjectBox.putEntity(DogTrajectory::class.java, dogTrajectory)
                    // Each accepted fix restarts the offline countdown for all dogs.
                    setOffline()
                    onFormatData?.onDogData(dogs)
                    onFormatData?.onGpsData(dogTrajectory)
                    ObjectBox.putEntitys(Dog::class.java, dogs)
                }
            }
            KeyCmd.F01 -> {
                // The single character after '#' is kept at list position 1; each '|' segment
                // after the first piece is an "alias,imei" pair.
                val index2 = data.substring(
                    index + 1,
                    index + 2
                )
                datas.add(index2)
                val split = data.split("|")
                if (split.size >= 2) {
                    for (i in 1 until split.size) {
                        datas.add(split[i])
                    }
                }
                // F01 carries the whole list, so the stored dogs are cleared and rewritten from
                // it.
                ObjectBox.removeAllEntity(Dog::class.java)
                dogs.clear()
                dogs.addAll(datas2Dogs(datas))
                ObjectBox.putEntitys(Dog::class.java, dogs)

                onFormatData?.onDogData(dogs)
            }
            KeyCmd.F02 -> {
                // The text after '#' is read as "alias,imei"; the store is cleared and rewritten
                // with the enlarged list.
                val split = data.split("#")
                if (split.size >= 2) {
                    val s = split[1].split(",")
                    val imei = s[1]
                    val alias = s[0]
                    dogs.add(Dog(alias, imei))
                    ObjectBox.removeAllEntity(Dog::class.java)
                    ObjectBox.putEntitys(Dog::class.java, dogs)
                    onFormatData?.onDogData(dogs)
                }
            }
            KeyCmd.F03 -> {
                // Removes the dog whose IMEI follows '#'; nothing happens if no single dog
                // matches.
                val split = data.split("#")
                if (split.size >= 2) {
                    val imei = split[1]
                    val dog = dogs.singleOrNull { it.imei == imei }
                    if (dog != null) {
                        dogs.remove(dog)
                        ObjectBox.removeEntity(Dog::class.java, dog)
                        onFormatData?.onDogData(dogs)
                    }
                }
            }
            KeyCmd.VER -> {
                // Storing the version makes later GPS times always receive the zone offset.
                val substring = data.substring(index + 1, data.length)
                BleHelper.deviceVer = substring
            }
        }
    }

    private fun clean() {
        datas.clear()
        isR = false
        isN = false
    }

    private fun datas2Dogs(datas: ArrayList<String>): ArrayList<Dog> {
        val result = ArrayList<Dog>()

        if (datas[0] == KeyCmd.F01) {
            val size = datas.size
            if (size >= 3) {
                // Reading starts at position 3, so the command, the character after '#' and the
                // first '|' segment never become dogs.
                for (i in 3 until size) {
                    val s = datas[i].split(",")
                    val imei = s[1]
                    val alias = s[0]
                    result.add(Dog(alias, imei))
                }
            }
        }
        return result
    }

    /**
     * Reads the list built for a GPS line by position: 1 IMEI, 2 latitude, 4 longitude, 6 height,
     * 7 the speed field, 8 e, 9 time.
     */
    private fun datas2DogTrajectory(datas: ArrayList<String>): DogTrajectory {
        val imei = datas[1]
        val latitude = datas[2].toDouble()
        val longitude = datas[4].toDouble()
        val height = datas[6].toDouble()
        // Because of those positions, power gets the speed field and status gets e; both must
        // parse as integers.
        val power = datas[7].toInt()
        val status = datas[8].toInt()
        val time = datas[9].toLong()
        return DogTrajectory(
            imei,
            latitude,
            longitude,
            height,
            power,
            status,
            time
        )
    }
}
