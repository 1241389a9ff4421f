package jet.css;

import java.util.Hashtable;

/**
 * A style rule as it is kept in memory for one selector: the key of the selector, its
 * declarations (property name to JCSSProperty), the !important ones apart, and the specificity
 * it is ranked by. addUniDec tells whether the universal (*) rule's declarations were merged in.
 */
public class CSSMemRule {
   private CSSRuleKey key;
   /**
    * Declarations without !important; importantDecls is kept apart so it can rank above these.
    */
   private Hashtable decls = new Hashtable();
   private Hashtable importantDecls = new Hashtable();
   /**
    * The three specificity counts the rule is ranked by. setPrioty keeps the given array itself,
    * so later changes to that array show here.
    */
   private int[] prioty = new int[3];
   private boolean addUniDec = false;

   public CSSRuleKey getKey() {
      return this.key;
   }

   public void setKey(CSSRuleKey key) {
      this.key = key;
   }

   /**
    * Live tables, filled in place by callers.
    */
   public Hashtable getDecls() {
      return this.decls;
   }

   public Hashtable getImportantDecls() {
      return this.importantDecls;
   }

   public int[] getPrioty() {
      return this.prioty;
   }

   public void setPrioty(int[] prioty) {
      this.prioty = prioty;
   }

   public boolean isAddUniDec() {
      return this.addUniDec;
   }

   public void setAddUniDec(boolean addUniDec) {
      this.addUniDec = addUniDec;
   }
}
