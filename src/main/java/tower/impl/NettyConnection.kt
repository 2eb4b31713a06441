/*
 * Sets up the Netty pipeline for server and client channels and routes each decoded packet. The
 * NettyConnection placed after the JSON codec does four jobs: it passes init packets to the
 * listeners, answers the protocol-level handshake, runs requests through handlers by id, and
 * matches responses to callbacks by return id. The codec reads its level from two channel
 * attributes, which start at NONE.
 */
package tower.impl

import io.netty.bootstrap.Bootstrap
import io.netty.bootstrap.ServerBootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.EventLoopGroup
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.channel.socket.nio.NioSocketChannel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import tower.api.ClientConfig
import tower.api.Connection
import tower.api.Request
import tower.api.Response
import tower.api.ServerConfig

/**
 * One channel's connection, after its decoder and encoder.
 */
internal class NettyConnection(
        private val channel: Channel,
        private val listeners: List<(String, Connection) -> Unit>
) : SimpleChannelInboundHandler<SystemPacket>(), Connection {
    /**
     * Keyed by request id; a later registration under the same id replaces the earlier one.
     */
    private val handlers = ConcurrentHashMap<String, (Any, (Any?) -> Unit) -> Unit>()
    private val callbacks = ConcurrentHashMap<Int, (Any) -> Unit>()
    private val returnIds = AtomicInteger()

    override fun register(id: String, callback: (Request) -> Any) = registerCallback(id, RegisterHandler(callback))

    override fun registerCallback(id: String, callback: (Request, (Any?) -> Unit) -> Unit) {
        handlers[id] = RegisterCallbackAdapter(callback)
    }

    override fun request(id: String, data: String, callback: (Response) -> Unit) {
        // Starts at 1 and is unique per connection, so concurrent responses can be told apart.
        val returnId = returnIds.incrementAndGet()
        // Stored before the write, so even an immediate response finds its callback.
        callbacks[returnId] = RequestResponseHandler(callback)
        channel.writeAndFlush(RequestPacket(id, data, returnId))
    }

    override fun channelRead0(ctx: ChannelHandlerContext, packet: SystemPacket) {
        when (packet) {
            is InitPacket -> {
                println("${packet.name} connected")
                listeners.forEach { it(packet.name, this) }
            }
            is ProtocolLevelReqPacket -> ctx.writeAndFlush(ProtocolLevelResPacket(
                if (packet.level in ProtocolLevel.values.indices) packet.level else ProtocolLevel.values.lastIndex))
            is ProtocolLevelResPacket -> {
                channel.attr(protocolLevelDecoding).set(ProtocolLevel.values[packet.level])
                // In the handshake, the asked side replies with a level and the asker echoes it
                // back because its encoding is still NONE. The exchange stops at the echo, since
                // the replier's encoding already matches.
                if (channel.attr(protocolLevelEncoding).get().ordinal != packet.level) ctx.writeAndFlush(packet)
            }
            is RequestPacket -> handlers[packet.id]?.invoke(packet) {
                // The answer goes out as its toString, so an Int 4 arrives as "4".
                ctx.writeAndFlush(ResponsePacket(packet.id, it.toString(), packet.returnId))
            }
            is ResponsePacket -> callbacks.remove(packet.returnId)?.invoke(packet)
        }
    }
}

/**
 * Every channel starts at ProtocolLevel.NONE both ways.
 */
internal class TowerChannelInitializer(private val listeners: List<(String, Connection) -> Unit>) : ChannelInitializer<Channel>() {
    /**
     * The attributes are set before the handlers are added, so the codec finds a level on the very
     * first byte.
     */
    override fun initChannel(ch: Channel) {
        ch.attr(protocolLevelEncoding).set(ProtocolLevel.NONE)
        ch.attr(protocolLevelDecoding).set(ProtocolLevel.NONE)
        ch.pipeline().addLast(NettyFullJsonDecoder(), NettyFullJsonEncoder(), NettyConnection(ch, listeners))
    }
}

internal fun startServer(group: EventLoopGroup, config: ServerConfig, listeners: List<(String, Connection) -> Unit>) {
    ServerBootstrap().group(group).channel(NioServerSocketChannel::class.java)
        .childHandler(TowerChannelInitializer(listeners)).bind(config.port).sync()
}

/**
 * Connects, asks for the binary protocol level and names this client.
 */
internal fun startClient(group: EventLoopGroup, config: ClientConfig, listeners: List<(String, Connection) -> Unit>): Connection {
    val channel = Bootstrap().group(group).channel(NioSocketChannel::class.java)
        .handler(TowerChannelInitializer(listeners)).connect(config.host, config.port).sync().channel()
    // Both packets go out at NONE, and the server reads them at NONE because its decoding changes
    // only when the echoed level response comes back.
    channel.writeAndFlush(ProtocolLevelReqPacket(ProtocolLevel.FIRST.ordinal))
    channel.writeAndFlush(InitPacket(config.name))
    // The NettyConnection the initializer added serves as this client's Connection.
    return channel.pipeline().get(NettyConnection::class.java)
}
