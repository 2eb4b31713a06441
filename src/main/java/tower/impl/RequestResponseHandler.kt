/*
 * Casts each value to Response for the callback; other types throw ClassCastException.
 */
package tower.impl

import tower.api.Response

internal class RequestResponseHandler(
        private val callback: (Response) -> Unit
) : (Any) -> Unit {
    override fun invoke(it: Any) = callback(it as Response)
}
