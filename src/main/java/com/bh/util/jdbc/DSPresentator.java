package com.bh.util.jdbc;

import java.io.PrintWriter;

/**
 * Presenta el resultado de una consulta contenido en un {@link DSTableModel}.
 */
public interface DSPresentator {
    /**
     * Writes dt to out. HtmlPresentator still prints a no-results message for an empty model.
     */
    public void present(PrintWriter out, DSTableModel dt);
}
