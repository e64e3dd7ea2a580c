/*
 * Decodes raw battery message payloads received over BLE into typed values. Each subclass fixes a
 * one-byte message code and an expected payload length. It captures the payload bytes in a decode
 * lambda that runs only when decode() is called. Payloads are read as big-endian 16-bit numbers,
 * zero-extended 24-bit numbers, two-digit ASCII dates or NUL-padded UTF-8 text.
 */
package it.valsavik.ambrogiolibrarytest.batteryble

import java.nio.ByteBuffer

/**
 * len records the expected payload size, but no decode lambda here consults it; each lambda reads
 * whatever bytes its message was built with.
 */
sealed class BleBatteryMessages<T>(val code:UByte, val len:Int, val decode:(() -> T)){

    class VoltageMessage(bytes:ByteArray): BleBatteryMessages<UInt>(0x56u, 2,
        {
            /**
             * The signed short is reinterpreted as unsigned, so bytes FF FE give 65534 rather than
             * -2. Fewer than two bytes make getShort throw BufferUnderflowException.
             */
            ByteBuffer.wrap(bytes).short.toUShort().toUInt()
        }
    )

    class TemperatureMessage(bytes:ByteArray): BleBatteryMessages<Short>(0x54u,2,
        {
            // Signed and big-endian, so bytes FF 38 read as -200.
            ByteBuffer.wrap(bytes).short
        }
    )
    class CurrentMessage(bytes:ByteArray): BleBatteryMessages<Short>(0x43u, 2,
        {
            ByteBuffer.wrap(bytes).short
        }
    )
    class CellTypeMessage(bytes:ByteArray): BleBatteryMessages<String>(0x45u, 1,
        {
            // Only the first byte is used, and it is matched as an ASCII character, not as a
            // number.
            val type = ByteBuffer.wrap(bytes).get().toChar()

            when(type){
                '1'->  "PF"
                '2'->  "GA"
                '3'->  "VTC5"
                else->  "unknown"

            }
        }
    )
class BatteryCfgMessage(bytes:ByteArray): BleBatteryMessages<String>(0x53u, 6,
    {   val str = String(bytes, Charsets.UTF_8)
        // strip leading and trailing NUL characters
        var want_i = 0
        var i:Int = 0
        var i_end = str.length - 1
        var i_ended = 0
        while(i <= i_end){
            want_i = if(i_ended==0 ) i else i_end
            if(str[want_i] == '\u0000'){
                if(i_ended == 0) (i ++)  else  i_end --
            }else if (i_ended == 0){
                i_ended = 1
            }else{
                break
            }
        }
        str.subSequence(i, i_end+1).toString()
    }
)


    class RechargeTimesMessage(bytes:ByteArray): BleBatteryMessages<Short>(0x47u, 2,
        {
            ByteBuffer.wrap(bytes).short
        }
    )

    class ManufactureDateMessage(bytes:ByteArray): BleBatteryMessages<IntArray>(0x48u, 6,
        {
            println("Manuf-> " + bytes.joinToString { b->
                "%d - %02X - %02X ".format(b,b,b.toChar().code - '0'.code)
            })
            val start:Byte = '0'.code.toByte()
            val end:Byte = '9'.code.toByte()
            // A payload is valid only if every byte is an ASCII digit and not all of them are '0'.
            // An empty or all-'0' payload falls through to the zero result.
            val isDate = bytes.all{
                it in start..end
            } && bytes.any{
                it != start
            }

            if(isDate) {
                // Pairs of digits form the day, the month and a two-digit year, so "150321" gives
                // 15, 3, 21.
                val day = 10*(bytes[0] - start) + (bytes[1] - start)
                val month = 10*(bytes[2] - start) + (bytes[3] - start)
                val year = 10*(bytes[4] - start) + (bytes[5] - start)

                println(
                    "DATE: %d - %d - %d --- %02X - %02X - %02X".format(
                        day,
                        month,
                        year,
                        day,
                        month,
                        year
                    )
                )
                intArrayOf(day,month,year)
            }
            else{
                println("INVALID DATE")
                // An invalid payload is returned as 0, 0, 0 rather than throwing, so callers must
                // read an all-zero array as no date.
                intArrayOf(0, 0, 0)
            }
        }
    )

    class FirstChargeDateMessage(bytes:ByteArray): BleBatteryMessages<IntArray>(0x4Au, 6,
        {
            println(bytes.joinToString { b->
                "First Charge -> %02X ".format(b)
            })
            val start:Byte = '0'.code.toByte()
            val end:Byte = '9'.code.toByte()
            // Uses the same validation and digit pairing as ManufactureDateMessage; only the
            // logging differs.
            val isDate = bytes.all{
                it in start..end
            } && bytes.any{
                it != start
            }

            if(isDate) {
                val day = 10*(bytes[0] - start) + (bytes[1] - start)
                val month = 10*(bytes[2] - start) + (bytes[3] - start)
                val year = 10*(bytes[4] - start) + (bytes[5] - start)

                println(
                    "DATE: %02X - %02X - %02X".format(
                        day,
                        month,
                        year
                    )
                )
                intArrayOf(day,month,year)
            }
            else{
                println("INVALID DATE")
                intArrayOf(0, 0, 0)
            }
        }
    )

    class LastChargeDateMessage(bytes:ByteArray): BleBatteryMessages<Int>(0x73u, 3,
        {
            // A zero byte is prepended so the three payload bytes become the low 24 bits of a
            // big-endian int, which is never negative. Bytes 01 02 03 give 66051.
            ByteBuffer.wrap(byteArrayOf(0x00, *bytes)).int
        }
    )

    class MaxTimeBetweenChargeMessage(bytes:ByteArray): BleBatteryMessages<Int>(0x76u, 3,
        {
            // Same zero-extended 24-bit read as LastChargeDateMessage.
            ByteBuffer.wrap(byteArrayOf(0x00, *bytes)).int
        }
    )

    class SerialNumberChangeMessage(bytes:ByteArray): BleBatteryMessages<Int>(0x7Au, 3,
        {
            ByteBuffer.wrap(byteArrayOf(0x00, *bytes)).int
        }
    )

    class SerialNumberMessage(bytes:ByteArray): BleBatteryMessages<String>(0x7Du, 16,
        {
            val str = String(bytes, Charsets.UTF_8)
            // strip leading and trailing NUL characters
            var want_i = 0
            var i:Int = 0
            var i_end = str.length - 1
            var i_ended = 0
            // Same front-then-back NUL trimming as BatteryCfgMessage, applied to the 16-byte
            // serial.
            while(i <= i_end){
                want_i = if(i_ended == 0 )i else i_end
                if(str[want_i] == '\u0000'){
                    if(i_ended==0) ( i++ ) else  i_end --
                }
                else if (i_ended == 0){
                    i_ended = 1
                } else{
                    break
                }
            }
            str.subSequence(i, i_end+1).toString()
        }
    )
}
