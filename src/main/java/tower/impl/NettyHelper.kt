/*
 * Channel attribute keys holding the current protocol level, kept separately for encoding and
 * decoding.
 */
package tower.impl

import io.netty.util.AttributeKey

internal val protocolLevelEncoding = AttributeKey.valueOf<ProtocolLevel>("plu_tower_protocol_level_encoding");
internal val protocolLevelDecoding = AttributeKey.valueOf<ProtocolLevel>("plu_tower_protocol_level_decoding");
