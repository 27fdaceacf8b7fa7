/*
 * Builds an Info message and turns it into a data-channel buffer, as one peer would send it. It
 * then reads the type and fields back from the raw bytes, as the receiving peer would. The
 * protocol version must survive the trip through its serialized form.
 */
package io.dravoza.dna.core.peer;

import static org.junit.Assert.assertEquals;

import io.dravoza.dna.schemas.P2PProtocolMessages;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.webrtc.DataChannel;

public class P2PProtocolMessageTest {

    @Test
    public void infoFrameCarriesItsTypeAndProtocolVersionToThePeer() {
        Version version = Version.Companion.from("1.4.2");
        DataChannel.Buffer frame = P2PProtocolKt.toBuffer(P2PProtocolMessages.Info.newBuilder()
                .setPlatform("android")
                .setUaName("native")
                .setAnalyticsToken("peer-1")
                .setP2PProtocolVersion(version.getSerialized()));

        ByteBuffer received = frame.data;
        // The message type is read from the received bytes on its own, before the body is parsed
        // as Info.
        assertEquals(P2PProtocolMessages.MessageType.INFO, P2PProtocolKt.getMessageType(received));
        P2PProtocolMessages.Info info = P2PProtocolKt.asInfo(received);
        assertEquals("android", info.getPlatform());
        assertEquals("peer-1", info.getAnalyticsToken());
        // Comparing parsed Version objects checks that from and getSerialized round-trip the
        // version.
        assertEquals(version, Version.Companion.from(info.getP2PProtocolVersion()));
    }
}
