package tower.api

/**
 * A client's link to the server, on either side.
 */
interface Connection {
    /**
     * Answers each request with this id with what the callback returns.
     */
    fun register(id: String, callback: (Request) -> Any)

    /**
     * The callback answers each request with this id when it is ready, through the resend function.
     */
    fun registerCallback(id: String, callback: (Request, (Any?) -> Unit) -> Unit)

    /**
     * Sends a request; the callback gets the other side's response.
     */
    fun request(id: String, data: String, callback: (Response) -> Unit)
}
