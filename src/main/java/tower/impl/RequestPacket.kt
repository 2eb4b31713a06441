/*
 * A serializable system packet that satisfies Request through its id and data strings and also
 * carries an integer returnId.
 */
package tower.impl

import kotlinx.serialization.Serializable
import tower.api.Request

@Serializable
data class RequestPacket(
    override val id: String,
    override val data: String,
    val returnId: Int
) : SystemPacket(), Request
