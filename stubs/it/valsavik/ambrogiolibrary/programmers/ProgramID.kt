/*
 * Only 40 to 43 count as 4.0.
 */
package it.valsavik.ambrogiolibrary.programmers

/** Stand-in for the maker's robot program ids: the ids of the 4.0 family and a lookup. */
object ProgramID {
    val ROBOT_4_0_ids = byteArrayOf(40, 41, 42, 43)

    fun contain(ids: ByteArray, id: Byte) = id in ids
}
