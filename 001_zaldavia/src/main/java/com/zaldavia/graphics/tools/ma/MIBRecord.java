/*
 * Models one node of an OID tree built from parsed MIB modules, and lets callers query and
 * rearrange that tree. Children are held in two places: a name-keyed map of lists that addChild
 * and addAllChildrenFrom fill, and an id-ordered array that lookup, insertion, removal, code
 * generation and analysis read. replaceChildren moves a node from the map form to the array form.
 * OID strings are built lazily by walking up parent links and are cached per node; root nodes get
 * fixed OIDs from the oidSet methods, which ends that upward walk. Analysis lines attached to a
 * record flag its ancestors and feed row data into the MIBRecordAnalysis of an enclosing table.
 */
package com.zaldavia.graphics.tools.ma;

import com.zaldavia.graphics.core.AsnObjectId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 This class represents a single database record in the MIB database.  That is,
 its a node in the OID tree.  Note that not all of these nodes have data or are necessarily
 leaf nodes (terminal nodes in the tree).  Rather, this can be an intermediate node
 in the tree.
 */
final class MIBRecord implements Comparable<MIBRecord>, Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * Values for variableType; setTable and setEntry also overwrite syntax with SYNTAX_TABLE or
    * SYNTAX_ENTRY, which is what syntaxHierarchy and syntaxBase then return for those nodes.
    */
   private static final int TYPE_OID = 0;
   private static final int TYPE_INSTANCE = 1;
   private static final int TYPE_TABLE = 2;
   private static final int TYPE_ENTRY = 3;

   private static final String SYNTAX_TABLE = "TABLE";
   private static final String SYNTAX_ENTRY = "ENTRY";

   /**
    * The trailing dot lets the root setters append a suffix directly, for example STD_ROOT + "2"
    * gives "1.3.6.1.2".
    */
   public static String STD_ROOT = "1.3.6.1.";

   /**
    * Padding source for analysisLinesForChildren; a pad width larger than this string's length
    * would make substring throw.
    */
   private static final String BLANKS = "                                                                   ";

   // the MIB is needed so that the key can be a fully qualified name
   private MIB mib;

   /** MIB record name, like IfType*/
   public String name;

   /** MIB record ID, like 3*/
   public int     id;

   /** SNMP datatype*/
   private String syntax = "";

   /** The low level SNMP datatype in string form, like "Integer32" or "BITS" or "Opaque"*/
   private String syntaxOther = "";

   /** The metadata on the syntax */
   private transient TC tc;

   public int variableType = TYPE_OID;

   public String description = "";

   /**
    * Transient, so these are null after deserialization and isUnknown then returns false.
    */
   public transient String parentName;
   public transient String parentMIB;
   /**
    * Unlike the children map, the parent link is not transient and is serialized with the record.
    */
   private MIBRecord parent;

   public boolean skeleton = false;

   public boolean prune = false;

   /** A TreeMap keyed by child name, and value is an ArrayList, since there can be
    * duplicate names even in the same parent*/
   private transient TreeMap<String, ArrayList<MIBRecord>> children;

   /** An array of children, kept ordered by id. */
   private MIBRecord[] childrenVirtual;  
   /**
    * Holds the last child passed to addChild, the first element given to replaceChildren, or the
    * first child inserted into an empty array; generateCode treats it as a table's entry.
    */
   private MIBRecord onlyChild;

   public boolean nameClash;  // set when two records have the same name

   /**
    * Transient analysis state: the flag marks this node or a descendant as having analysis lines,
    * and ad holds the lines or table rows.
    */
   private transient boolean analysisFlag;
   private transient MIBRecordAnalysis ad;

   boolean isUnknown()
   {
      if (parentName != null && parentName.equals(MIBDB.unknownRecordName()))
         return true;

      return false;
   }

   boolean isUnknownRootRecord()
   {
      if (id == MIBDB.UNKNOWN_ROOTID)
         return true;

      return false;
   }

   /** The toString version of this class is just the simple name and the id.*/
   public String toString()
   {
      return name + ":" + id;
   }

   /** Returns a much longer representation of this node including type information.*/
   String toStringDetailed()
   {
      // For example an instance named ifType with id 3 and syntax Integer32 gives "ifType:3
      // instance  Integer32".
      String res = toString();
      String t = "";
      switch (variableType)
      {
         case TYPE_OID:
            t = "OID";
            break;
         case TYPE_INSTANCE:
            t = "instance  " + syntax;
            break;
         case TYPE_TABLE:
            t = "Table";
            break;
         case TYPE_ENTRY:
            t = "Table Entry";
            break;
         default:
            break;
      }
      res += " " + t;
      return res;
   }

   /** key is "mibName.name", eg, IF-MIB.ifIndex*/
   String key()
   {
      // Without a MIB the key has an empty module part, for example ".ifIndex".
      if (mib == null)
         return "." + name;
      else
         return mib.MIBName + "." + name;
   }

   String mibName()
   {
      if (mib == null)
         return null;
      else
         return mib.MIBName;
   }

   String mibNameOrBlank()
   {
      if (mib == null)
         return "";
      else
         return mib.MIBName;
   }

   String mibFileName()
   {
      if (mib == null)
         return null;
      else
         return mib.fileName;
   }

   String mibFileNameOrBlank()
   {
      if (mib == null)
         return "";
      else
         return mib.fileName;
   }

   MIB mib()
   {
      return mib;
   }

   String mibFile(MIBDB db)
   {
      if (mib == null)
         return null;
      else
         return mib.partialPath(db);
   }

   String fromFolder()
   {
      if (mib == null)
         return "none";
      else
         return mib.fromFolder;
   }

   void setMIB(MIB mib)
   {
      this.mib = mib;
   }

   // orders by id; on equal ids a skeleton record sorts after the other
   public int compareTo(MIBRecord other)
   {
      // Never returns 0: equal ids fall back to the skeleton flag, so a skeleton record sorts
      // after a non-skeleton record with the same id.
      if (this.id < other.id)
         return -1;
      else if (this.id > other.id)
         return 1;

      if (skeleton)
         return 1;
      else
         return -1;
   }

   MIBRecord onlyChild()
   {
      return onlyChild;
   }

   boolean hasParent()
   {
      if (parent != null)
         return true;
      else
         return false;
   }

   MIBRecord parent()
   {
      return parent;
   }

   void parentSet(MIBRecord newParent)
   {
      parent = newParent;
   }

   void addChild(MIBRecord child)
   {
      if (child == null)
         return;

      // Get-or-create the list for this name, so duplicate names stack in one list instead of
      // replacing each other.
      ArrayList<MIBRecord> childrenWithSameName = primChildren().get(child.name);
      if (childrenWithSameName == null)
      {
         childrenWithSameName = new ArrayList<MIBRecord>();
         primChildren().put(child.name, childrenWithSameName);
      }

      childrenWithSameName.add(child);

      // Only the map and the child's back link change here; childrenVirtual is not touched.
      onlyChild = child;
      child.parent = this;
   }

   void addAllChildrenFrom(MIBRecord other)
   {
      if (other == null || !other.hasChildren())
         return;

      Iterator<String> otherNames = other.primChildren().keySet().iterator();
      while(otherNames.hasNext())
      {
         String otherName = otherNames.next();

         // Reading other.children directly is fine here because hasChildren has already shown that
         // map exists.
         ArrayList<MIBRecord> otherChildren = other.children.get(otherName);
         if (otherChildren == null)
            continue;

         ArrayList<MIBRecord> myChildren = primChildren().get(otherName);
         if (myChildren == null)
         {
            myChildren = new ArrayList<MIBRecord>();
            // The primChildren call above has already created the map, so children is non-null
            // here.
            children.put(otherName, myChildren);
         }

         // The copied children keep their parent link to other; onlyChild is not updated.
         myChildren.addAll(otherChildren);
      }
   }

   /** Primitive versions of the accessor, we allocate lazily*/
   private TreeMap<String, ArrayList<MIBRecord>> primChildren()
   {
      if (children == null)
         children = new TreeMap<String, ArrayList<MIBRecord>>();
      return children;
   }

   void replaceChildren(ArrayList<MIBRecord> newChildren)
   {
      // first unlink all the old children
      Iterator<String> names = primChildren().keySet().iterator();
      while (names.hasNext())
      {
         String name = names.next();
         ArrayList<MIBRecord> childrenWithSameName = children.get(name);
         if (childrenWithSameName == null || childrenWithSameName.isEmpty())
            continue;
         Iterator<MIBRecord> current = childrenWithSameName.iterator();
         while (current.hasNext())
         {
            MIBRecord c = current.next();
            c.parent = null;
         }
      }

      // The array keeps the caller's order and is not sorted here; newChildren must be non-empty
      // or get(0) throws.
      childrenVirtual = newChildren.toArray(new MIBRecord[newChildren.size()]);
      children = null;
      onlyChild = newChildren.get(0);

      // reparent the new children
      MIBRecord[] newList = childrenVirtual();
      for (int x = 0; x < newList.length; x++)
      {
         MIBRecord c = newList[x];
         c.parent = this;
      }
   }

   /** True if the children map holds any entries*/
   boolean hasChildren()
   {
      // Reflects the name map only; a node whose children were moved to childrenVirtual reports
      // false.
      if (children == null)
         return false;
      if (children.size() > 0)
         return true;
      else
         return false;
   }

   int numChildrenVirtual()
   {
      if (childrenVirtual == null)
         return 0;
      else
         return childrenVirtual.length;
   }

   boolean hasChildrenVirtual()
   {
      if (childrenVirtual != null)
         return true;
      else
         return false;
   }

   MIBRecord[] childrenVirtual()
   {
      return childrenVirtual;
   }

   MIBRecord child(int index)
   {
      // No bounds check; throws if the array is null or the index is out of range.
      return childrenVirtual[index];
   }

   /**
    * Linear scan; the int id is widened to long for the comparison.
    */
   MIBRecord childWithId(long inId)
   {
      if (childrenVirtual == null)
         return null;

      for (int x = 0; x < childrenVirtual.length; x++)
      {
         if (childrenVirtual[x].id == inId)
            return childrenVirtual[x];
      }

      return null;
   }

   /**
    * Keeps the array sorted by id and assumes it already is sorted. For ids [1,3,5], inserting 4
    * copies 1 and 3, places 4 at index 2 and shifts 5 to index 3; inserting 6 falls through to the
    * last slot; inserting 3 replaces the old record in place. The parent link of the inserted
    * record is not set here.
    */
   void insertChild(MIBRecord child)
   {
      // handle the case where we are first child
      if (childrenVirtual == null)
      {
         childrenVirtual = new MIBRecord[1];
         childrenVirtual[0] = child;
         onlyChild = child;
         return;
      }

      MIBRecord[] tempChildren = new MIBRecord[childrenVirtual.length + 1];
      int addedNewOne = 0;
      
      for (int x = 0; x < childrenVirtual.length; x++)
      {
         MIBRecord r = childrenVirtual[x];
         if (r.id < child.id)
            tempChildren[x] = r;
         else if (r.id == child.id)
         {
            // this means the child is already there, so just do assignment
            childrenVirtual[x] = child;
            return;
         }
         else  // r.id > child.id
         {
            // addedNewOne is both a flag and the shift offset: 0 before the new child is placed, 1
            // after, so later records move one slot right.
            if (addedNewOne == 0)
            {
               addedNewOne = 1;
               tempChildren[x] = child;
            }

            tempChildren[x + addedNewOne] = r;
         }
      }

      // handle the case where this is last child
      if (addedNewOne == 0)
         tempChildren[tempChildren.length - 1] = child;

      childrenVirtual = tempChildren;
   }

   TreeMap<String, ArrayList<MIBRecord>> children()
   {
      // Creates an empty map when none exists; hasChildren still reports false until an entry is
      // added.
      return primChildren();
   }

   void clearChildren()
   {
      // Drops the map without clearing the parent links of the children it held.
      children = null;
   }

   boolean hasStdName()
   {
      return MIBDB.isStdName(name);
   }

   /////////////////////////////////////////////////////////////////////////////////////////
   //
   // OID - Numbers
   //        This is in Internet format, i.e., 1.3.6.1.2.1
   //
   ////////////////////////////////////////////////////////////////////////////////////////////

   private transient String oid;
   /**
    * Both caches are transient and are rebuilt on demand after deserialization.
    */
   private transient AsnObjectId oidAsAsn;
   
   /**
    * Presetting the cache on a root node stops the parent walk in oid() at that node.
    */
   private void oidSet(String newOid)
   {
      oid = newOid;
   }

   void oidSetISO()
   {
      oidSet("1");
   }

   void oidSetORG()
   {
      oidSet("1.3");
   }

   void oidSetINTERNET()
   {
      oidSet("1.3.6.1");
   }

   void oidSetMGMT()
   {
      oidSet(STD_ROOT + "2");
   }

   void oidSetMIB2()
   {
      oidSet(STD_ROOT + "2.1");
   }

   void oidSetEXPERIMENTAL()
   {
      oidSet(STD_ROOT + "3");
   }

   /**
    * Gives "1.3.6.1.4.1", one level deeper than the other STD_ROOT setters.
    */
   void oidSetPRIVATE()
   {
      oidSet(STD_ROOT + "4.1");
   }

   void oidSetSNMPV2()
   {
      oidSet(STD_ROOT + "6");
   }

   void oidSetSNMPMODULES()
   {
      oidSet(STD_ROOT + "6.3");
   }

   /**
    * For example, an UNKNOWN_ROOTID of 99 would give "1.3.6.1.99".
    */
   void oidSetUNKNOWN()
   {
      oidSet(STD_ROOT + MIBDB.UNKNOWN_ROOTID);
   }

   /**
    * Recursion through oidCached caches every ancestor on the way up. For example, with a parent
    * OID of "1.3.6.1.2.1" and id 2 the result is "1.3.6.1.2.1.2"; under a detached ancestor the
    * result starts with "?", such as "?.5.3".
    */
   private String oid()
   {
      // handle detached oids
      if (parent() == null)
         return "?";

      return parent().oidCached() + "." + id;
   }

   /** Returns the OID in string representation*/
   String oidCached()
   {
      // The cached string is kept even if the parent is later changed; nothing in this class
      // clears it.
      if (oid != null)
         return oid;

      oid = oid();
      return oid;
   }

   AsnObjectId oidAsAsn()
   {
      if (oidAsAsn != null)
         return oidAsAsn;

      oidAsAsn = new AsnObjectId(oidCached());
      return oidAsAsn;
   }

   boolean isOID()
   {
      if (variableType == TYPE_OID)
         return true;
      else
         return false;
   }

   //////////////////////////////////////////////////////////////////////////////////////////
   //
   // This is meant for SNMP types
   //
   //////////////////////////////////////////////////////////////////////////////////////////

   void setInstance()
   {
      variableType = TYPE_INSTANCE;
   }

   boolean isInstance()
   {
      if (variableType == TYPE_INSTANCE)
         return true;
      else
         return false;
   }

   String syntax()
   {
      return syntax;
   }

   String syntaxOther()
   {
      return syntaxOther;
   }

   String syntaxOrBlank()
   {
      if (syntax == null)
         return "";
      else
         return syntax;
   }

   /** This is a user friendly string of the syntax datatype hierarchy, taken from the
    * textual convention when one is known */
   String syntaxHierarchy(MIBDB db)
   {
      // A cached TC from an earlier lookup wins over every other rule.
      if (tc != null)
         return tc.classHierarchy();

      if (isOID() && (syntax == null || syntax.length() == 0))
         return "OID";

      // Tables and entries return "TABLE" or "ENTRY" from their setters; an OID node returns
      // whatever syntax it has.
      if (isEntry() || isTable() || isOID())
         return syntaxOrBlank();
      else
      {
         if (syntax == null)
            return "";

         // A failed lookup leaves tc null, so the next call searches the database again; for
         // example a syntax Foo with no parsed definition yields "Foo (Type def not parsed)".
         tc = db.tcWithName(syntax);
         if (tc == null)
            return syntax + " (Type def not parsed)";

         return tc.classHierarchy();
      }
   }

   /** This is a user friendly string of the base syntax datatype, not including
    * the complete hierarchy. */
   String syntaxBase(MIBDB db)
   {
      if (tc != null)
         return tc.classBase();

      if (isOID() && (syntax == null || syntax.length() == 0))
         return "OID";

      if (isEntry() || isTable() || isOID())
         return syntaxOrBlank();
      else
      {
         if (syntax == null)
            return "";

         // Same rules as syntaxHierarchy, except that a missing definition falls back to the raw
         // syntax name.
         tc = db.tcWithName(syntax);
         if (tc != null)
            return tc.classBase();
         else
            return syntax;
      }
   }

   TC tc(MIBDB db)
   {
      if (tc != null)
         return tc;

      if (syntax == null || syntax.length() == 0)
         return null;

      // Structural nodes never resolve to a TC, even when syntax is set.
      if (isEntry() || isTable() || isOID())
         return null;

      tc = db.tcWithName(syntax);
      return tc;
   }

   void tcClear()
   {
      // The next tc, syntaxHierarchy or syntaxBase call looks the definition up again.
      tc = null;
   }

   void setSyntax(String newSyntax)
   {
      syntax = newSyntax;
   }

   void setSyntaxOther(String newSyntaxOther)
   {
      syntaxOther = newSyntaxOther;
   }

   void setTable()
   {
      variableType = TYPE_TABLE;
      syntax = SYNTAX_TABLE;
   }

   boolean isTable()
   {
      if (variableType == TYPE_TABLE)
         return true;
      else
         return false;
   }

   void setEntry()
   {
      variableType = TYPE_ENTRY;
      syntax = SYNTAX_ENTRY;
   }

   boolean isEntry()
   {
      if (variableType == TYPE_ENTRY)
         return true;
      else
         return false;
   }

   /**
    * The order matters: isOID is checked before the parent test, so an OID node under an entry is
    * not counted as in a table; an entry counts, the table itself does not.
    */
   boolean isInTable()
   {
      if (isTable())
         return false;
      else if (isEntry())
         return true;
      else if (isOID())
         return false;
      else if (hasParent() && parent().isEntry())
         return true;
      else
         return false;
   }

   boolean hasDescription()
   {
      if (description != null && description.length() > 0)
         return true;
      else
         return false;
   }

   /**
    * For a column under an entry under a table, the recursion through the entry returns the
    * table's name; an entry without a table parent names itself.
    */
   String tableName()
   {
      if (isTable())
         return name;
      else if (isEntry())
      {
         if (hasParent() && parent().isTable())
            return parent().name;
         else
            return name;
      }
      else if (isOID())
         return null;
      else if (hasParent() && parent().isEntry())
         return parent().tableName();
      else
         return null;
   }

   //////////////////////////////////////////////////////////////////////////////////////////
   //
   // Code Generation
   //
   //////////////////////////////////////////////////////////////////////////////////////////

   String generateCode(MIBAnalysis vma)
   {
      // For a table, the columns are the children of its entry (onlyChild), which must have a
      // childrenVirtual array. Two passes run, one using the int form and one using the string
      // form from MIBAnalysis, separated by three newlines.
      StringBuffer res = new StringBuffer(100);

      if (isTable())
      {
         MIBRecord[] list = onlyChild().childrenVirtual();
         for (int x = 0; x < list.length; x++)
         {
            MIBRecord r = list[x];
            r.primGenerateIntArray(res, vma);
         }
      }
      else
         primGenerateIntArray(res, vma);
      
      res.append("\n");
      res.append("\n");
      res.append("\n");
      
      if (isTable())
      {
         MIBRecord[] list = onlyChild().childrenVirtual();
         for (int x = 0; x < list.length; x++)
         {
            MIBRecord r = list[x];
            r.primGenerateString(res, vma);
         }
      }
      else
         primGenerateString(res, vma);

      return res.toString();
   }

   private void primGenerateIntArray(StringBuffer res, MIBAnalysis vma)
   {
      res.append(vma.codeGenerationForInt(tableName(), name, oidCached()));
      res.append("\n");
   }

   private void primGenerateString(StringBuffer res, MIBAnalysis vma)
   {
      res.append(vma.codeGenerationForString(tableName(), name, oidCached()));
      res.append("\n");
   }

   //////////////////////////////////////////////////////////////////////////////////////////
   //
   // Name database and analysis results
   //
   //////////////////////////////////////////////////////////////////////////////////////////

   boolean hasNameClash()
   {
      return nameClash;
   }

   /**
    * The first line gets no number and later lines are prefixed with their count; three lines give
    * "  a\n2  b\n3  c\n".
    */
   void addAnalysisData(String line)
   {
      if (ad == null)
         ad = new MIBRecordAnalysis();

      ad.lineNumber++;
      if (ad.lineNumber > 1)
         ad.lines.append(ad.lineNumber);
      ad.lines.append("  ");
      ad.lines.append(line);
      ad.lines.append('\n');

      analysisFlag = true;

      // look for data for an associated table
      MIBRecord parent = parent();
      // A table is looked for two levels up, column to entry to table, and only kept if it really
      // is a table.
      MIBRecord table = null;
      if (parent != null && parent.parent() != null)
      {
         table = parent.parent();
         if (!table.isTable())
            table = null;
      }

      // mark the ancestors up the tree
      while (parent != null && !parent.analysisFlagIsSet())
      {
         parent.analysisFlagSet();
         parent = parent.parent();
      }
      
      // add any table data
      if (table != null)
         table.addAnalysisDataToTable(this, line);
   }

   void addAnalysisDataToTable(MIBRecord column, String line)
   {
      // Data for a table that was never flagged is silently dropped.
      if (ad == null)
         return;
      
      ad.addTableData(column, line);
   }

   boolean analysisFlagIsSet()
   {
      return analysisFlag;
   }

   boolean hasAnalysisLines()
   {
      if (ad != null && ad.hasLines())
         return true;
      else
         return false;
   }

   /**
    * True only when exactly one line has been added.
    */
   boolean hasSingleAnalysisLine()
   {
      if (ad != null && ad.lineNumber == 1)
         return true;
      else
         return false;
   }
   
   boolean hasAnalysisTable()
   {
      if (ad != null && ad.hasTable())
         return true;
      else
         return false;
   }
   
   /**
    * Requires ad to exist with lines; a table's ad has its lines set to null, so check
    * hasAnalysisLines first.
    */
   String analysisLines()
   {
      return ad.lines.toString();
   }

   /** Generates analysis lines for the instance children that have analysis lines,
    * each prefixed by the child name padded to the longest such name.*/
   String analysisLinesForChildren()
   {
      if (childrenVirtual == null)
         return "";
      
      // Only instance children that have lines count toward the width. With names "a" and "abc",
      // "a" gets two blanks, and the two spaces each line starts with keep every name apart from
      // its text.
      int longestName = 0;
      for (int x = 0; x < childrenVirtual.length; x++)
      {
         MIBRecord child = childrenVirtual[x];
         if (child.isInstance() && child.hasAnalysisLines())
         {
            int nLth = child.name.length();
            if (nLth > longestName)
               longestName = nLth;
         }
      }

      if (longestName == 0)
         return "";

      StringBuffer buf = new StringBuffer(1000);
      for (int x = 0; x < childrenVirtual.length; x++)
      {
         MIBRecord child = childrenVirtual[x];
         if (child.isInstance() && child.hasAnalysisLines())
         {
            buf.append(child.name);
            buf.append(BLANKS.substring(0, longestName - child.name.length()));
            buf.append(child.analysisLines());
         }
      }

      return buf.toString();
   }

   MIBRecordAnalysis ad()
   {
      return ad;
   }

   void analysisFlagSet()
   {
      // A table's ad is built once, for table rows, from its first child's children; the table
      // must have a childrenVirtual array at this point.
      if (ad == null && isTable())
      {
         ad = new MIBRecordAnalysis();
         ad.prepareForTableData(this);
      }

      analysisFlag = true;
   }

   void analysisFlagClear()
   {
      analysisFlag = false;
   }

   void analysisDataClear()
   {
      // Clears the flag too, so a later addAnalysisData walks up through this node again.
      ad = null;
      analysisFlagClear();
   }

   void fixUpOldDatabaseForSnmpv2()
   {
      // A reconciled record already holds its children in childrenVirtual only.
      if (children == null)
         return;
      // keep only the first child of the first name entry
      childrenVirtual = new MIBRecord[1];
      Map.Entry<String, ArrayList<MIBRecord>> child = children.entrySet().iterator().next();
      childrenVirtual[0] = child.getValue().get(0);
   }

   boolean isRootPrivate()
   {
      // Each root test compares the name with a MIBDB constant; a null name throws.
      return name.equals(MIBDB.NAME_PRIVATE);
   }

   boolean isRootExperimental()
   {
      return name.equals(MIBDB.NAME_EXPERIMENTAL);
   }

   boolean isRootMIB2()
   {
      return name.equals(MIBDB.NAME_MIB2);
   }

   boolean isRootISO()
   {
      return name.equals(MIBDB.NAME_ISO);
   }

   boolean isRootSNMPV2()
   {
      return name.equals(MIBDB.NAME_SNMPV2);
   }

   /**
    * Matches by identity, and the array must be non-null and contain the child. With one element
    * the array becomes null whichever record is passed. For [a,b,c], removing b gives [a,c]. The
    * removed record's parent link and onlyChild are not changed.
    */
   void removeChild(MIBRecord child)
   {
      if (childrenVirtual.length == 1)
      {
         childrenVirtual = null;
         return;
      }
      
      MIBRecord[] temp = new MIBRecord[childrenVirtual.length - 1];
      int tempIndex = 0;
      
      for (int x = 0; x < childrenVirtual.length; x++)
      {
         if (childrenVirtual[x] != child)
         {
            temp[tempIndex] = childrenVirtual[x];
            tempIndex++;
         }
      }
      
      childrenVirtual = temp;
   }
}
