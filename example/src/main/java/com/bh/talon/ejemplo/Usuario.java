/*
 * A user built by LoginAction from a usuarios row: login, display name and a map of per-user links
 * such as the "reportes" flag.
 */
package com.bh.talon.ejemplo;

import com.bh.talon.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Usuario de la tabla usuarios.
 */
public class Usuario implements User {
    private String login;
    private String nombre;
    private Map links = new HashMap();

    public Usuario(String login, String nombre) {
        this.login = login;
        this.nombre = nombre;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return nombre;
    }

    /**
     * Returns the same string for every instance.
     */
    public Object getUserReference() {
        return "usuarios";
    }

    public Object getLink(String clave) {
        return links.get(clave);
    }

    public void setLink(String clave, Object value) {
        links.put(clave, value);
    }
}
