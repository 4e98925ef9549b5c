package com.bh.util.jdbc;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Resultado de una consulta JDBC guardado en memoria. Se leen todos los
 * renglones del ResultSet; las columnas se numeran desde 0.
 */
public class DSTableModel {
    private List rows = new ArrayList();
    private int[] colTypes;
    private int[] colScales;
    private DSColumnRenderer[] colRenderers;

    /**
     * Reads rs to the end and keeps every row in memory. rs is not closed here, so the caller
     * closes it.
     */
    public DSTableModel(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int cols = md.getColumnCount();
        colTypes = new int[cols];
        colScales = new int[cols];
        // Renderers start null, so values print with toString until setColumnRenderer is called.
        colRenderers = new DSColumnRenderer[cols];
        for (int j = 0; j < cols; j++) {
            // JDBC columns start at 1 while these arrays start at 0, hence j + 1.
            colTypes[j] = md.getColumnType(j + 1);
            colScales[j] = md.getScale(j + 1);
        }
        while (rs.next()) {
            // Each row gets its own array. getValueAt returns the stored object as is.
            Object[] row = new Object[cols];
            for (int j = 0; j < cols; j++)
                row[j] = rs.getObject(j + 1);
            rows.add(row);
        }
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return colTypes.length;
    }

    public Object getValueAt(int row, int col) {
        // A row or col out of range throws an index exception.
        return ((Object[]) rows.get(row))[col];
    }

    /** @return tipo de la columna, segun {@link java.sql.Types} */
    public int getColumnType(int col) {
        return colTypes[col];
    }

    /** @return numero de decimales de la columna */
    public int getColumnScale(int col) {
        return colScales[col];
    }

    public DSColumnRenderer getColumnRenderer(int col) {
        return colRenderers[col];
    }

    public void setColumnRenderer(int col, DSColumnRenderer renderer) {
        colRenderers[col] = renderer;
    }

    /**
     * @return el texto del renderer de la columna si lo tiene, si no el del
     * valor; "" para null
     */
    public String getItemRepresentation(int row, int col) {
        Object value = getValueAt(row, col);
        // Null is checked before the renderer, so renderers never see it.
        if (value == null)
            return "";
        if (colRenderers[col] != null)
            return colRenderers[col].renderItem(value);
        return value.toString();
    }
}
