/*
 * Runs a server and a client in one process and checks that each side answers the other's
 * requests.
 */
package tower.api

import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.concurrent.thread
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TowerTest {
    @Test
    fun clientAndServerAnswerEachOthersRequests() {
        // Borrows a free port by binding port 0 and closing it again.
        val port = ServerSocket(0).use { it.localPort }
        val server = Tower(Config(ClientConfig(false, "", "", 0), ServerConfig(true, port)))
        val toClient = CompletableFuture<Connection>()
        server.onInit { _, connection ->
            connection.register("upper") { it.data.uppercase() }
            // Answers from another thread, so the response goes out later through resend.
            connection.registerCallback("reverse") { request, resend -> thread { resend(request.data.reversed()) } }
            toClient.complete(connection)
        }
        val tower = Tower(Config(ClientConfig(true, "test", "localhost", port), ServerConfig(false, 0)))
        val client = tower.client!!
        val responses = LinkedBlockingQueue<Response>()
        client.register("length") { it.data.length }
        client.request("upper", "abc") { responses.add(it) }
        client.request("reverse", "abc") { responses.add(it) }
        // Waits for the client's init packet before the server can ask it anything.
        toClient.get(5, SECONDS).request("length", "abcd") { responses.add(it) }
        // Responses can come in any order, so they are compared keyed by id.
        val answers = List(3) { responses.poll(5, SECONDS) }.associate { it.id to it.data }
        assertEquals(mapOf("upper" to "ABC", "reverse" to "cba", "length" to "4"), answers)
        tower.close()
        server.close()
    }
}
