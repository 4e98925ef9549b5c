package com.bh.talon;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Jetty para las pruebas: una aplicacion en src/test/webapp, atendida por un
 * LocalConnector (sin red), que conserva la cookie de sesion entre peticiones.
 */
public class Web {
    public final Server server = new Server();
    public final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    /**
     * Raw HTTP text is handled in memory, with no socket.
     */
    private final LocalConnector connector = new LocalConnector(server);
    /**
     * Empty until a response sets a session. It then holds a whole "Cookie:" header line with its
     * CRLF.
     */
    private String cookie = "";

    public Web() {
        server.addConnector(connector);
        server.setHandler(context);
        context.setResourceBase("src/test/webapp");
    }

    public String get(String uri) throws Exception {
        // Host is required by HTTP/1.1. Connection: close makes getResponse return the whole
        // response.
        String r = connector.getResponse("GET " + uri + " HTTP/1.1\r\nHost: localhost\r\n" + cookie
                + "Connection: close\r\n\r\n");
        // Keeps the value up to ";" or the line end. A later Set-Cookie replaces it, which follows
        // the new id issued at login.
        Matcher m = Pattern.compile("JSESSIONID=[^;\r\n]*").matcher(r);
        if (m.find())
            cookie = "Cookie: " + m.group() + "\r\n";
        return r;
    }

    /** Pagina destino de los forwards: muestra su ruta y el atributo after_login. */
    public static class Page extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // after_login prints "null" when the attribute is not set.
            resp.getWriter().print("pagina " + req.getServletPath() + " after_login=" + req.getAttribute("after_login"));
        }
    }

    /** Lo que authenticate recibe de la peticion. */
    public static Map options(HttpServletRequest req) {
        // Only login is passed, and TestUser reads nothing else.
        Map m = new HashMap();
        m.put("login", req.getParameter("login"));
        return m;
    }

    /** Usuario de las pruebas: solo "ana" se autentica. */
    public static class TestUser implements User {
        private Map links = new HashMap();

        public static User authenticate(Map options) {
            // Any other login, null included, fails.
            return "ana".equals(options.get("login")) ? new TestUser() : null;
        }

        public String getLogin() { return "ana"; }
        public String getName() { return "Ana"; }
        public Object getUserReference() { return null; }
        public Object getLink(String clave) { return links.get(clave); }
        public void setLink(String clave, Object value) { links.put(clave, value); }
    }
}
