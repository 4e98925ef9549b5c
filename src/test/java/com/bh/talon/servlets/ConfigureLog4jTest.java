/*
 * Tests the ConfigureLog4j servlet's init. The "props" parameter may be a file system path or a
 * path inside the web application, resolved under src/test/webapp. A missing or empty value, or a
 * file that does not exist, makes init fail with a message.
 */
package com.bh.talon.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bh.talon.Web;

import java.io.File;
import java.io.FileWriter;

import javax.servlet.ServletException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConfigureLog4jTest {
    private Web web = new Web();

    @Before
    public void start() throws Exception {
        web.server.start();
    }

    @After
    public void stop() throws Exception {
        web.server.stop();
    }

    /**
     * Each call adds a new holder under a unique path, so several inits can share one running
     * server. getServlet forces init now, so errors come out of this method.
     */
    private void init(String props) throws Exception {
        ServletHolder h = new ServletHolder(ConfigureLog4j.class);
        if (props != null)
            h.setInitParameter("props", props);
        web.context.addServlet(h, "/log4j" + System.nanoTime());
        h.getServlet();
    }

    /**
     * Returns the message of the innermost cause, since the init error may arrive wrapped in a
     * ServletException; the test fails if init succeeds.
     */
    private String initError(String props) throws Exception {
        try {
            init(props);
        } catch (ServletException e) {
            Throwable t = e;
            while (t.getCause() != null)
                t = t.getCause();
            return t.getMessage();
        }
        fail("init sin error para props=" + props);
        return null;
    }

    @Test
    public void configuresFromFileOrWebPath() throws Exception {
        File f = File.createTempFile("log4j", ".properties");
        f.deleteOnExit();
        try (FileWriter w = new FileWriter(f)) {
            // The file sets the talon.prueba logger to DEBUG, so the assertion shows the file was
            // read.
            w.write("log4j.logger.talon.prueba=DEBUG\n");
        }
        init(f.getPath());
        assertEquals(Level.DEBUG, Logger.getLogger("talon.prueba").getLevel());
        // A web path is resolved under the context's resource base, and the assertion expects INFO
        // from that file.
        init("/WEB-INF/log4j.properties");
        assertEquals(Level.INFO, Logger.getLogger("talon.prueba").getLevel());
    }

    @Test
    public void missingPropsFailsInit() throws Exception {
        // The expected text comes from the same resource bundle ConfigureLog4j uses, so a change
        // of wording does not break the test.
        String noProps = ConfigureLog4j.resources.getString("ConfigureLog4j.msg.no_props");
        assertEquals(noProps, initError(null));
        // An empty value counts as missing.
        assertEquals(noProps, initError(""));
        // The message for a file that does not exist gives its absolute path under the resource
        // base.
        String path = new File("src/test/webapp/WEB-INF/no.properties").getAbsolutePath();
        assertEquals("No existe el archivo de configuraci\u00f3n de log4j " + path,
                initError("/WEB-INF/no.properties"));
    }
}
