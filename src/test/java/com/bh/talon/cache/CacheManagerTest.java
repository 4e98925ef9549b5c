/*
 * Tests CacheManager entries that expire after a lifetime in ms, invalidation of one key and of
 * all keys, and the sweep that drops expired entries.
 */
package com.bh.talon.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CacheManagerTest {
    @Test
    public void entriesExpireAndAreInvalidated() throws Exception {
        CacheManager cm = new CacheManager();
        cm.addCache("corto", "a", 30);
        cm.addCache("largo", "b", 60000);
        cm.addCache("otro", "c", 60000);
        assertEquals("a", cm.getCache("corto"));
        // Sleeping 60 ms outlives the 30 ms entry but not the 60000 ms ones.
        Thread.sleep(60);
        assertNull(cm.getCache("corto"));
        assertEquals("b", cm.getCache("largo"));
        cm.invalidate("largo");
        assertNull(cm.getCache("largo"));
        assertEquals("c", cm.getCache("otro"));
        cm.invalidate();
        assertNull(cm.getCache("otro"));
    }

    @Test
    public void sweepDropsExpiredEntriesNotRead() throws Exception {
        CacheManager cm = new CacheManager();
        cm.addCache("corto", "a", 10);
        cm.addCache("largo", "b", 60000);
        Thread.sleep(30);
        // VALIDATE_EACH reads of another key trigger the sweep, which removes the expired "corto"
        // even though it was never read, leaving one entry.
        for (int i = 0; i < CacheManager.VALIDATE_EACH; i++)
            cm.getCache("largo");
        assertEquals(1, cm.cache.size());
    }
}
