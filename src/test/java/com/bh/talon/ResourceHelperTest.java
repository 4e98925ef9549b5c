/*
 * Binds an H2 data source, a plain string and a proxy EJB home under the jdbc subcontext of JNDI.
 * It then checks that ResourceHelper returns each one and that the data source gives working
 * connections.
 */
package com.bh.talon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

/** Contra el JNDI de Jetty (jetty-jndi, por su jndi.properties). */
public class ResourceHelperTest {
    /**
     * An empty interface so that Proxy can build an object of an EJBHome type.
     */
    public interface CuentaHome extends EJBHome {
    }

    @Test
    public void looksUpDataSourceObjectsAndHomes() throws Exception {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:jndi");
        // The handler returns null for any call; only the object's identity is checked.
        Object home = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {CuentaHome.class},
                (proxy, method, args) -> null);
        // The entries are bound relative to the initial context, so they are looked up as
        // "jdbc/...".
        Context jdbc = new InitialContext().createSubcontext("jdbc");
        jdbc.bind("talon", ds);
        jdbc.bind("valor", "hola");
        jdbc.bind("CuentaHome", home);

        ResourceHelper rh = new ResourceHelper();
        assertSame(rh.getDataSource("jdbc/talon"), rh.getDataSource("jdbc/talon"));
        try (Connection c = rh.getConnection("jdbc/talon");
             ResultSet rs = c.createStatement().executeQuery("SELECT 6*7")) {
            rs.next();
            assertEquals(42, rs.getInt(1));
        }
        assertEquals("hola", rh.lookup("jdbc/valor"));
        EJBHome h = rh.getHome("jdbc/CuentaHome", CuentaHome.class);
        assertSame(home, h);
        // Repeated getHome calls must return the same object.
        assertSame(h, rh.getHome("jdbc/CuentaHome", CuentaHome.class));
    }
}
