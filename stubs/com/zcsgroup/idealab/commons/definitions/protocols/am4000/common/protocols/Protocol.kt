/*
 * Poll carries no fields, so its reply can only be itself.
 */
package com.zcsgroup.idealab.commons.definitions.protocols.am4000.common.protocols

import com.zcsgroup.idealab.commons.definitions.protocols.ProtocolObj

/** Stand-in for the maker's common protocol commands. */
class Protocol {
    class Poll : ProtocolObj.ProtocolCommand()
}
