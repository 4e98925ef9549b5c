/*
 * Runs the Struts ActionServlet on "*.do" in the test Jetty and drives a TestAction through a
 * session. Web keeps the session cookie between calls. The forwards /lost and /denied are served
 * by Web.Page, which prints its path and the after_login attribute.
 */
package com.bh.talon.actions;

import static org.junit.Assert.assertTrue;

import com.bh.talon.Activity;
import com.bh.talon.UnauthorizedException;
import com.bh.talon.User;
import com.bh.talon.Web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.junit.After;
import org.junit.Test;

public class BaseActionTest {
    /**
     * The op parameter picks login, logout or denial; the action then writes the user it was given
     * and its "color" init parameter.
     */
    public static class TestAction extends BaseAction {
        protected User authenticate(Map param) {
            return Web.TestUser.authenticate(param);
        }

        protected boolean isAuthorized(User user, Activity action) {
            return true;
        }

        protected ActionForward doTask(User user, ActionMapping mapping, ActionForm form,
                                       HttpServletRequest req, HttpServletResponse response) throws Exception {
            String op = req.getParameter("op");
            if ("login".equals(op))
                doLogin(req, Web.options(req));
            else if ("logout".equals(op))
                doLogout(req);
            else if ("denied".equals(op))
                throw new UnauthorizedException();
            response.getWriter().print("hola " + (user == null ? null : user.getLogin())
                    + " color=" + getInitParameter("color"));
            // Returning null tells Struts the response is already written, so no forward follows.
            return null;
        }
    }

    /** Otra clase: Struts guarda una instancia por clase, y cada una lee el parameter de su primer mapping. */
    public static class LoginAction extends TestAction {
    }

    /**
     * JUnit makes a new test instance per method, so each test gets its own server and cookie.
     */
    private Web web = new Web();

    @After
    public void stop() throws Exception {
        web.server.stop();
    }

    @Test
    public void sessionRequiredLoginAndLogout() throws Exception {
        // Init order 1 loads the ActionServlet when the server starts.
        web.context.addServlet(ActionServlet.class, "*.do").setInitOrder(1);
        web.context.addServlet(Web.Page.class, "/lost");
        web.context.addServlet(Web.Page.class, "/denied");
        web.server.start();

        // With no user in the session, the request goes to /lost with after_login set to the
        // requested path, /s.do.
        assertTrue(web.get("/s.do").contains("pagina /lost after_login=/s.do"));
        // A failed login ("otro") still reaches doTask, with no user.
        assertTrue(web.get("/login.do?op=login&login=otro").contains("hola null"));
        assertTrue(web.get("/s.do").contains("pagina /lost"));
        // A successful login issues a new JSESSIONID, which Web sends on later requests.
        assertTrue("id de sesion nuevo al entrar", web.get("/login.do?op=login&login=ana").contains("Set-Cookie: JSESSIONID"));
        assertTrue(web.get("/s.do").contains("hola ana color=azul"));
        // An UnauthorizedException thrown in doTask leads to the /denied page.
        assertTrue(web.get("/s.do?op=denied").contains("pagina /denied"));
        web.get("/s.do?op=logout");
        // After logout the session has no user, so the request goes back to /lost.
        assertTrue(web.get("/s.do").contains("pagina /lost"));
    }
}
