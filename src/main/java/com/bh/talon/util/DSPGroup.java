/*
 * Writes a tabular result row by row to a PrintWriter, with optional nested groups that close with
 * subtotal rows, a grand total row, and side-total cells that add chosen columns on every row.
 * present() captures the table and works out per-column precision and flags, then drawReport()
 * walks the rows through drawTitles, drawRow, updateGroupTotals and groupChange, closing finished
 * groups with drawGroup before drawTotals. Every cell passes through drawItemRep, and the empty
 * drawBegin and drawEnd hooks surround the report, so subclasses override these to emit markup.
 * The per-table state lives in fields, so one instance presents one table at a time.
 */
package com.bh.talon.util;

import com.bh.util.jdbc.DSPresentator;
import com.bh.util.jdbc.DSTableModel;

import java.io.PrintWriter;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

public class DSPGroup implements DSPresentator
{
    /**
     * One accumulator row per group level plus one: index 0 is the grand total and index
     * colGroups.length is the innermost open group, each with one slot per column.
     */
    private double[][] totals;
    private int[] groupStartRow;
    public static final byte CLASS_DATA = 0;
    public static final byte CLASS_SUBTOTAL = 1;
    public static final byte CLASS_TOTAL = 2;
    /**
     * Grouping column indices, outermost first; level l (counted from 1) breaks on colGroups[l-1].
     */
    protected byte[] colGroups;
    /**
     * Indices of the columns that are summed; each must be below the column count.
     */
    protected byte[] colTotals;
    /**
     * Each inner array lists columns added together into one extra side-total cell.
     */
    protected byte[][] sideTotCols;
    protected Vector colTitles;
    protected String trOptions;
    protected DecimalFormat intFormateer;
    protected DecimalFormat decFormateer;
    protected String totalMessage = "Total";
    protected String grandTotalMessage = "Total final";
    protected String beforeRow = "";
    protected String afterRow = beforeRow;
    protected PrintWriter out = null;
    protected DSTableModel ds = null;
    protected int cols;
    protected int rows;
    protected byte[] colPrec;
    protected boolean hasSideTotals;
    protected boolean hasGroups;
    protected boolean hasTotals;
    protected boolean[] colTotalizable;
    protected byte[] sidePrec = null;
    /**
     * Titles are redrawn every this many rows; it must be positive because drawReport takes the
     * row index modulo it.
     */
    protected int titleRepeatRate = 999999;

    public DSPGroup(Vector _colTitles, String tableOptions)
    {
        this(null, null, _colTitles, null, tableOptions);
    }

    public DSPGroup(byte[] _colGroups, byte[] _colTotals, Vector _colTitles, String tableOptions)
    {
        this(_colGroups, _colTotals, _colTitles, null, tableOptions);
    }

    public DSPGroup(byte[] _colGroups, byte[] _colTotals, Vector _colTitles, byte[][] _sideTotCols, String tableOptions)
    {
        colGroups = _colGroups;
        colTotals = _colTotals;
        colTitles = _colTitles;
        sideTotCols = _sideTotCols;
        trOptions = tableOptions;
        // The formats use '.' for thousands and ',' for decimals whatever the locale; decFormateer
        // always gives six decimals, which callers cut down to the column precision.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator('.');
        dfs.setDecimalSeparator(',');
        intFormateer = new DecimalFormat("#,##0", dfs);
        decFormateer = new DecimalFormat("#,##0.000000", dfs);
    }

    public void setTitleReapeatRate(int rate)
    {
        titleRepeatRate = rate;
    }

    public void setMessages(String _total, String _grandTotal)
    {
        totalMessage = _total;
        grandTotalMessage = _grandTotal;
    }

