/*
 * Pairs a packet id with its JSON body; NONE-level frames decode into it.
 */
package tower.impl

import kotlinx.serialization.Serializable

@Serializable
internal data class JsonPacket(val id : String, val json : String);
