/*
 * Maps TestServlet twice: at /s with session_required, nocache and session_lost init parameters,
 * and at /login without them. The context's "unauthorized" parameter points to /denied. The test
 * walks one session through rejection, a failed and a successful login, denial, an application
 * error and logout, with Web keeping the cookie.
 */
package com.bh.talon.servlets;

import static org.junit.Assert.assertTrue;

import com.bh.talon.Activity;
import com.bh.talon.ApplicationException;
import com.bh.talon.UnauthorizedException;
import com.bh.talon.User;
import com.bh.talon.Web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BaseServletTest {
    /**
     * The op parameter picks login, logout, denial or failure before the user's login is written.
     */
    public static class TestServlet extends BaseServlet {
        protected User authenticate(Map options) {
            return Web.TestUser.authenticate(options);
        }

        protected boolean isAuthorized(User user, Activity activity) {
            return true;
        }

        protected void doTask(User user, HttpServletRequest req, HttpServletResponse resp) throws Exception {
            String op = req.getParameter("op");
            if ("login".equals(op))
                doLogin(req, Web.options(req));
            else if ("logout".equals(op))
                doLogout(req);
            else if ("denied".equals(op))
                throw new UnauthorizedException();
            else if ("fail".equals(op))
                throw new ApplicationException("falla");
            resp.getWriter().print("hola " + (user == null ? null : user.getLogin()));
        }
    }

    private Web web = new Web();

    @Before
    public void start() throws Exception {
        ServletHolder h = web.context.addServlet(TestServlet.class, "/s");
        // Set to the empty string; the test still expects the no-cache headers, so only the
        // parameter's presence matters.
        h.setInitParameter("session_required", "1");
        h.setInitParameter("nocache", "");
        h.setInitParameter("session_lost", "/lost");
        web.context.setInitParameter("unauthorized", "/denied");
        // Without session_required this mapping takes requests that have no user, so logins can be
        // made here.
        web.context.addServlet(TestServlet.class, "/login");
        web.context.addServlet(Web.Page.class, "/lost");
        web.context.addServlet(Web.Page.class, "/denied");
        web.server.start();
    }

    @After
    public void stop() throws Exception {
        web.server.stop();
    }

    @Test
    public void sessionRequiredLoginAndLogout() throws Exception {
        String r = web.get("/s");
        // The lost-session forward records the path the user asked for, /s, in after_login.
        assertTrue(r, r.contains("pagina /lost after_login=/s"));
        // no-cache is sent with an Expires date in 1970, the epoch, so the page counts as already
        // stale.
        assertTrue(r, r.contains("Cache-Control: no-cache") && r.contains("Expires: Thu, 01 Jan 1970"));
        assertTrue(web.get("/login?op=login&login=otro").contains("hola null"));
        assertTrue(web.get("/s").contains("pagina /lost"));
        assertTrue("id de sesion nuevo al entrar", web.get("/login?op=login&login=ana").contains("Set-Cookie: JSESSIONID"));
        assertTrue(web.get("/s").contains("hola ana"));
        // The denial forward sets no after_login, unlike the lost-session one.
        assertTrue(web.get("/s?op=denied").contains("pagina /denied after_login=null"));
        // An ApplicationException ends in HTTP status 500.
        assertTrue(web.get("/s?op=fail").startsWith("HTTP/1.1 500"));
        web.get("/s?op=logout");
        assertTrue(web.get("/s").contains("pagina /lost"));
    }
}
