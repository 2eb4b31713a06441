package tower.impl

import kotlinx.serialization.Serializable

/**
 * Serializable so kotlinx.serialization can encode it; all three fields are required.
 */
@Serializable
data class ResponsePacket(
    val id: String,
    val data: String,
    val returnId: Int
) : SystemPacket()