    public void present(PrintWriter out, DSTableModel dt)
    {
        this.out = out;
        ds = dt;
        cols = dt.getColumnCount();
        rows = dt.getRowCount();
        colPrec = new byte[cols];
        hasSideTotals = sideTotCols != null;
        hasGroups = colGroups != null;
        hasTotals = colTotals != null;
        colTotalizable = new boolean[cols];
        if (hasGroups)
        {
            // Levels 0 to colGroups.length; without groups a single accumulator serves as the
            // grand total.
            totals = new double[colGroups.length + 1][cols];
        }
        else
        {
            totals = new double[1][cols];
        }
        groupStartRow = new int[totals.length];

        int j;
        int k;

        for (j = 0; j < cols; j++)
        {
            // decFormateer da seis decimales: la escala se toma entre 0 y 6
            colPrec[j] = (byte)Math.max(0, Math.min(6, dt.getColumnScale(j)));
            colTotalizable[j] = false;
            if (hasGroups)
            {
                for (k = 0; k < colGroups.length + 1; k++)
                    totals[k][j] = 0.0D;
            }
        }

        if (hasTotals)
        {
            // Marks the summed columns; an index at or beyond the column count throws
            // ArrayIndexOutOfBoundsException.
            for (j = 0; j < colTotals.length; j++)
                colTotalizable[colTotals[j]] = true;
        }

        if (hasSideTotals)
        {
            sidePrec = new byte[sideTotCols.length];

            for (int i = 0; i < sideTotCols.length; i++)
            {
                sidePrec[i] = 0;

                for (j = 0; j < sideTotCols[i].length; j++)
                {
                    // A side total shows the largest precision among its columns, capped at 6 and
                    // never below 0 because sidePrec starts at 0.
                    int p = Math.min(6, dt.getColumnScale(sideTotCols[i][j]));
                    if (sidePrec[i] < p)
                        sidePrec[i] = (byte)p;
                }
            }
        }

        drawReport();
    }

    /**
     * Each row is added into totals[groupLen], then groupChange finds the outermost grouping
     * column that changes at the next row. Every level deeper than that one is drawn and folded
     * into its parent, innermost first. With colGroups {0,2}, if column 0 stays the same and
     * column 2 changes, n is 1, so only level 2 is drawn and added into totals[1]. On the last row
     * n is 0, so every level closes and all sums reach totals[0].
     */
    public void drawReport()
    {
        int groupLen = 0;
        if (hasGroups)
            groupLen = colGroups.length;
        drawBegin();
        int i = 0;
        
        while (true)
        {
            if (i < rows)
            {
                if (i % titleRepeatRate == 0)
                    drawTitles();
                drawRow(i);
                // Without groups groupLen is 0, so the sums go straight into the grand total.
                if (hasTotals)
                    updateGroupTotals(i, totals[groupLen]);
                if (!hasGroups)
                {
                    ++i;
                    continue;
                }
                else
                {
                    int n = groupChange(i);
                    if (n < colGroups.length)
                    {
                        for (int l = colGroups.length; l > n; --l)
                        {
                            drawGroup(totals[l], l, groupStartRow[l], i);
                            // Adds the finished level into the level above and zeroes it, so the
                            // next group starts from nothing.
                            updateGroupChange(totals[l - 1], totals[l]);
                            groupStartRow[l] = i + 1;
                        }
                    }
                    ++i;
                    continue;
                }
            }
            // With zero rows the loop body never runs, so only the grand total row, when totals
            // are on, and drawEnd are written.
            if (hasTotals)
                drawTotals(totals[0]);
            drawEnd();
            return;
        }
    }

    void updateGroupChange(double[] priorLevel, double[] curLevel)
    {
        for (int j = 0; j < cols; ++j)
        {
            priorLevel[j] += curLevel[j];
            curLevel[j] = 0.0D;
        }
    }

    /**
     * Plain-text titles separated by two spaces; colTitles must not be null here.
     */
    public void drawTitles()
    {
        out.print(beforeRow);
        for (int i = 0; i < colTitles.size(); ++i)
        {
            if (i > 0)
                out.print("  ");
            out.print(colTitles.elementAt(i));
        }
        out.println(afterRow);
    }

    public void drawRow(int i)
    {
        out.print(beforeRow);
        
        for (int j = 0; j < cols; ++j)
        {
            drawItem(i, j, ds.getValueAt(i, j));
        }
        
        if (hasSideTotals)
            drawRowSideTotals(i);
        out.println(afterRow);
    }

