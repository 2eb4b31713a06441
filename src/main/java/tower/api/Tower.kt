package tower.api

import io.netty.channel.nio.NioEventLoopGroup
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import tower.impl.startClient
import tower.impl.startServer

/**
 * Starts the server, then the client, each only where the config enables it.
 */
class Tower(config: Config) {
    /**
     * One group runs both server and client, so close() stops both.
     */
    private val group = NioEventLoopGroup()
    /**
     * Copy-on-write lets event-loop threads iterate while onInit adds; a listener added later
     * misses clients that already joined.
     */
    private val listeners = CopyOnWriteArrayList<(String, Connection) -> Unit>()

    /**
     * Runs before the client property's initialiser, so an enabled server is bound first.
     */
    init {
        if (config.server.enabled) startServer(group, config.server, listeners)
    }

    /**
     * Null when the client is disabled.
     */
    val client: Connection? = if (config.client.enabled) startClient(group, config.client, listeners) else null

    /**
     * Gets the name and connection of each client that joins this server.
     */
    fun onInit(callback: (String, Connection) -> Unit) {
        listeners += callback
    }

    fun close() {
        // Blocks until every event loop has terminated.
        group.shutdownGracefully().sync()
    }
}

/**
 * Reads the settings from args[0], or config.json.
 */
fun main(args: Array<String>) {
    Tower(Json.decodeFromString(Config.serializer(), File(args.getOrElse(0) { "config.json" }).readText()))
}
