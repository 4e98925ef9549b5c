/*
 * Serves an HTML sales report grouped by region, with subtotals, only to users whose "reportes"
 * link is Boolean.TRUE. preCheck runs the base checks, then throws UnauthorizedException for
 * anyone else. doTask takes the report body from the WebFinder cache or, on a miss, queries
 * ventas, renders it with HtmlPresentator and caches it for CACHE_MS. The cached HTML is shared by
 * all users; only the user line is written per request. The datasource name and link key are
 * shared with LoginAction.
 */
package com.bh.talon.ejemplo;

import com.bh.talon.Activity;
import com.bh.talon.ResourceHelper;
import com.bh.talon.UnauthorizedException;
import com.bh.talon.User;
import com.bh.talon.WebFinder;
import com.bh.talon.servlets.BaseServlet;
import com.bh.talon.util.HtmlPresentator;
import com.bh.util.jdbc.DSTableModel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reporte de ventas por region, con subtotales y total final. Se guarda en el
 * cache de WebFinder por CACHE_MS milisegundos.
 */
public class ReporteServlet extends BaseServlet implements Activity {
    /**
     * JNDI name used here and by LoginAction.
     */
    static final String DATASOURCE = "java:comp/env/jdbc/talon";
    /** Link del usuario: true si puede ver reportes. */
    static final String REPORTES = "reportes";
    /**
     * Time to live of the cached report: 30000 ms, that is 30 seconds.
     */
    static final long CACHE_MS = 30000;
    private ResourceHelper rh = new ResourceHelper();

    /** La autenticacion la hace LoginAction. */
    protected User authenticate(Map options) {
        // Never authenticates; users arrive already logged in through LoginAction.
        return null;
    }

    protected boolean isAuthorized(User user, Activity activity) {
        // A missing link or one holding anything but Boolean.TRUE denies access.
        return Boolean.TRUE.equals(user.getLink(REPORTES));
    }

    protected void preCheck(User user, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The base checks run first, before this class's authorization test.
        super.preCheck(user, request, response);
        if (!isAuthorized(user, this))
            throw new UnauthorizedException();
    }

    protected void doTask(User user, HttpServletRequest request, HttpServletResponse response) throws Exception {
        WebFinder finder = WebFinder.singleton(this);
        // The key "reporte" is shared by every request, so one render serves all users until it
        // expires.
        String reporte = (String) finder.getCache("reporte");
        if (reporte == null) {
            StringWriter sw = new StringWriter();
            try (Connection con = rh.getConnection(DATASOURCE);
                 ResultSet rs = con.createStatement().executeQuery(
                         "SELECT region, ciudad, unidades, importe FROM ventas ORDER BY region, ciudad")) {
                Vector titulos = new Vector(Arrays.asList("Regi&oacute;n", "Ciudad", "Unidades", "Importe"));
                // Groups on column 0 (region) and totals columns 2 and 3 (unidades, importe),
                // counted from 0 in the select list. The query's ORDER BY region keeps each
                // region's rows together.
                new HtmlPresentator(new byte[] {0}, new byte[] {2, 3}, titulos, "")
                        .present(new PrintWriter(sw), new DSTableModel(rs));
            }
            // The presentator writes only rows, so the heading and table tags are added here, with
            // the title read from global data.
            reporte = "<h1>" + finder.getGlobalData("reporte.titulo") + "</h1>\n<table border=\"1\">\n"
                    + sw + "</table>\n";
            // Stored only after a successful build; if the query throws, nothing is cached and the
            // next request tries again.
            finder.addCache("reporte", reporte, CACHE_MS);
        }
        // Set before getWriter, because the servlet API ignores a charset set after the writer is
        // obtained.
        response.setContentType("text/html; charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<html><body>");
        out.println("<p>Usuario: " + user.getName() + " <a href=\"logout.do\">Salir</a></p>");
        out.print(reporte);
        out.println("</body></html>");
    }
}
