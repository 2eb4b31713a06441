package tower.api

/**
 * The answer to a request: the request's id, and the data its handler answered with.
 */
interface Response {
    val id: String
    /**
     * The handler's answer as text from toString, so an Int answer 4 arrives as "4".
     */
    val data: String
}
