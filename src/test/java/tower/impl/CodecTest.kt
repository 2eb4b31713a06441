package tower.impl

import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import io.netty.channel.embedded.EmbeddedChannel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CodecTest {
    private fun channel(level: ProtocolLevel) =
        EmbeddedChannel(NettyFullJsonDecoder(), NettyFullJsonEncoder()).apply {
            attr(protocolLevelEncoding).set(level)
            attr(protocolLevelDecoding).set(level)
        }

    @Test
    fun everyPacketRoundTripsAtEveryLevel() {
        val packets = listOf(InitPacket("first"), ProtocolLevelReqPacket(1), ProtocolLevelResPacket(0),
            RequestPacket("upper", "abc", 1), ResponsePacket("upper", "ABC", 1))
        for (level in ProtocolLevel.values) for (packet in packets) {
            val channel = channel(level)
            channel.writeOutbound(packet)
            channel.writeInbound(channel.readOutbound<ByteBuf>())
            assertEquals(packet, channel.readInbound<SystemPacket>(), "$packet at $level")
        }
    }

    @Test
    fun badFramesAreDropped() {
        val unknownId = channel(ProtocolLevel.FIRST)
        unknownId.writeInbound(Unpooled.buffer().writeInt(3).writeByte(99).writeBytes("{}".toByteArray()))
        assertNull(unknownId.readInbound<SystemPacket>())
        assertTrue(unknownId.isOpen)

        val negative = channel(ProtocolLevel.NONE)
        negative.writeInbound(Unpooled.buffer().writeInt(-1))
        assertFalse(negative.isOpen)
    }

    @Test
    fun writingLevelResponseSwitchesEncoding() {
        val channel = channel(ProtocolLevel.NONE)
        channel.writeOutbound(ProtocolLevelResPacket(ProtocolLevel.FIRST.ordinal))
        assertEquals(ProtocolLevel.FIRST, channel.attr(protocolLevelEncoding).get())
    }
}
