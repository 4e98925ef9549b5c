package com.bh.talon;

/**
 * Excepcion usada para mencionar ua los usuario que no tiene autorizacion
 * para una pagina u operación específica
 */
public class UnauthorizedException extends ApplicationException {
    public UnauthorizedException() {
        super("Usted no est\u00e1 autorizado para ver esta p\u00e1gina");
    }

    public UnauthorizedException(String strMsg) {
        // The code is embedded in the message. For example, "A1" yields "...realizar esta
        // actividad [COD:A1]".
        super(new StringBuffer("Usted no est\u00e1 autorizado para realizar esta actividad [COD:").append(strMsg).append("]").toString());
    }
}
