/*
 * A serializable system packet whose only payload is an integer level value.
 */
package tower.impl

import kotlinx.serialization.Serializable

@Serializable
data class ProtocolLevelReqPacket(
    val level: Int
) : SystemPacket()
