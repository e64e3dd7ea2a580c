package it.valsavik.ambrogiolibrarytest.amico

/**
 * An Amico tag: its Bluetooth address, the number in its advertised name ("Amico7" gives 7), its
 * icon, and what was last seen of it; date is in robot seconds, when known.
 */
class Tag(
    val btAddress: String,
    val description: String,
    var batteryLevel: Int,
    val icon: Int,
    val name: Int,
    var rssi: Int,
    val date: Long?
)
