package com.bh.talon;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

/**
 * Clase utilitaria que proporciona metodos para manipular los recurso por
 * defecto que la especificacion J2EE proporciona a los componentes. Para ser
 * eficiente a cada metodo le pasa el nombre del recurso deseado cuya locacion
 * es proporcionada por el deployment descriptor. Para una correcta implementacion,
 * cada acceso de este tipo debe de hacerse a traves de una misma instancia, sin
 * embargo, es seguro de acceso por metodos concurrentes siempre y cuando el cliente
 * lo comparta especificandolo explicitamente.
 */
public class ResourceHelper {
    /**
     * Contexto inicial
     */
    private InitialContext ic = null;
    /**
     * Homes and data sources are cached by JNDI name. Each name is looked up only once for the
     * life of this instance, and the entry is never refreshed.
     */
    private Hashtable homes = new Hashtable();
    private Hashtable dsources = new Hashtable();

    /**
     * El contructor default
     */
    public ResourceHelper() {
    }

    /**
     * Obtiene el el contexto inicial. Siempre intenta recuperar
     * el mismo recurso, salvo que por alguna excepcion en la
     * aplicacion se haya destruido por alguna razon.
     *
     * @return Contexto de la aplicacion
     * @throws NamingException por cualquier error reportado por J2EE
     */
    public synchronized InitialContext getInitialContext()
            throws NamingException {
        // The context is created lazily and reused. It is rebuilt only if ic has been reset to
        // null.
        if (ic == null)
            ic = new InitialContext();
        return ic;
    }

    /**
     * Obtiene una referencia definida en el
     * deployment descriptor a travez del
     * mecanismo propuesto por el contexto J2EE
     *
     * @param name  String
     * @param _class Class
     * @return EJBHome
     * @throws NamingException no se pudo obntener el nombre
     */
    public synchronized EJBHome getHome(String name, Class _class)
            throws NamingException {
        // A cache hit returns the stored home without checking _class. A second call with the same
        // name but a different class gets the first narrowed object.
        EJBHome home = (EJBHome) homes.get(name);
        if (home == null) {
            Context context = getInitialContext();
            Object homeobj = context.lookup(name);
            home =
                    (EJBHome) PortableRemoteObject.narrow(homeobj, _class);
            homes.put(name, home);
        }
        return home;
    }

    /**
     * Obtiene una referencia definida en el
     * deployment descriptor a travez del
     * mecanismo propuesto por el contexto J2EE
     *
     * @param name nombre elspecificado en el deployment descriptor
     * @return Object
     * @throws NamingException no se pudo obntener el nombre
     */
    public synchronized Object lookup(String name) throws NamingException {
        // Unlike getHome and getDataSource, this result is not cached, so every call performs a
        // JNDI lookup.
        return getInitialContext().lookup(name);
    }

    /**
     * Obtiene el objeto DataSource
     *
     * @param name tipo de elemento tiene que ser DataSource
     * @return DataSource
     * @throws NamingException
     */
    public synchronized DataSource getDataSource(String name)
            throws NamingException {
        // Each data source is cached by name. The cast to DataSource fails with ClassCastException
        // if the name is bound to another type.
        DataSource ds = (DataSource) dsources.get(name);
        if (ds == null) {
            Context context = getInitialContext();
            ds = (DataSource) context.lookup(name);
            dsources.put(name, ds);
        }
        return ds;
    }

    /**
     * Obtiene una conexin JDBC de la aplicacion a traves del DataSource.
     *
     * @param name definido en web descriptor para accesar
     * @return Connection
     * @throws NamingException
     * @throws SQLException
     */
    public Connection getConnection(String name) throws NamingException, SQLException {
        // The cached DataSource is reached through the synchronized getDataSource. getConnection
        // itself is not synchronized, and the caller owns the returned Connection and must close
        // it.
        DataSource ds = getDataSource(name);
        return ds.getConnection();
    }

}