    public void drawItem(int row, int col, Object value)
    {
        String objRep = null;
        boolean esNumero = false;
        if (value != null)
        {
            switch (ds.getColumnType(col))
            {
                // Only these SQL numeric types are formatted here and flagged as numeric; every
                // other type uses the model's own representation.
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.FLOAT:
                case Types.DOUBLE:
                case Types.NUMERIC:
                case Types.DECIMAL:
                    esNumero = true;
                    if (ds.getColumnRenderer(col) != null)
                    {
                        objRep = ds.getItemRepresentation(row, col);
                    }
                    else
                    {
                        double d = ((Number) value).doubleValue();
                        short prec = colPrec[col];
                        if (prec == 0)
                        {
                            objRep = intFormateer.format(d);
                        }
                        else
                        {
                            objRep = decFormateer.format(d);
                            // Cuts the six decimals down to prec: 1234.5 with prec 2 formats as
                            // "1.234,500000", 12 characters, and keeps 12-6+2 = 8 of them, giving
                            // "1.234,50".
                            objRep = objRep.substring(0, objRep.length() - 6 + prec);
                        }
                    }
                    break;
                default:
                    objRep = ds.getItemRepresentation(row, col);
            }

        }
        else
        {
            objRep = "";
        }
        drawItemRep(row, col, objRep, esNumero, CLASS_DATA);
    }

    /**
     * Every cell is written through here. The base writes the text and a space and ignores the
     * other arguments, which subclasses use. row is -1 for subtotal and total cells, and col is -1
     * for side totals.
     */
    public void drawItemRep(int row, int col, String objRep, boolean esNumero, byte clase)
    {
        out.print(objRep + " ");
    }

    /**
     * Adds this row's value in each summed column; null counts as 0, and a value that is not a
     * Number throws ClassCastException.
     */
    public void updateGroupTotals(int row, double[] rowTotals)
    {
        Object objVal = null;
        
        for (int k = 0; k < colTotals.length; ++k)
        {
            double d = 0.0D;
            objVal = ds.getValueAt(row, colTotals[k]);
            if (objVal != null)
            {
                d = ((Number) objVal).doubleValue();
            }
            rowTotals[colTotals[k]] += d;
        }
    }

    /**
     * Computed from the row's raw values, with null counting as 0, and not from the accumulators.
     */
    public void drawRowSideTotals(int i)
    {
        Object objVal = null;
        String objRep = null;
        
        for (int sideIndex = 0; sideIndex < sideTotCols.length; ++sideIndex)
        {
            double side = 0.0D;
            for (int sideColIndex = 0; sideColIndex < sideTotCols[sideIndex].length; ++sideColIndex)
            {
                double d = 0.0D;
                objVal = ds.getValueAt(i, sideTotCols[sideIndex][sideColIndex]);
                if (objVal != null)
                {
                    d = ((Number) objVal).doubleValue();
                }
                side += d;
            }
            if (sidePrec[sideIndex] == 0)
            {
                objRep = intFormateer.format(side);
            }
            else
            {
                objRep = decFormateer.format(side);
                objRep = objRep.substring(0, objRep.length() - 6 + sidePrec[sideIndex]);
            }
            drawItemRep(-1, -1, objRep, true, CLASS_SUBTOTAL);
        }
    }

    /**
     * Compares rows i and i+1 on each grouping column, outermost first, and returns the index of
     * the first one that differs; two nulls, or values that are equal by equals(), count as the
     * same. Returns colGroups.length when nothing changes and 0 when i is the last row.
     */
    public int groupChange(int i)
    {
        Object objVal = null;
        
        int breakGroup = 0;
        if (i + 1 < rows)
        {
            while (breakGroup < colGroups.length)
            {
                objVal = ds.getValueAt(i + 1, colGroups[breakGroup]);
                
                Object objPrev = ds.getValueAt(i, colGroups[breakGroup]);
                
                boolean iguales = objVal == objPrev ||
                                            (objVal != null && objPrev != null && objVal.equals(objPrev));
                if (!iguales)
                {
                    return breakGroup;
                }
                breakGroup++;
            }
        }
        return breakGroup;
    }

