package tower.impl

import java.nio.ByteBuffer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * The ids of the packet types; in binary mode a packet's id byte is its index here.
 */
private val ids = listOf("init", "protocol_level_req", "protocol_level_res", "request", "response")

/**
 * Must match the order of ids and serializerOf: RequestPacket is 3, "request" and
 * RequestPacket.serializer().
 */
private fun indexOf(packet: SystemPacket) = when (packet) {
    is InitPacket -> 0
    is ProtocolLevelReqPacket -> 1
    is ProtocolLevelResPacket -> 2
    is RequestPacket -> 3
    is ResponsePacket -> 4
}

/**
 * A when, not a table: the companion is initialised before the subclasses.
 */
private fun serializerOf(index: Int): KSerializer<out SystemPacket>? = when (index) {
    0 -> InitPacket.serializer()
    1 -> ProtocolLevelReqPacket.serializer()
    2 -> ProtocolLevelResPacket.serializer()
    3 -> RequestPacket.serializer()
    4 -> ResponsePacket.serializer()
    else -> null
}

/**
 * Every packet the codec carries. Its JSON is kotlinx.serialization's, keyed by the property names;
 * an unknown id deserializes to null.
 */
sealed class SystemPacket {
    companion object {
        fun getID(packet: SystemPacket): String = ids[indexOf(packet)]

        /**
         * indexOf picks the packet's own serializer, so serializerOf never returns null here.
         */
        @Suppress("UNCHECKED_CAST")
        fun serializeJson(packet: SystemPacket): String =
            Json.encodeToString(serializerOf(indexOf(packet)) as KSerializer<SystemPacket>, packet)

        /**
         * An unknown id gives index -1, so serializerOf returns null.
         */
        fun deserializeJson(id: String, json: String): SystemPacket? =
            serializerOf(ids.indexOf(id))?.let { Json.decodeFromString(it, json) }

        /**
         * The whole binary frame: 4-byte length, the id byte, then the packet's JSON in UTF-8.
         */
        fun binarySerialize(packet: SystemPacket): ByteArray {
            val json = serializeJson(packet).toByteArray(Charsets.UTF_8)
            // A 10-byte JSON gives a 15-byte frame whose length field is 11: the id byte plus the
            // JSON, not the field itself.
            return ByteBuffer.allocate(json.size + 5).putInt(json.size + 1)
                .put(indexOf(packet).toByte()).put(json).array()
        }

        /**
         * An id byte below 0 or past the last index yields null.
         */
        fun binaryDeserialize(id: Byte, bytes: ByteArray): SystemPacket? =
            ids.getOrNull(id.toInt())?.let { deserializeJson(it, bytes.toString(Charsets.UTF_8)) }
    }
}
