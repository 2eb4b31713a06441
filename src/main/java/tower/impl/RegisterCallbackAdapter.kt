/*
 * Casts each packet to Request and forwards it with resend; a non-Request packet throws
 * ClassCastException.
 */
package tower.impl

import tower.api.Request

internal class RegisterCallbackAdapter(
        private val callback: (Request, (Any?) -> Unit) -> Unit
) : (Any, (Any?) -> Unit) -> Unit {
    override fun invoke(packet: Any, resend: (Any?) -> Unit) = callback(packet as Request, resend)
}
