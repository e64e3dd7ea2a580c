/*
 * ProtocolCommand carries nothing; SimulatedRobot tells commands apart only by subclass.
 */
package com.zcsgroup.idealab.commons.definitions.protocols

/**
 * Stand-in for the maker's protocol definitions. A robot answers a command with a command of the
 * same kind whose reply fields (…Rep) hold its answer.
 */
class ProtocolObj {
    abstract class ProtocolCommand
}
