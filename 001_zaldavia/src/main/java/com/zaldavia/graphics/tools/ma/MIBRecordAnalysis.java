package com.zaldavia.graphics.tools.ma;

import java.util.ArrayList;
import java.util.HashMap;

/** This class holds the analysis lines of a single MIB record and, for tables,
 * the collected table rows.*/
final class MIBRecordAnalysis
{
   public StringBuffer lines;
   public int lineNumber;
   
   private int numColumns = 0;   // columns in the table
   public ArrayList<String[]> rows;      // rows in the table
   public HashMap<String, Integer> rowMap;
   public HashMap<MIBRecord, Integer> columnMap;
   public ArrayList<MIBRecord> columns;

   MIBRecordAnalysis()
   {
      lines = new StringBuffer(1000);
      lineNumber = 0;
   }

   boolean hasLines()
   {
      if (lineNumber > 0)
         return true;
      else
         return false;
   }

   boolean hasTable()
   {
      if (rows != null)
         return true;
      else
         return false;
   }

   void prepareForTableData(MIBRecord table)
   {
      // no analysis in the table
      lines = null;

      // the columns are the children of the table's entry
      MIBRecord entry = table.childrenVirtual()[0];
      // With no columns, rows stays null and numColumns stays 0, so hasTable() is false and
      // addTableData ignores input.
      if (entry.childrenVirtual() == null)
         return;

      rows = new ArrayList<String[]>();
      rowMap = new HashMap<String, Integer>();
      columnMap = new HashMap<MIBRecord, Integer>();
      columns = new ArrayList<MIBRecord>();

      // Slot 0 of every row holds the row index. An entry with 3 columns gives rows of length 4,
      // and column x goes to slot x+1.
      columns.add(null);  // for row id
      numColumns = entry.numChildrenVirtual() + 1;

      for (int x = 0; x < entry.childrenVirtual().length; x++)
      {
         MIBRecord column = entry.childrenVirtual()[x];
         columnMap.put(column, x + 1);
         columns.add(column);
      }
   }

   void addTableData(MIBRecord column, String line)
   {
      if (column == null || line == null || line.length() < 5)
         return;
      
      if (numColumns == 0)
         return;

      String oid = null;
      String value = "";
      
      // skip over the oid portion
      int index = column.oidCached().length()+1;
      while (index < line.length())
      {
         char c = line.charAt(index);
         index++;
         if (c == '.' || Character.isDigit(c))
            continue;

         oid = line.substring(0, index-1);
         break;
      }

      // A line made only of digits and dots has no value and is dropped.
      if (oid == null)
         return;

      // find the value
      while (index < line.length())
      {
         char c = line.charAt(index);
         index++;
         if (Character.isWhitespace(c))
            continue;
         value = line.substring(index-1);
         break;
      }

      String rowStrIndex = oid.substring(column.oidCached().length()+1);
      
      // does row exists
      if (!rowMap.containsKey(rowStrIndex))
      {
         rows.add(new String[numColumns]);
         rowMap.put(rowStrIndex, rows.size()-1);
      }

      // add value into column!
      int myRowIndex = rowMap.get(rowStrIndex);
      String[] myRow = rows.get(myRowIndex);
      // column must be one of the entry's columns, because a missing key unboxes null and throws.
      int myColumnIndex = columnMap.get(column);      
      myRow[myColumnIndex] = value;
      myRow[0] = rowStrIndex;
   }  
}