    /**
     * Summed columns show the level's sums, and the grouping column shows totalMessage followed by
     * its value at endRow, the group's last row. Later columns get a single space and earlier ones
     * an empty data cell.
     */
    public void drawGroup(double[] rowTotals, int level, int startRow, int endRow)
    {
        Object objVal = null;
        String objRep = null;
        out.print(beforeRow);
        
        for (int j = 0; j < cols; ++j)
        {
            if (colTotalizable[j])
            {
                if (ds.getColumnRenderer(j) != null)
                {
                    // The renderer reads totals[level], the same array drawReport passes in as
                    // rowTotals.
                    objRep = ds.getColumnRenderer(j).renderItem(new Double(totals[level][j]));
                }
                else if (colPrec[j] == 0)
                {
                    objRep = intFormateer.format(rowTotals[j]);
                }
                else
                {
                    objRep = decFormateer.format(rowTotals[j]);
                    objRep = objRep.substring(0, objRep.length() - 6 + colPrec[j]);
                }
                drawItemRep(-1, j, objRep, true, CLASS_SUBTOTAL);
            }
            else if (j == colGroups[level - 1])
            {
                objVal = ds.getValueAt(endRow, colGroups[level - 1]);
                if (objVal == null)
                    objVal = "";
                drawItemRep(-1, j, totalMessage + " " + objVal.toString(), false, CLASS_SUBTOTAL);
            }
            else if (j > colGroups[level - 1])
            {
                drawItemRep(-1, j, " ", false, CLASS_SUBTOTAL);
            }
            else
            {
                drawItemRep(-1, j, "", false, CLASS_DATA);
            }
        }
        
        if (hasSideTotals)
            drawGroupSideTotals(rowTotals, level);
        out.println(afterRow);
    }

    /**
     * Adds the level's accumulated sums, so only columns also listed in colTotals contribute; all
     * other columns stay 0.
     */
    public void drawGroupSideTotals(double[] rowTotals, int level)
    {
        String objRep = null;
        
        for (int sideIndex = 0; sideIndex < sideTotCols.length; ++sideIndex)
        {
            double side = 0.0D;
            
            for (int sideColIndex = 0; sideColIndex < sideTotCols[sideIndex].length; ++sideColIndex)
            {
                side += rowTotals[sideTotCols[sideIndex][sideColIndex]];
            }
            if (sidePrec[sideIndex] == 0)
            {
                objRep = intFormateer.format(side);
            }
            else
            {
                objRep = decFormateer.format(side);
                objRep = objRep.substring(0, objRep.length() - 6 + sidePrec[sideIndex]);
            }
            drawItemRep(-1, -1, objRep, true, CLASS_SUBTOTAL);
        }
    }

    /**
     * The grand total label goes in column 0 unless that column is summed; the other columns that
     * are not summed get a single space.
     */
    public void drawTotals(double[] rowTotals)
    {
        byte cl = CLASS_TOTAL;
        String objRep = null;
        
        out.print(beforeRow);
        for (int j = 0; j < cols; ++j)
        {
            if (colTotalizable[j])
            {
                if (ds.getColumnRenderer(j) != null)
                {
                    objRep = ds.getColumnRenderer(j).renderItem(new Double(rowTotals[j]));
                }
                else if (colPrec[j] == 0)
                {
                    objRep = intFormateer.format(rowTotals[j]);
                }
                else
                {
                    objRep = decFormateer.format(rowTotals[j]);
                    objRep = objRep.substring(0, objRep.length() - 6 + colPrec[j]);
                }
                drawItemRep(-1, j, objRep, true, cl);
            }
            else if (j == 0)
            {
                drawItemRep(-1, j, grandTotalMessage, false, cl);
            }
            else
            {
                drawItemRep(-1, j, " ", false, cl);
            }
        }
        
        if (hasSideTotals)
            drawTotalSideTotals(rowTotals);
        out.println(afterRow);
    }

    /**
     * The same sums as drawGroupSideTotals, taken from the grand totals and tagged CLASS_TOTAL.
     */
    public void drawTotalSideTotals(double[] rowTotals)
    {
        byte cl = CLASS_TOTAL;
        String objRep = null;
        int sideIndex = 0;
        
        while (true)
        {
            if (sideIndex < sideTotCols.length)
            {
                double side = 0.0D;
                int sideColIndex = 0;
                
                while (true)
                {
                    if (sideColIndex < sideTotCols[sideIndex].length)
                    {
                        side += rowTotals[sideTotCols[sideIndex][sideColIndex]];
                        ++sideColIndex;
                        continue;
                    }
                    
                    if (sidePrec[sideIndex] == 0)
                    {
                        objRep = intFormateer.format(side);
                    }
                    else
                    {
                        objRep = decFormateer.format(side);
                        objRep = objRep.substring(0, objRep.length() - 6 + sidePrec[sideIndex]);
                    }
                    drawItemRep(-1, -1, objRep, true, cl);
                    ++sideIndex;
                    break;
                }
            }
            else
            {
                return;
            }
        }
    }

    /**
     * Called once before the first title row; empty here.
     */
    public void drawBegin()
    {
    }

    public void drawEnd()
    {
    }

}




/* End DSPGroup */
