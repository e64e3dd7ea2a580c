/*
 * Unknown codes give null; serial defaults to empty.
 */
package it.valsavik.ambrogiolibrary.robots

/** Stand-in for the maker's motor catalogue: the motor types a robot's wheels can be set to. */
class MotorRepository {
    /** Code and name of each wheel motor type. */
    val wheel_motortypes = listOf(1 to "Standard 24V", 2 to "High torque 24V", 3 to "Long life 28V")

    fun getMotorByCode(code: Short) =
        wheel_motortypes.firstOrNull { it.first == code.toInt() }?.let { MotorType(it.second, code) }
}

class MotorType(val name: String, val motorCode: Short, var serial: String = "")
