package com.bh.talon.cache;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Pool de objetos de cache. Esta implementacion es muy primitivo de un mecanismo
 * con semantica de cache. Las entradas vencidas se eliminan al consultarlas
 * y en una revision completa cada VALIDATE_EACH consultas.
 */
public class CacheManager {
    /**
     * Each entry carries its own absolute expiry. Expired entries are dropped when read, and also
     * in a full sweep every VALIDATE_EACH reads.
     */
    private static Logger log =
            Logger.getLogger(CacheManager.class);

    class InternalCacheItem {
        long timeout = 0;
        Object value;

        public InternalCacheItem(Object value, long timeout) {
            // Converts the relative lifetime into an absolute time. A lifetime of 5000 ms added at
            // t=1000 expires at t=6000.
            this.timeout = timeout + System.currentTimeMillis();
            this.value = value;
        }

        public Object get() {
            // Once expired, the value is cleared for good. A null return is therefore treated as
            // expired, and a value stored as null also reads as missing.
            if (System.currentTimeMillis() > timeout) {
                value = null;
            }
            return value;
        }

        public synchronized boolean isValid(long time) {
            // An entry is valid only strictly before its timeout. get() treats the entry as
            // expired only once the current time has passed the timeout, so the two checks differ
            // at exactly the timeout.
            if (time < this.timeout) {
                return true;
            } else {
                return false;
            }
        }
    }

    int getCount = 0;
    /**
     * Every 50th getCache call sweeps all entries, which bounds how long unread expired entries
     * stay in the map.
     */
    protected static int VALIDATE_EACH = 50;
    Hashtable cache = new Hashtable();

    public synchronized void invalidate(Object key) {
        log.debug("invalidate key");
        // A null key throws NullPointerException here, before the Hashtable is touched.
        log.info("   " + key.toString());
        cache.remove(key);
    }

    public synchronized void invalidate() {
        log.debug("invalidate all");
        cache.clear();
    }

    protected synchronized void validate() {
        log.debug("validate all entries");
        long now = System.currentTimeMillis();
        InternalCacheItem item;
        Enumeration e = cache.keys();
        Object key;
        while (e.hasMoreElements()) {
            key = e.nextElement();
            item = (InternalCacheItem) cache.get(key);
            if (item.isValid(now)) {
                continue;
            }
            // invalidate is synchronized on the same monitor this method already holds, so the
            // re-entrant call does not block.
            invalidate(key);
        }
    }

    /** Obtiene el objeto vigente de la llave; las entradas vencidas se eliminan. */
    public synchronized Object getCache(Object key) {
        log.debug("getCache");
        log.info("   " + key.toString());
        // The counter is shared by all keys and is reset after each sweep.
        getCount++;
        if (getCount >= VALIDATE_EACH) {
            validate();
            getCount = 0;
        }
        InternalCacheItem item = (InternalCacheItem)
                cache.get(key);
        if (item == null)
            return null;
        else {
            Object value = item.get();
            if (value == null) {
                log.debug("  Llave obsoleta " + key);
                // The stale entry is removed at once, so later reads of this key skip the item
                // check.
                cache.remove(key);
                return null;
            }
            return value;
        }
    }

    /**
     * @param key     llave para obtener el objeto
     * @param value   el objeto en si mismo
     * @param timeout tiempo de vida en milisegundos
     */
    public synchronized void addCache(Object key, Object value, long timeout) {
        log.debug("addCache");
        log.info("   " + key.toString());
        // Adding a new item replaces any previous entry for the key and restarts its expiry.
        InternalCacheItem item = new InternalCacheItem(value, timeout);
        cache.put(key, item);
    }
}
