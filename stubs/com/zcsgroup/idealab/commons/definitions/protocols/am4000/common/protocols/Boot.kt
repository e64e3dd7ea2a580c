/*
 * Both commands carry no fields, so a reply cannot differ from its request.
 */
package com.zcsgroup.idealab.commons.definitions.protocols.am4000.common.protocols

import com.zcsgroup.idealab.commons.definitions.protocols.ProtocolObj

/** Stand-in for the maker's boot commands: restart the board, then run its program. */
class Boot {
    class Reset : ProtocolObj.ProtocolCommand()
    class Run : ProtocolObj.ProtocolCommand()
}
