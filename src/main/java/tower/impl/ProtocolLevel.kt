/*
 * Wire format levels; the values array is cached so an ordinal can index it.
 */
package tower.impl

internal enum class ProtocolLevel {
    NONE,
    FIRST;

    companion object {
        internal val values = ProtocolLevel.values();
    }
}
