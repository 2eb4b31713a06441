package tower.impl

import io.netty.buffer.ByteBuf
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.ByteToMessageDecoder
import kotlinx.serialization.json.Json

/**
 * Decodes frames of a 4-byte big-endian length followed by that many payload bytes: a JSON
 * envelope at level NONE, otherwise an id byte plus data.
 */
internal class NettyFullJsonDecoder : ByteToMessageDecoder() {
    override fun decode(ctx: ChannelHandlerContext, buf: ByteBuf, out: MutableList<Any>) {
        var str : String? = null;
        var packetSize = 0
        try {
        if (!buf.isReadable()) {
            return;
        }

        if (buf.readableBytes() < 4) { //Not even the size is readable
            //Throw back to channel reading, maybe more bytes will arrive later (normally they will)
            return;
        }
        // The mark lets an incomplete frame be rewound so the length is read again once more bytes
        // arrive.
        buf.markReaderIndex();

        val level = ctx.channel().attr(protocolLevelDecoding).get();

        //Read as many bytes as we expect, then check if its the right size. If not, reset reader and return (wait for more bytes)
        packetSize = buf.readInt();
        //A size below zero (or below the id byte in binary mode) can never describe a packet, the stream cannot be resynchronised
        if (packetSize < 0 || (level != ProtocolLevel.NONE && packetSize < 1)) {
            println("Invalid packet size: $packetSize")
            buf.skipBytes(buf.readableBytes());
            ctx.close();
            return;
        }
        // Example: prefix 10 with only 8 bytes behind it rewinds to before the prefix and waits.
        if (packetSize > buf.readableBytes()) { //Too small, didnt get the full packet yet. We give netty some more time to finish
            buf.resetReaderIndex();
            //Return, hopefully more bytes will arrive soon.
            return;
        }

        //No string (which may be broken later), just byte array
        //At this point, we either got the full package or there is an issue. DO NOT RETURN!
        //Read the full packet
        //Convert to a string for kotlinx serialization
        val packet = if (level == ProtocolLevel.NONE) {
            val b = ByteArray(packetSize);
            buf.readBytes(b);
            // The length counts UTF-8 bytes, not characters.
            str = b.toString(Charsets.UTF_8);
            val json = Json.decodeFromString(JsonPacket.serializer(), str);
            SystemPacket.deserializeJson(json.id, json.json);
        } else {
            //First byte must be the ID
            val id = buf.readByte();
            //Rest is the data:
            //packetSize -1 because of the ID being read from it
            val b = ByteArray(packetSize - 1);
            buf.readBytes(b);
            // Example: size 5 means 1 id byte plus 4 data bytes.
            SystemPacket.binaryDeserialize(id, b);
        }
        // A null result emits nothing, but the frame's bytes stay consumed.
        if (packet != null) {
            out.add(packet);
        }
        } catch (ex : Throwable) {
            // str is still null here if decoding failed before the JSON text was built.
            println("Error on decoding packet '$str', size: $packetSize")
            println(ex.stackTraceToString())
        }
    }
}
