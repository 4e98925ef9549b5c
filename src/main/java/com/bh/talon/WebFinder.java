package com.bh.talon;

import com.bh.talon.cache.CacheManager;

import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

/**
 * Proporciona un servicio de localización genérico para la arquitectura
 * <b>Talon</b> con interfaces WEB. El estado de la aplicacion es comparido
 * por medio del contexto de esta y un objeto que reside en la variable
 * {@value FINDER_BEAN}.
 */
public class WebFinder implements Finder {
    /**
     * Nombre de llave para acceder al objeto dentro del contexto de la aplicacion.
     */
    public static final String FINDER_BEAN = "@FINDER";
    /**
     * La referencia del compo donde se almacena el objeto.
     * Para optimizar su obtencion, la referencia se almacena aquí
     */
    protected ServletContext context;
    /**
     * Estructura de datos que contienen información de la aplicacion para que
     * sea accedida en cualquier parte.
     */
    protected Map globalData;
    /**
     * Componente que proporciona un mecanismo de cache de aplicacion transparente.
     */
    protected CacheManager cacheMgr = new CacheManager();

    /**
     * Constructor vacio.
     */
    protected WebFinder() {
    }

    /**
     * Proporciona una instancia de WebFinder, que permite acceder
     * a servicios como cache y obtencion de instancias de session.
     *
     * @param app instancia de contexto de la aplicacion (ServletContext.)
     * @return instancia actual de {@link WebFinder} de la aplicación
     */
    public static synchronized WebFinder singleton(ServletContext app) throws ApplicationException {
        // The shared instance lives as a ServletContext attribute under FINDER_BEAN, not in a
        // static field, so each web application gets its own instance.
        WebFinder sf = (WebFinder) app.getAttribute(FINDER_BEAN);
        // When no instance is registered yet, the constructor creates one and registers it in the
        // context.
        if (sf == null)
            sf = new WebFinder(app);
        return sf;
    }

    /**
     * Proporciona una instancia de WebFinder, que permite acceder
     * a servicios como cache y obtencion de instancias de session.
     *
     * @param servlet instancia de servlte inicializado
     * @return instancia actual de {@link WebFinder} de la aplicación
     */
    public static WebFinder singleton(HttpServlet servlet) throws ApplicationException {
        // Only the servlet's context is used, so any servlet in the same application resolves to
        // the same finder.
        return singleton(servlet.getServletContext());
    }

    /**
     * Constructor para obtener una instancia, inicializando de acuerdo
     * a su especificacion. La instancia se registra en el contexto
     * de la aplicacion bajo {@value FINDER_BEAN}.
     *
     * @param app contexto de la aplicacion.
     */
    private WebFinder(ServletContext app) throws ApplicationException {
        context = app;
        // globalData is assigned before the instance is published in the context.
        globalData = new Hashtable();
        context.setAttribute(FINDER_BEAN, this);
    }

    /**
     * Sources are searched in order: values from putGlobalData first, then context attributes,
     * then context init parameters. The first non-null result wins.
     */
    public Object getGlobalData(String name) {
        Object obj = globalData.get(name);
        // A Hashtable is used, so get with a null name throws NullPointerException before the
        // context is consulted.
        if (obj == null)
            obj = context.getAttribute(name);
        if (obj == null)
            obj = context.getInitParameter(name);
        return obj;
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
