package toolkit.db.api;

/**
 * One condition of a search condition group: left operand, operator, right operand and the
 * logic that links it to the next one.
 */
public class AndInfo
{
   private String leftColName, leftOp, rightColName, rightOp;
   private boolean leftLiteral;

   /**
    * The constructor is package-private, so only classes of toolkit.db.api create these objects.
    * The values are kept as given.
    */
   AndInfo(String leftColName, String leftOp, String rightColName, String rightOp, boolean leftLiteral)
   {
      this.leftColName = leftColName;
      this.leftOp = leftOp;
      this.rightColName = rightColName;
      this.rightOp = rightOp;
      this.leftLiteral = leftLiteral;
   }

   public String getLeftColName()
   {
      return leftColName;
   }

   public String getLeftOp()
   {
      return leftOp;
   }

   public String getRightColName()
   {
      return rightColName;
   }

   public String getRightOp()
   {
      return rightOp;
   }

   public boolean isLeftLiteral()
   {
      return leftLiteral;
   }
}
