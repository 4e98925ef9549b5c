/*
 * Turns the grouped report into HTML: each row is wrapped in tr tags, titles become th cells with
 * runs of equal titles merged, and each cell is a td whose alignment and CSS class come from the
 * numeric flag and the row class. drawBegin and drawEnd write nothing, so no table element is
 * written here.
 */
package com.bh.talon.util;

import com.bh.util.jdbc.DSTableModel;

import java.io.PrintWriter;
import java.util.Vector;

public class HtmlPresentator extends DSPGroup
{

    /** Opciones para el TD, ej. width=180, etc  */
    private String tdOptions = "";

    public HtmlPresentator(String tdOptions)
    {
        this(null, null, null, null, null);
        // Assigned after the chained call, which leaves tdOptions at its empty default; colTitles
        // stays null, so drawTitles writes nothing.
        this.tdOptions = tdOptions;
    }

    public HtmlPresentator(Vector _colTitles, String tableOptions)
    {
        this(null, null, _colTitles, null, tableOptions);
    }

    public HtmlPresentator(byte[] _colGroups, byte[] _colTotals, Vector _colTitles, String tableOptions)
    {
        this(_colGroups, _colTotals, _colTitles, null, tableOptions);
    }

    public HtmlPresentator(byte[] _colGroups, byte[] _colTotals, Vector _colTitles, byte[][] _sideTotCols, String tableOptions)
    {
        super(_colGroups, _colTotals, _colTitles, _sideTotCols, tableOptions);
    }

    public void present(PrintWriter out, DSTableModel dt)
    {
        super.beforeRow = "<tr>";
        super.afterRow = "</tr>";
        
        // An empty result writes a notice paragraph in place of any rows.
        if (dt.getRowCount() <= 0)
        {
            out.println("<p><b>No existen resultados para su b&uacute;squeda</b></p>");
            return;
        }
        
        super.present(out, dt);
    }

    public void drawTitles()
    {
        if (super.colTitles != null)
        {
            super.out.print(super.beforeRow);
            for (int i = 0; i < super.colTitles.size(); i++)
            {
                int j;
                // Moves j past the run of titles equal to title i, so {"A","B","B","C"} gives A
                // colspan=1, B colspan=2 and C colspan=1; setting i to j-1 then skips the merged
                // titles.
                for (j = i + 1; j < super.colTitles.size(); j++)
                {
                    if (!super.colTitles.elementAt(i).equals(super.colTitles.elementAt(j)))
                        break;
                }

                super.out.print("<th colspan=" + (j - i) + ">" + super.colTitles.elementAt(i) + "</th>");
                i = j - 1;
            }

            super.out.println(super.afterRow);
        }
    }
    
    public void drawItemRep(int row, int col, String objRep, boolean esNumero, byte clase)
    {
        super.out.print("<td " + tdOptions + " nowrap");
  
        if (esNumero)
            super.out.print(" align=\"right\"");
  
        switch (clase)
        {
            case CLASS_SUBTOTAL:
                super.out.print(" class=\"grtotal\"");
                break;
             case CLASS_TOTAL:
                 super.out.print(" class=\"total\"");
                 break;
         }

         // A lone space from the base class becomes a non-breaking space, and any other text has
         // &, <, > and " escaped; tdOptions is written as given.
         if (objRep.equals(" "))
            objRep = "&nbsp;";
         else
            objRep = objRep.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        
        super.out.print(">" + objRep + "</td>");
    }
    
    public void drawBegin()
    {
    }


    public void drawEnd()
    {
    }
}

/* End HtmlPresentator */
