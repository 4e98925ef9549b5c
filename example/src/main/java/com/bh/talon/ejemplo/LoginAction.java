/*
 * Handles both sign-in and sign-out for the example application. doTask tells the two apart by the
 * mapping path: on /logout it calls the inherited doLogout and forwards to "login". Otherwise it
 * copies the login and clave request parameters into a map, passes it to the inherited doLogin and
 * forwards by its result. authenticate takes such a map, looks for a matching row in usuarios and
 * builds a Usuario whose "reportes" link is the flag ReporteServlet checks.
 */
package com.bh.talon.ejemplo;

import com.bh.talon.Activity;
import com.bh.talon.ResourceHelper;
import com.bh.talon.User;
import com.bh.talon.actions.BaseAction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Entrada (/login.do, con login y clave) y salida (/logout.do) de la aplicacion.
 */
public class LoginAction extends BaseAction {
    /**
     * Gives out connections by JNDI name; one helper per action instance.
     */
    private ResourceHelper rh = new ResourceHelper();

    /** Busca el login y la clave en la tabla usuarios. */
    protected User authenticate(Map param) throws Exception {
        // Connection and statement close on exit, and closing the statement also closes its
        // ResultSet under JDBC.
        try (Connection con = rh.getConnection(ReporteServlet.DATASOURCE);
             PreparedStatement ps = con.prepareStatement(
                     "SELECT nombre, reportes FROM usuarios WHERE login = ? AND clave = ?")) {
            // A missing parameter binds SQL NULL, and "login = NULL" matches no row, so the login
            // fails.
            ps.setString(1, (String) param.get("login"));
            ps.setString(2, (String) param.get("clave"));
            ResultSet rs = ps.executeQuery();
            // A null user means the login and clave did not match any row.
            if (!rs.next())
                return null;
            // The login comes from the request map; only nombre (column 1) is read from the row.
            User user = new Usuario((String) param.get("login"), rs.getString(1));
            // getBoolean gives false for SQL NULL, so such a user gets Boolean.FALSE and no report
            // access.
            user.setLink(ReporteServlet.REPORTES, Boolean.valueOf(rs.getBoolean(2)));
            return user;
        }
    }

    /**
     * Every activity is allowed, so anyone can reach the login and logout pages.
     */
    protected boolean isAuthorized(User user, Activity action) {
        return true;
    }

    protected ActionForward doTask(User user, ActionMapping mapping, ActionForm form,
                                   HttpServletRequest req, HttpServletResponse response) throws Exception {
        if ("/logout".equals(mapping.getPath())) {
            doLogout(req);
            return mapping.findForward("login");
        }
        Map param = new HashMap();
        param.put("login", req.getParameter("login"));
        param.put("clave", req.getParameter("clave"));
        // A null from doLogin sends the user back to "login"; any user goes on to "reporte".
        return mapping.findForward(doLogin(req, param) == null ? "login" : "reporte");
    }
}
