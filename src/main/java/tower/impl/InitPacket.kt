/*
 * Serializable system packet that carries a single name string.
 */
package tower.impl

import kotlinx.serialization.Serializable

@Serializable
internal data class InitPacket(val name : String): SystemPacket();
