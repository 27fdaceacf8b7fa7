/*
 * Checks how the store merges a peer chunk into an allocated segment. The chunk's buffer must land
 * in the segment slot for its byte offset. A merge at an offset past the segment's end must leave
 * the segment untouched. In both cases the merged chunk's own entry must disappear from the store.
 * One four-byte chunk pool backs the store and the peer chunk.
 */
package io.dravoza.dna.core.binary.store;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.nio.ByteBuffer;
import org.junit.Test;

public class BinaryDataStoreTest {

    private final ChunkPool pool = new ChunkPool(4);
    private final BinaryDataStore store = new BinaryDataStore(pool);

    /**
     * Borrows one buffer from the shared pool and registers it as a four-byte BinaryData,
     * returning the id the store hands back for it.
     */
    private String chunkFromPeer() {
        ByteBuffer chunk = pool.borrow();
        return store.add(new BinaryData("peer-chunk", new ByteBuffer[] {chunk}, 4));
    }

    @Test
    public void mergedChunkLandsAtTheChunkIndexOfItsOffset() {
        String segment = store.allocate(12);
        String chunk = chunkFromPeer();
        ByteBuffer payload = store.get(chunk).getChunks()[0];

        // With a 12-byte segment and chunks of 4 bytes, offset 8 divided by 4 gives slot 2, so
        // slots 0 and 1 stay null.
        store.merge(chunk, segment, 8);

        assertSame(payload, store.get(segment).getChunks()[2]);
        assertNull(store.get(segment).getChunks()[0]);
        assertNull(store.get(chunk));
    }

    @Test
    public void mergePastTheSegmentEndLeavesTheSegmentUnchanged() {
        String segment = store.allocate(12);
        String chunk = chunkFromPeer();

        // Offset 12 equals the segment length, so no slot is in range and every slot stays null,
        // yet the chunk is still removed.
        store.merge(chunk, segment, 12);

        for (ByteBuffer slot : store.get(segment).getChunks()) {
            assertNull(slot);
        }
        assertNull(store.get(chunk));
    }
}
