/*
 * Describes one join between two columns as read-only values: the left and right ColumnInfo, the
 * relation string between them, an int id and whether each side is a literal.
 */
package toolkit.db.api;

public class JoinInfo
{
   private ColumnInfo left, right;
   private String relation;
   private int id;
   private boolean leftLiteral, rightLiteral;

   /**
    * The arguments come as left, relation, right, id, not in the order the fields are declared.
    */
   JoinInfo(ColumnInfo left, String relation, ColumnInfo right, int id, boolean leftLiteral, boolean rightLiteral)
   {
      this.left = left;
      this.relation = relation;
      this.right = right;
      this.id = id;
      this.leftLiteral = leftLiteral;
      this.rightLiteral = rightLiteral;
   }

   public ColumnInfo getLeftColumn()
   {
      return left;
   }

   public String getRelation()
   {
      return relation;
   }

   public ColumnInfo getRightColumn()
   {
      return right;
   }

   public int getId()
   {
      return id;
   }

   public boolean isLeftLiteral()
   {
      return leftLiteral;
   }

   public boolean isRightLiteral()
   {
      return rightLiteral;
   }
}
