/*
 * Turns outgoing system packets into bytes in the format set by the channel's encoding level. At
 * NONE it writes a length-prefixed JSON envelope that the decoder reads; at other levels it writes
 * the binary form unchanged.
 */
package tower.impl

import io.netty.buffer.ByteBuf
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.MessageToByteEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

public class NettyFullJsonEncoder : MessageToByteEncoder<SystemPacket>() {
    override fun encode(ctx: ChannelHandlerContext, msg: SystemPacket, out: ByteBuf) {
        try {
            val level = ctx.channel().attr(protocolLevelEncoding).get();
            if (level == ProtocolLevel.NONE) {
            val json = JsonObject(mapOf("id" to JsonPrimitive(SystemPacket.getID(msg)), "json" to JsonPrimitive(SystemPacket.serializeJson(msg)))).toString().toByteArray(Charsets.UTF_8);

            // The prefix counts UTF-8 bytes, not characters, because the decoder reads exactly
            // that many bytes.
            out.writeInt(json.size);
            out.writeBytes(json);
            } else {
                out.writeBytes(SystemPacket.binarySerialize(msg));
            }
            // The level changes only after the write, so this response still goes out in the
            // previous format.
            if (msg is ProtocolLevelResPacket) {
                //Change from NONE to the real select level
                ctx.channel().attr(protocolLevelEncoding).set(ProtocolLevel.values[msg.level])
            }
        } catch (it : Throwable) {
            it.printStackTrace();
            try {
                println(JsonPacket(SystemPacket.getID(msg), SystemPacket.serializeJson(msg)))
            } catch (ex : Throwable) {}
            // Rethrown after logging so Netty still sees the failure.
            throw it;
        }
    }
}
