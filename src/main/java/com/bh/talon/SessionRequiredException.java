package com.bh.talon;

/**
 * Excepion levantada cuando al interntar obtener la session y esta ha sido destruida
 */
public class SessionRequiredException extends ApplicationException {
    public SessionRequiredException() {
        // Has a fixed message and no root exception. BaseAction catches this type to redirect the
        // user to the login forward.
        super("Se requiere iniciar session para ver esta p\u00e1gina");
    }
}
