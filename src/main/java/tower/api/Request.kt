package tower.api

/**
 * A request from the other side: the id its handler is registered under, and its data.
 */
interface Request {
    /**
     * The response to this request carries the same id back.
     */
    val id: String
    val data: String
}
