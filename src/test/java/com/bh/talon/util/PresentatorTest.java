/*
 * Tests DSPGroup text output and HtmlPresentator on an in-memory H2 ventas table with three rows.
 * It covers grouping by region, subtotal and final total rows, per-row side totals, and numbers
 * written with a dot for thousands and a comma for decimals. It also covers column renderers,
 * merged titles, an empty result and HTML escaping.
 */
package com.bh.talon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bh.util.jdbc.DSTableModel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PresentatorTest {
    /**
     * Kept open for the whole class, because an H2 in-memory database is dropped when its last
     * connection closes.
     */
    private static Connection con;

    @BeforeClass
    public static void createTable() throws Exception {
        con = DriverManager.getConnection("jdbc:h2:mem:reporte");
        Statement st = con.createStatement();
        st.execute("CREATE TABLE ventas(region VARCHAR(10), ciudad VARCHAR(10), unidades INT, importe DECIMAL(10,2))");
        st.execute("INSERT INTO ventas VALUES ('Norte','Monterrey',10,1500.50), ('Norte','Saltillo',5,200.25),"
                + " ('Sur','Merida',3,99.99)");
    }

    @AfterClass
    public static void close() throws Exception {
        con.close();
    }

    /**
     * The where text goes before ORDER BY, so grouped rows stay in region order.
     */
    private static DSTableModel query(String where) throws Exception {
        return new DSTableModel(con.createStatement().executeQuery(
                "SELECT region, ciudad, unidades, importe FROM ventas " + where + " ORDER BY region, ciudad"));
    }

    /**
     * The line separator is turned into "\n" so the expected strings hold on every platform.
     */
    private static String present(DSPGroup p, DSTableModel dt) {
        StringWriter sw = new StringWriter();
        p.present(new PrintWriter(sw, true), dt);
        return sw.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    public void textWithGroupsTotalsAndSideTotals() throws Exception {
        Vector titles = new Vector(Arrays.asList("Region", "Ciudad", "Unidades", "Importe"));
        // Groups on column 0, totals columns 2 and 3, and adds their sum at the end of each row.
        // Traced: Monterrey 10+1500.50=1510.50; Norte 15 and 1700.75, side 1715.75; final 18,
        // 1800.74, side 1818.74.
        DSPGroup p = new DSPGroup(new byte[] {0}, new byte[] {2, 3}, titles, new byte[][] {{2, 3}}, "");
        assertEquals("Region  Ciudad  Unidades  Importe\n"
                + "Norte Monterrey 10 1.500,50 1.510,50 \n"
                + "Norte Saltillo 5 200,25 205,25 \n"
                + "Total Norte   15 1.700,75 1.715,75 \n"
                + "Sur Merida 3 99,99 102,99 \n"
                + "Total Sur   3 99,99 102,99 \n"
                + "Total final   18 1.800,74 1.818,74 \n", present(p, query("")));

        // Escala mayor que seis: se muestran seis decimales
        DSTableModel dt = new DSTableModel(con.createStatement().executeQuery(
                "SELECT region, CAST(importe AS DECIMAL(20,8)) FROM ventas WHERE region = 'Sur'"));
        // DECIMAL(20,8) has scale 8, yet six decimals are shown: 99.99 is written as 99,990000.
        p = new DSPGroup(new byte[] {0}, new byte[] {1}, new Vector(Arrays.asList("Region", "Importe")), new byte[][] {{1}}, "");
        assertEquals("Region  Importe\nSur 99,990000 99,990000 \nTotal Sur 99,990000 99,990000 \n"
                + "Total final 99,990000 99,990000 \n", present(p, dt));
    }

    @Test
    public void htmlWithMergedTitlesRendererAndEmptyResult() throws Exception {
        // Equal adjacent titles "Lugar","Lugar" are merged into one th with colspan=2.
        Vector titles = new Vector(Arrays.asList("Lugar", "Lugar", "Unidades", "Importe"));
        HtmlPresentator p = new HtmlPresentator(new byte[] {0}, new byte[] {2, 3}, titles, "");
        DSTableModel dt = query("");
        // The renderer puts units in brackets, and it applies to totals too: [10], then [15] and
        // [18].
        dt.setColumnRenderer(2, item -> "[" + ((Number) item).intValue() + "]");
        String html = present(p, dt);
        assertTrue(html, html.startsWith("<tr><th colspan=2>Lugar</th><th colspan=1>Unidades</th>"
                + "<th colspan=1>Importe</th></tr>\n<tr><td  nowrap>Norte</td><td  nowrap>Monterrey</td>"
                + "<td  nowrap align=\"right\">[10]</td><td  nowrap align=\"right\">1.500,50</td></tr>\n"));
        // A group total row uses class "grtotal" and &nbsp; for empty cells; the final row uses
        // class "total".
        assertTrue(html, html.contains("<tr><td  nowrap class=\"grtotal\">Total Norte</td>"
                + "<td  nowrap class=\"grtotal\">&nbsp;</td><td  nowrap align=\"right\" class=\"grtotal\">[15]</td>"
                + "<td  nowrap align=\"right\" class=\"grtotal\">1.700,75</td></tr>\n"));
        assertTrue(html, html.endsWith("<tr><td  nowrap class=\"total\">Total final</td>"
                + "<td  nowrap class=\"total\">&nbsp;</td><td  nowrap align=\"right\" class=\"total\">[18]</td>"
                + "<td  nowrap align=\"right\" class=\"total\">1.800,74</td></tr>\n"));

        // With no rows, a message paragraph is written instead of table rows.
        assertEquals("<p><b>No existen resultados para su b&uacute;squeda</b></p>\n",
                present(p, query("WHERE unidades > 100")));
        // Cell values are HTML-escaped: <, > and & become &lt;, &gt; and &amp;.
        assertEquals("<tr><td  nowrap>&lt;b&gt;A&amp;B&lt;/b&gt;</td></tr>\n", present(new HtmlPresentator(""),
                new DSTableModel(con.createStatement().executeQuery("SELECT '<b>A&B</b>'"))));
    }
}
