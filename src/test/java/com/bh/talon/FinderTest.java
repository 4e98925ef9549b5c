/*
 * Tests WebFinder and StaticFinder: one WebFinder per ServletContext, stored as a context
 * attribute under FINDER_BEAN; the order in which global data is looked up; and cache add, get and
 * invalidate on both finders.
 */
package com.bh.talon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.servlet.ServletContext;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

public class FinderTest {
    @Test
    public void webFinderOnePerContextLooksInPutAttributesThenInitParameters() throws Exception {
        ServletContextHandler handler = new ServletContextHandler();
        handler.setInitParameter("titulo", "del web.xml");
        ServletContext app = handler.getServletContext();
        WebFinder wf = WebFinder.singleton(app);
        assertSame(wf, WebFinder.singleton(app));
        assertSame(wf, app.getAttribute(WebFinder.FINDER_BEAN));
        // A different context gets a different finder.
        assertNotSame(wf, WebFinder.singleton(new ServletContextHandler().getServletContext()));

        // Lookup order traced: an init parameter alone gives "del web.xml", a context attribute
        // then wins, putGlobalData wins over both, and an unknown key gives null.
        assertEquals("del web.xml", wf.getGlobalData("titulo"));
        app.setAttribute("titulo", "del contexto");
        assertEquals("del contexto", wf.getGlobalData("titulo"));
        wf.putGlobalData("titulo", "propio");
        assertEquals("propio", wf.getGlobalData("titulo"));
        assertNull(wf.getGlobalData("otro"));

        // The 60000 ms lifetime cannot run out during the test, so the later null comes from
        // invalidateCache.
        wf.addCache("reporte", "html", 60000);
        assertEquals("html", wf.getCache("reporte"));
        wf.invalidateCache("reporte");
        assertNull(wf.getCache("reporte"));
    }

    @Test
    public void staticFinderIsOneWithDataAndCache() throws Exception {
        // One finder per JVM: data put through one reference shows through a fresh singleton()
        // call.
        StaticFinder sf = StaticFinder.singleton();
        assertSame(sf, StaticFinder.singleton());
        sf.putGlobalData("clave", "valor");
        assertEquals("valor", StaticFinder.singleton().getGlobalData("clave"));
        sf.addCache("k", "v", 60000);
        assertEquals("v", sf.getCache("k"));
        sf.invalidateCache("k");
        assertNull(sf.getCache("k"));
    }
}
