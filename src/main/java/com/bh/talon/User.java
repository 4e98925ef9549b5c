package com.bh.talon;

/**
 * Informacion del usuario actual de la aplicacion.
 * Esta informacion pude ser accesa para distintos repositorios
 * como un login en BD, LDAP, format de archivos, etc.
 */
public interface User {
    /**
         * Nombre de usuario. Idenitificador único en el sistema.
         * @return cadena de id
         */
    public String getLogin();

    /**
         * Nombre del usuario
         * @return nombre completo del usuario
         */
    public String getName();

    /**
         * Obtiene la referencia del repositorio que almacena
         * los datos del usuario. Esta referencia puede ser una tabla BD,
         * un LDAP, flat file, etc.
         * @return referencia a repositorio (application server)
         */
    public Object getUserReference();

    /**
         * Conecta un objeto al actual usuario. En este se puede almacenar datos
         * de cualquier objeto Java a este usuario. Es posible regresar objetos complejos
         * def recursos del lado del servidor. Debe utilizarse con extrema cuidado ya que puede
         * provocar problemas de concurrencia en el servidor.
         * @param clave llave de acceso en el repositorio
         * @return objeto o null si no existe
         */
    public Object getLink(String clave);

    /**
         * Conecta un objeto al usuario, para obtener objetos complejos de perfil de usuario,
         * optimizar el servidor, evitar consultas SQL innecesarias.
         * @param clave llave de acceso en el repositorio
         * @param value valor del objeto conectado. Null si desea borrarlo.
         * @see #getLink(String)
         */
    public void setLink(String clave, Object value);
}
