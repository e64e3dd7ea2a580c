/*
 * Tests how each BLE battery message decodes its raw bytes: 16-bit numbers (signed or unsigned),
 * 24-bit counts, a one-character cell type, NUL-trimmed texts and ddmmyy dates. Each case wraps a
 * byte array in a message and compares decode() with the expected value.
 */
package it.valsavik.ambrogiolibrarytest

import it.valsavik.ambrogiolibrarytest.batteryble.BleBatteryMessages.BatteryCfgMessage
import it.valsavik.ambrogiolibrarytest.batteryble.BleBatteryMessages.CellTypeMessage
import it.valsavik.ambrogiolibrarytest.batteryble.BleBatteryMessages.CurrentMessage
import it.valsavik.ambrogiolibrarytest.batteryble.BleBatteryMessages.FirstChargeDateMessage
import it.valsavik.ambrogiolibrarytest.batteryble.BleBatteryMessages.LastChargeDateMessage
import it.valsavik.ambrogiolibrarytest.batteryble.BleBatteryMessages.ManufactureDateMessage
import it.valsavik.ambrogiolibrarytest.batteryble.BleBatteryMessages.MaxTimeBetweenChargeMessage
import it.valsavik.ambrogiolibrarytest.batteryble.BleBatteryMessages.SerialNumberChangeMessage
import it.valsavik.ambrogiolibrarytest.batteryble.BleBatteryMessages.SerialNumberMessage
import it.valsavik.ambrogiolibrarytest.batteryble.BleBatteryMessages.TemperatureMessage
import it.valsavik.ambrogiolibrarytest.batteryble.BleBatteryMessages.VoltageMessage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class BleBatteryMessagesTest {

    /**
     * Takes Ints so that bytes such as 0xA0 can be written as they read. toByte keeps the low
     * eight bits, so 0xFF becomes -1.
     */
    private fun bytes(vararg values: Int) = values.map { it.toByte() }.toByteArray()

    @Test
    fun numbersAreReadBigEndian() {
        // 0x6270 is 25200 and 0xA028 is 41000, which is above Short's 32767, so voltage must
        // decode unsigned.
        assertEquals(25200u, VoltageMessage(bytes(0x62, 0x70)).decode())
        assertEquals(41000u, VoltageMessage(bytes(0xA0, 0x28)).decode())
        // Two's complement: 0xFFFB is -5 and 0xFED4 is -300.
        assertEquals((-5).toShort(), TemperatureMessage(bytes(0xFF, 0xFB)).decode())
        assertEquals((-300).toShort(), CurrentMessage(bytes(0xFE, 0xD4)).decode())
        // Three bytes, high byte first: 1, 2, 3 give 65536 + 512 + 3 = 66051, and three 0xFF bytes
        // give 16777215, not a negative number.
        for (message in listOf(::LastChargeDateMessage, ::MaxTimeBetweenChargeMessage, ::SerialNumberChangeMessage)) {
            assertEquals(66051, message(bytes(1, 2, 3)).decode())
            assertEquals(0xFFFFFF, message(bytes(0xFF, 0xFF, 0xFF)).decode())
        }
    }

    @Test
    fun cellTypeIsAnAsciiDigit() {
        // Only '1' to '3' name a cell; the digit '4' and a control byte both give "unknown".
        assertEquals(listOf("PF", "GA", "VTC5", "unknown", "unknown"),
            listOf('1', '2', '3', '4', '\u0001').map { CellTypeMessage(bytes(it.code)).decode() })
    }

    @Test
    fun textsLoseLeadingAndTrailingNuls() {
        for (message in listOf(::BatteryCfgMessage, ::SerialNumberMessage)) {
            // A NUL between letters stays, and six NULs give an empty string.
            assertEquals("A\u0000B", message("\u0000\u0000A\u0000B\u0000".toByteArray()).decode())
            assertEquals("SN", message("SN".toByteArray()).decode())
            assertEquals("", message(ByteArray(6)).decode())
        }
    }

    @Test
    fun datesAreDdMmYyDigits() {
        for (message in listOf(::ManufactureDateMessage, ::FirstChargeDateMessage)) {
            // Two digits each for day, month and year, so "250319" gives 25, 3, 19; a non-digit
            // anywhere gives 0, 0, 0.
            assertArrayEquals(intArrayOf(25, 3, 19), message("250319".toByteArray()).decode())
            assertArrayEquals(intArrayOf(0, 0, 0), message("25-319".toByteArray()).decode())
            assertArrayEquals(intArrayOf(0, 0, 0), message("000000".toByteArray()).decode())
        }
    }
}
