/*
 * Server settings: whether it starts, and the port it binds.
 */
package tower.api

import kotlinx.serialization.Serializable

@Serializable
data class ServerConfig(
    val enabled: Boolean,
    val port: Int,
)
