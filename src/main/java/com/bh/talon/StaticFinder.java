package com.bh.talon;

import com.bh.talon.cache.CacheManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Proporciona un servicio de localización genérico para la arquitectura con interfaces stand-alone.
 * Diseñado para ambientes Java. La forma de instanciarlo es la siguiente:
 * <p/>
 * <pre>
 * StaticFinder sf = StaticFinder.singleton();
 * </pre>
 */
public class StaticFinder implements Finder {

    /**
     * Created lazily by the synchronized singleton(), so all callers in the JVM share one
     * instance.
     */
    private static StaticFinder staticFinder = null;
    /**
     * Cache de objetos.
     */
    private CacheManager cacheMgr = new CacheManager();
    /**
     * A HashMap whose accesses are synchronized, as singleton() is.
     */
    private Map globalData = Collections.synchronizedMap(new HashMap());

    private StaticFinder() {
    }

    /**
     * Proporciona una instancia de StaticFinder.
     *
     * @return instancia actual de {@link StaticFinder} de la aplicación
     */
    public synchronized static StaticFinder singleton() throws ApplicationException {
        // The null check runs under the class lock, so concurrent first calls cannot create two
        // instances.
        if (staticFinder == null)
            staticFinder = new StaticFinder();
        return staticFinder;
    }

    public Object getGlobalData(String name) {
        return globalData.get(name);
    }

    public Object putGlobalData(String name, Object obj) {
        return globalData.put(name, obj);
    }


    public Object getCache(Object key) {
        return cacheMgr.getCache(key);
    }

    public void addCache(Object key, Object value, long latency) {
        cacheMgr.addCache(key, value, latency);
    }

    public void invalidateCache(Object key) {
        cacheMgr.invalidate(key);
    }

}
