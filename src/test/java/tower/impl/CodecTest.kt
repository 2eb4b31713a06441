/*
 * Checks the JSON codec on embedded channels at fixed protocol levels, and the connection's side
 * of the level handshake.
 */
package tower.impl

import io.netty.buffer.ByteBuf
import io.netty.buffer.Unpooled
import io.netty.channel.embedded.EmbeddedChannel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Test

class CodecTest {
    /**
     * Both directions get the same level, as they would after a finished handshake.
     */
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
            // Feeds the encoder's bytes straight back into the decoder.
            channel.writeInbound(channel.readOutbound<ByteBuf>())
            assertEquals(packet, channel.readInbound<SystemPacket>(), "$packet at $level")
        }
    }

    @Test
    fun negativeLengthClosesTheChannel() {
        val channel = channel(ProtocolLevel.NONE)
        // A length prefix of -1 must close the channel.
        channel.writeInbound(Unpooled.buffer().writeInt(-1))
        assertFalse(channel.isOpen)
    }

    @Test
    fun writingLevelResponseSwitchesEncoding() {
        val channel = channel(ProtocolLevel.NONE)
        // Writing a level response switches the sender's own encoding.
        channel.writeOutbound(ProtocolLevelResPacket(ProtocolLevel.FIRST.ordinal))
        assertEquals(ProtocolLevel.FIRST, channel.attr(protocolLevelEncoding).get())
    }

    @Test
    fun connectionAnswersTheLevelHandshake() {
        val asked = EmbeddedChannel(TowerChannelInitializer(listOf()))
        // Level 9 is out of range, so the answer falls back to the last level, which the test
        // expects to be FIRST.
        asked.writeInbound(ProtocolLevelReqPacket(9))
        assertEquals(ProtocolLevel.FIRST, asked.attr(protocolLevelEncoding).get())

        val answered = EmbeddedChannel(TowerChannelInitializer(listOf()))
        answered.writeInbound(ProtocolLevelResPacket(ProtocolLevel.FIRST.ordinal))
        assertEquals(ProtocolLevel.FIRST, answered.attr(protocolLevelDecoding).get())
        // Its encoding is still NONE, so the connection echoes the response back.
        assertNotNull(answered.readOutbound<ByteBuf>())
    }
}
