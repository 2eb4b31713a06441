/*
 * Calls the callback on each Request and hands its return value to resend.
 */
package tower.impl

import tower.api.Request

internal class RegisterHandler(
        private val callback: (Request) -> Any
) : (Request, (Any?) -> Unit) -> Unit {
    override fun invoke(packet: Request, resend: (Any?) -> Unit) = resend(callback(packet))
}
