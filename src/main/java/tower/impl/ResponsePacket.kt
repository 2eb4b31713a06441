/*
 * Serializable system packet implementing Response, adding an integer returnId beside the
 * overridden id and data.
 */
package tower.impl

import kotlinx.serialization.Serializable
import tower.api.Response

@Serializable
data class ResponsePacket(
    override val id: String,
    override val data: String,
    val returnId: Int
) : SystemPacket(), Response
