/*
 * A serializable system packet holding one integer level, the same shape as
 * ProtocolLevelReqPacket.
 */
package tower.impl

import kotlinx.serialization.Serializable

@Serializable
data class ProtocolLevelResPacket(
    val level: Int
) : SystemPacket()
