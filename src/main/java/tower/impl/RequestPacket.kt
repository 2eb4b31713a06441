package tower.impl

import kotlinx.serialization.Serializable

/**
 * No field has a default, so all three must be present to decode.
 */
@Serializable
data class RequestPacket(
    val id: String,
    val data: String,
    val returnId: Int
) : SystemPacket()
