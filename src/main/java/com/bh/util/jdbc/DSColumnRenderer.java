package com.bh.util.jdbc;

/**
 * Representacion en texto de los valores de una columna de un {@link DSTableModel}.
 */
public interface DSColumnRenderer {
    /**
     * DSTableModel never passes null here. Null values become "" before the call.
     */
    public String renderItem(Object item);
}
