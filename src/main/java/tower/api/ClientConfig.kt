/*
 * Serializable settings record with an enabled flag, a name, a host and a port.
 */
package tower.api

import kotlinx.serialization.Serializable

@Serializable
data class ClientConfig(
    val enabled: Boolean,
    val name: String,
    val host: String,
    val port: Int,
)
