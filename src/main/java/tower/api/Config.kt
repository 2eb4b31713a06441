/*
 * Serializable top-level settings pairing a ClientConfig section with a ServerConfig section.
 */
package tower.api

import kotlinx.serialization.Serializable

@Serializable
data class Config(
    val client: ClientConfig,
    val server: ServerConfig,
)
