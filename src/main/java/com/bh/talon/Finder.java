package com.bh.talon;

/**
 * Proporciona un conjuto de recursos a los diversos componentes del framework
 */
public interface Finder {


    /**
     * Reads an application-wide value by name. Each implementation decides whether other sources
     * are searched when the name is absent.
     */
    public Object getGlobalData(String name);

    /**
     * Stores an application-wide value under a name. The return value comes from the
     * implementation's underlying map.
     */
    public Object putGlobalData(String name, Object obj);

    /**
     * Obtiene un objeto que se encuentra en el cache. La condicion del cache
     * se programa en el momento en que se crea.
     * @param key llave de acceso
     * @return objeto que contiene el objeto
     */
    public Object getCache(Object key);

    /**
     * Agraga un objeto al cache
     * @param key llave de acceso
     * @param value valor del objeto
     * @param latency latencia maxima (tiempo en mili a partir de siguiente obj get)
     */
    public void addCache(Object key, Object value, long latency);

    /**
     * Elimina objeto de cache, forzando una creacion al obtener el objeto.
     * @param key llave del objeto que se desea invalidar.
     */
    public void invalidateCache(Object key);

}
