/*
 * Holds one compound selector of a CSS rule: a name, an optional SAC Condition and a pseudo list,
 * plus links to a preceding selector as adjacent sibling, ancestor or parent. toString rebuilds
 * the selector text recursively through those links.
 */
package jet.css;

import java.util.Vector;

import org.w3c.css.sac.Condition;

/**
 * A class to hold the key of a CSS rule
 */
public class CSSRuleKey {

    void setName(String name){
        this.name = name;
    }
    String getName(){
        return name;
    }

    public Condition getConditions() {
        return conditions;
    }

    public void setConditions(Condition conditions) {
        this.conditions = conditions;
    }

    public Vector getPseudos() {
        return pseudos;
    }

    public void setPseudos(Vector arrayList) {
        this.pseudos = arrayList;
    }

    public CSSRuleKey getAdjSibling() {
        return adjSibling;
    }

    public void setAdjSibling(CSSRuleKey adjSibling) {
        this.adjSibling = adjSibling;
    }

    public CSSRuleKey getAncestor() {
        return ancestor;
    }

    public void setAncestor(CSSRuleKey ancestor) {
        this.ancestor = ancestor;
    }

    public CSSRuleKey getParent() {
        return parent;
    }

    public void setParent(CSSRuleKey parent) {
        this.parent = parent;
    }
    public String toString(){
    return getString(this);
    }
    /**
     * Renders the name and conditions, then prefixes the rendering of one linked key: the adjacent
     * sibling with "+", else the ancestor with a space, else the parent with ">". For example, a
     * key "a" whose parent is key "div" gives "div>a". Pseudos are not included in the text.
     */
    private String getString(CSSRuleKey me){
        String script = me.name;
        if (me.getConditions()!=null) script = script +me.getConditions().toString();
        if (me.getAdjSibling()!=null){
            String temp = getString(me.getAdjSibling());
            script = temp + "+"+script;
        }else if (me.getAncestor()!=null){
            String temp = getString(me.getAncestor());
            script = temp+" "+script;
        }else if (me.getParent()!=null){
        String temp = getString(me.getParent());
            script = temp+">"+script;
        }
        return script;
    }
    /**
     * The name of the rule
     */
    private String name = null;
    /**
     * Only one of these three links is used in rendering, checked in the order adjSibling,
     * ancestor, parent.
     */
    private CSSRuleKey ancestor = null;
    private CSSRuleKey parent = null;
    private CSSRuleKey adjSibling = null;
    private Condition conditions = null;
    private Vector pseudos = null;
}
