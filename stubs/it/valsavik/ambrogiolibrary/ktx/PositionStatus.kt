/*
 * Constants only; ordinals run 0 to 4 in this order.
 */
package it.valsavik.ambrogiolibrary.ktx

/** Stand-in for the maker's robot position status. */
enum class PositionStatus {
    UNKNOWN,
    POSITION_SETTLED,
    MAP_NOT_INITIALIZES,
    POSITION_NOT_SETTLED,
    NOT_SUPPORTED
}
