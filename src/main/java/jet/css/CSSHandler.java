package jet.css;

import com.mirevo.dom.css.JCSSMediaRule;
import com.mirevo.dom.css.JCSSPageRule;
import com.mirevo.dom.css.JCSSProperty;
import com.mirevo.dom.css.JCSSStyleRule;
import com.mirevo.util.JRLog;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.log.JRLogger;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.UpgradeName;
import jet.report.mode.JetRptMode;
import jet.report.mode.common.RptRenderer;
import jet.reportLogic.objectLogic.paragraphLogic.Paragraph;
import jet.reportLogic.objectLogic.paragraphLogic.ReplaceElement;
import jet.util.MiscTools;

import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.CombinatorCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.LangCondition;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;
import org.w3c.css.sac.SiblingSelector;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.stylesheets.MediaList;

public class CSSHandler {
   public static final int MEDIA_DEFAULT = 0;
   public static final int MEDIA_SCREEN = 1;
   public static final int MEDIA_PRINT = 2;
   public static final int MEDIA_TV = 3;
   public static final int MEDIA_RADIO = 4;
   public static final int MEDIA_AURAL = 5;
   private static final String[] MEDIA_NAMES = new String[]{"default", "screen", "print", "tv", "radio", "aural"};
   // selector specificity of the rule being built: [0] ids, [1] classes/attributes, [2] elements
   private int[] specificity;
   private Hashtable defaultRules = new Hashtable();
   private Hashtable screenRules = new Hashtable();
   private Hashtable printRules = new Hashtable();
   private Hashtable tvRules = new Hashtable();
   private Hashtable radioRules = new Hashtable();
   private Hashtable auralRules = new Hashtable();

   public CSSHandler(String fileName) throws JCSSException {
      CSSStyleSheet styleSheet = CssStyleSheetManager.getCSSStyleSheetManager().getCSSStyleSheet(new File(fileName));
      if (styleSheet != null) {
         CSSRuleList rules = styleSheet.getCssRules();

         for(int i = 0; i < rules.getLength(); ++i) {
            CSSRule rule = rules.item(i);
            this.addRule(rule, (String)null);
            JRLog.trace(4, rule.toString());
         }
      }

   }

   public CSSHandler(CSSRuleList list) {
      for(int i = 0; i < list.getLength(); ++i) {
         CSSRule rule = list.item(i);
         this.addRule(rule, (String)null);
      }

   }

   private int getMediaIndex(String media) {
      if (media == null) {
         return 0;
      } else {
         for(int i = 1; i < MEDIA_NAMES.length; ++i) {
            if (MEDIA_NAMES[i].compareTo(media) == 0) {
               return i;
            }
         }

         return 0;
      }
   }

   private void addRule(CSSRule rule, String media) {
      switch(rule.getType()) {
      case CSSRule.STYLE_RULE:
         JCSSStyleRule styleRule = (JCSSStyleRule)rule;
         SelectorList selectors = styleRule.getSelectors();
         int selectorCount = selectors.getLength();

         for(int i = 0; i < selectorCount; ++i) {
            Selector selector = selectors.item(i);
            CSSMemRule memRule = new CSSMemRule();
            this.specificity = new int[3];
            memRule.setKey(this.buildKey(selector, new CSSRuleKey()));
            Hashtable declarations = styleRule.getDeclarations();
            Vector matched;
            Vector rules;
            if (memRule.getKey().getName().equals("*")) {
               rules = this.getKeys(media);

               for(int j = 0; j < rules.size(); ++j) {
                  matched = this.filterRules(media, (String)rules.elementAt(j), memRule.getKey());

                  for(int k = 0; k < matched.size(); ++k) {
                     CSSMemRule matchedRule = (CSSMemRule)matched.elementAt(k);
                     this.addDeclarations(declarations, matchedRule);
                     if (!matchedRule.isAddUniDec()) {
                        matchedRule.setAddUniDec(true);
                     }
                  }
               }

               this.appendRule(declarations, memRule, media);
            } else {
               rules = this.getRules(media, "*");

               for(int j = 0; j < rules.size(); ++j) {
                  CSSMemRule universalRule = (CSSMemRule)rules.elementAt(j);
                  if (this.matchesKey(memRule.getKey(), universalRule.getKey())) {
                     Hashtable universalDecls = universalRule.getDecls();
                     this.addDeclarations(universalDecls, memRule);
                     Hashtable universalImportantDecls = universalRule.getImportantDecls();
                     this.addDeclarations(universalImportantDecls, memRule);
                  }
               }

               memRule.setAddUniDec(true);
               this.appendRule(declarations, memRule, media);
            }

            memRule.setPrioty(this.specificity);
         }
         break;
      case CSSRule.CHARSET_RULE:
      case CSSRule.IMPORT_RULE:
      case CSSRule.FONT_FACE_RULE:
      case 7:
      default:
         break;
      case CSSRule.MEDIA_RULE:
         JCSSMediaRule mediaRule = (JCSSMediaRule)rule;
         MediaList mediaList = mediaRule.getMedia();

         CSSRuleList childRules = mediaRule.getCssRules();

         for(int i = 0; i < childRules.getLength(); ++i) {
            for(int j = 0; j < mediaList.getLength(); ++j) {
               this.addRule(childRules.item(i), mediaList.item(j));
            }
         }

         return;
      case CSSRule.PAGE_RULE:
         JCSSPageRule pageRule = (JCSSPageRule)rule;
         CSSMemRule pageMemRule = new CSSMemRule();
         CSSRuleKey pageKey = new CSSRuleKey();
         pageKey.setName("@page " + pageRule.getSelectorText());
         Vector pseudos = pageKey.getPseudos();
         if (pseudos == null) {
            pseudos = new Vector();
         }

         pageKey.setPseudos(pseudos);
         pageMemRule.setKey(pageKey);
         int[] priority = new int[3];
         if (pseudos != null) {
            priority[2] = pseudos.size();
         }

         pageMemRule.setPrioty(priority);
         CSSRule parentRule = pageRule.getParentRule();
         if (parentRule != null && parentRule.getType() == CSSRule.MEDIA_RULE) {
            JCSSMediaRule parentMediaRule = (JCSSMediaRule)parentRule;
            MediaList parentMedia = parentMediaRule.getMedia();

            for(int i = 0; i < parentMedia.getLength(); ++i) {
               String mediaName = parentMedia.item(i);
               this.appendRule(pageRule.getDeclarations(), pageMemRule, mediaName);
            }
         } else {
            this.appendRule(pageRule.getDeclarations(), pageMemRule, (String)null);
         }
      }

   }

   private void addDeclarations(Hashtable declarations, CSSMemRule rule) {
      Hashtable decls = rule.getDecls();
      Hashtable importantDecls = rule.getImportantDecls();
      Enumeration names = declarations.keys();

      while(names.hasMoreElements()) {
         String name = (String)names.nextElement();
         JCSSProperty property = (JCSSProperty)declarations.get(name);
         if (property.isImportant()) {
            importantDecls.put(name, property.duplate());
            decls.remove(name);
         } else {
            decls.put(name, property.duplate());
         }
      }

   }

   private void appendRule(Hashtable declarations, CSSMemRule rule, String media) {
      String name = rule.getKey().getName();
      CSSMemRule existing = this.findDuplicate(media, name, rule.getKey());
      if (existing == null) {
         this.storeRule(media, name, rule);
         this.addDeclarations(declarations, rule);
      } else {
         this.addDeclarations(declarations, existing);
      }

   }

   private Vector getRules(String media, String name) {
      Vector rules;
      switch(this.getMediaIndex(media)) {
      case 1:
         rules = (Vector)this.screenRules.get(name);
         break;
      case 2:
         rules = (Vector)this.printRules.get(name);
         break;
      case 3:
         rules = (Vector)this.tvRules.get(name);
         break;
      case 4:
         rules = (Vector)this.radioRules.get(name);
         break;
      case 5:
         rules = (Vector)this.auralRules.get(name);
         break;
      default:
         rules = (Vector)this.defaultRules.get(name);
      }

      if (rules == null) {
         rules = new Vector();
      }

      return rules;
   }

   private Vector getKeys(String media) {
      Vector keys = new Vector();
      Enumeration names;
      switch(this.getMediaIndex(media)) {
      case 1:
         names = this.screenRules.keys();
         break;
      case 2:
         names = this.printRules.keys();
         break;
      case 3:
         names = this.tvRules.keys();
         break;
      case 4:
         names = this.radioRules.keys();
         break;
      case 5:
         names = this.auralRules.keys();
         break;
      default:
         names = this.defaultRules.keys();
      }

      while(names.hasMoreElements()) {
         keys.add(names.nextElement());
      }

      return keys;
   }

   private void putRules(String media, String name, Vector rules) {
      switch(this.getMediaIndex(media)) {
      case 1:
         this.screenRules.put(name, rules);
         break;
      case 2:
         this.printRules.put(name, rules);
         break;
      case 3:
         this.tvRules.put(name, rules);
         break;
      case 4:
         this.radioRules.put(name, rules);
         break;
      case 5:
         this.auralRules.put(name, rules);
         break;
      default:
         this.defaultRules.put(name, rules);
      }

   }

   private Vector filterRules(String media, String name, CSSRuleKey key) {
      Vector result = new Vector();
      Vector rules = this.getRules(media, name);
      if (rules != null) {
         for(int i = 0; i < rules.size(); ++i) {
            CSSMemRule rule = (CSSMemRule)rules.elementAt(i);
            if (this.matchesKey(rule.getKey(), key)) {
               result.add(rule);
            }
         }
      }

      return result;
   }

   private CSSMemRule findDuplicate(String media, String name, CSSRuleKey key) {
      Vector rules = this.getRules(media, name);
      if (rules != null) {
         for(int i = 0; i < rules.size(); ++i) {
            CSSMemRule rule = (CSSMemRule)rules.elementAt(i);
            if (this.sameKey(rule.getKey(), key)) {
               return rule;
            }
         }
      }

      return null;
   }

   private boolean sameKey(CSSRuleKey key, CSSRuleKey other) {
      if (key.getName().compareTo(other.getName()) != 0) {
         return false;
      } else if (!this.sameCondition(key.getConditions(), other.getConditions())) {
         return false;
      } else if (key.getAdjSibling() != null && other.getAdjSibling() != null) {
         return this.matchesKey(key.getAdjSibling(), other.getAdjSibling());
      } else if (key.getAdjSibling() != null || other.getAdjSibling() != null) {
         return false;
      } else if (key.getParent() != null && other.getParent() != null) {
         return this.matchesKey(key.getParent(), other.getParent());
      } else if (key.getParent() != null || other.getParent() != null) {
         return false;
      } else if (key.getAncestor() != null && other.getAncestor() != null) {
         return this.matchesKey(key.getAncestor(), other.getAncestor());
      } else {
         return key.getAncestor() == null && other.getAncestor() == null;
      }
   }

   private boolean matchesKey(CSSRuleKey key, CSSRuleKey other) {
      if (!key.getName().equals("*") && !other.getName().equals("*") && key.getName().compareTo(other.getName()) != 0) {
         return false;
      } else if (!this.sameCondition(key.getConditions(), other.getConditions())) {
         return false;
      } else if (key.getAdjSibling() != null && other.getAdjSibling() != null) {
         return this.matchesKey(key.getAdjSibling(), other.getAdjSibling());
      } else if (key.getAdjSibling() != null || other.getAdjSibling() != null) {
         return false;
      } else if (key.getParent() != null && other.getParent() != null) {
         return this.matchesKey(key.getParent(), other.getParent());
      } else if (key.getParent() != null || other.getParent() != null) {
         return false;
      } else if (key.getAncestor() != null && other.getAncestor() != null) {
         return this.matchesKey(key.getAncestor(), other.getAncestor());
      } else {
         return key.getAncestor() == null && other.getAncestor() == null;
      }
   }

   private boolean sameCondition(Condition condition, Condition other) {
      if (condition != null && other != null) {
         if (condition.getConditionType() != other.getConditionType()) {
            return false;
         } else {
            switch(condition.getConditionType()) {
            case Condition.SAC_AND_CONDITION:
               if (this.sameCondition(((CombinatorCondition)condition).getFirstCondition(), ((CombinatorCondition)other).getFirstCondition())) {
                  if (this.sameCondition(((CombinatorCondition)condition).getSecondCondition(), ((CombinatorCondition)other).getSecondCondition())) {
                     return true;
                  }
               }

               return false;
            case Condition.SAC_OR_CONDITION:
               if (this.sameCondition(((CombinatorCondition)condition).getFirstCondition(), ((CombinatorCondition)other).getFirstCondition())) {
                  return true;
               } else {
                  if (this.sameCondition(((CombinatorCondition)condition).getSecondCondition(), ((CombinatorCondition)other).getSecondCondition())) {
                     return true;
                  }

                  return false;
               }
            case Condition.SAC_NEGATIVE_CONDITION:
            default:
               JRLogger.getLogger(this.getClass()).warn("condition type = " + condition.getConditionType());
            case Condition.SAC_POSITIONAL_CONDITION:
               return true;
            case Condition.SAC_ATTRIBUTE_CONDITION:
            case Condition.SAC_ID_CONDITION:
            case Condition.SAC_ONE_OF_ATTRIBUTE_CONDITION:
            case Condition.SAC_BEGIN_HYPHEN_ATTRIBUTE_CONDITION:
            case Condition.SAC_CLASS_CONDITION:
            case Condition.SAC_PSEUDO_CLASS_CONDITION:
               return this.sameAttribute((AttributeCondition)condition, (AttributeCondition)other, condition.getConditionType());
            case Condition.SAC_LANG_CONDITION:
               LangCondition langCondition = (LangCondition)condition;
               LangCondition otherLangCondition = (LangCondition)other;
               if (langCondition.getLang().compareTo(otherLangCondition.getLang()) == 0) {
                  return true;
               } else {
                  return false;
               }
            }
         }
      } else {
         return condition == null && other == null;
      }
   }

   private boolean sameAttribute(AttributeCondition condition, AttributeCondition other, int type) {
      String localName = condition.getLocalName();
      String otherLocalName = other.getLocalName();
      if (localName != null && otherLocalName != null) {
         if (localName.compareTo(otherLocalName) == 0) {
            if (condition.getValue().compareTo(other.getValue()) == 0) {
               return true;
            }

            return false;
         } else {
            return false;
         }
      } else if (condition.getValue().compareTo(other.getValue()) == 0) {
         return true;
      } else {
         return false;
      }
   }

   private void storeRule(String media, String name, CSSMemRule rule) {
      Vector rules = this.getRules(media, name);
      if (rules.size() == 0) {
         rules = new Vector();
         this.putRules(media, name, rules);
      }

      rules.add(rule);
   }

   private CSSRuleKey buildKey(Selector selector, CSSRuleKey key) {
      while(true) {
         switch(selector.getSelectorType()) {
         case Selector.SAC_CONDITIONAL_SELECTOR:
            ConditionalSelector conditionalSelector = (ConditionalSelector)selector;
            Condition condition = conditionalSelector.getCondition();
            key.setConditions(condition);
            this.countSpecificity(condition);
            selector = conditionalSelector.getSimpleSelector();
            break;
         case Selector.SAC_ANY_NODE_SELECTOR:
         case Selector.SAC_ROOT_NODE_SELECTOR:
         case Selector.SAC_NEGATIVE_SELECTOR:
         case Selector.SAC_TEXT_NODE_SELECTOR:
         case Selector.SAC_CDATA_SECTION_NODE_SELECTOR:
         case Selector.SAC_PROCESSING_INSTRUCTION_NODE_SELECTOR:
         case Selector.SAC_COMMENT_NODE_SELECTOR:
         default:
            return key;
         case Selector.SAC_ELEMENT_NODE_SELECTOR:
            ElementSelector elementSelector = (ElementSelector)selector;
            key.setName(elementSelector.toString());
            if (elementSelector.getLocalName() != null) {
               ++this.specificity[2];
            }

            return key;
         case Selector.SAC_PSEUDO_ELEMENT_SELECTOR:
            key.setName(((ElementSelector)selector).getLocalName());
            return key;
         case Selector.SAC_DESCENDANT_SELECTOR:
            DescendantSelector descendantSelector = (DescendantSelector)selector;
            CSSRuleKey ancestorKey = new CSSRuleKey();
            this.buildKey(descendantSelector.getAncestorSelector(), ancestorKey);
            this.buildKey(descendantSelector.getSimpleSelector(), key);
            key.setAncestor(ancestorKey);
            return key;
         case Selector.SAC_CHILD_SELECTOR:
            DescendantSelector childSelector = (DescendantSelector)selector;
            CSSRuleKey parentKey = new CSSRuleKey();
            this.buildKey(childSelector.getAncestorSelector(), parentKey);
            this.buildKey(childSelector.getSimpleSelector(), key);
            key.setParent(parentKey);
            return key;
         case Selector.SAC_DIRECT_ADJACENT_SELECTOR:
            SiblingSelector siblingSelector = (SiblingSelector)selector;
            CSSRuleKey siblingKey = new CSSRuleKey();
            this.buildKey(siblingSelector.getSelector(), siblingKey);
            this.buildKey(siblingSelector.getSiblingSelector(), key);
            key.setAdjSibling(siblingKey);
            return key;
         }
      }
   }

   private void countSpecificity(Condition condition) {
      switch(condition.getConditionType()) {
      case Condition.SAC_AND_CONDITION:
      case Condition.SAC_OR_CONDITION:
         this.countSpecificity(((CombinatorCondition)condition).getFirstCondition());
         this.countSpecificity(((CombinatorCondition)condition).getSecondCondition());
         break;
      case Condition.SAC_LANG_CONDITION:
         ++this.specificity[1];
         break;
      case Condition.SAC_ATTRIBUTE_CONDITION:
      case Condition.SAC_ONE_OF_ATTRIBUTE_CONDITION:
      case Condition.SAC_BEGIN_HYPHEN_ATTRIBUTE_CONDITION:
      case Condition.SAC_CLASS_CONDITION:
      case Condition.SAC_PSEUDO_CLASS_CONDITION:
         ++this.specificity[1];
         break;
      case Condition.SAC_ID_CONDITION:
         ++this.specificity[0];
         break;
      default:
         System.out.println("[CSSH]condition type = " + condition.getConditionType());
      }

   }

   public void applyCSS(JetRptObject object, boolean recursive) {
      this.applyStyleSheet(object, recursive, (String)null, false);
      this.applyStyleSheet(object, recursive, (String)null, true);
   }

   public void applyCSS(JetRptObject object, boolean recursive, boolean important) {
      this.applyStyleSheet(object, recursive, (String)null, important);
   }

   private void applyStyleSheet(JetRptObject object, boolean recursive, String media, boolean important) {
      Hashtable declarations = this.getMediaRules(object, media, important);

      this.applyProperties(declarations, object);
      if (recursive) {
         Vector children = object.getChildren();
         if (children == null) {
            return;
         }

         for(int i = 0; i < children.size(); ++i) {
            JetRptObject child = (JetRptObject)children.elementAt(i);
            this.applyStyleSheet(child, recursive, media, important);
         }
      }

   }

   public Collection getDeclareations(JetRptObject object) {
      Hashtable declarations = this.getMediaRules(object, (String)null, false);
      Hashtable importantDeclarations = this.getMediaRules(object, (String)null, true);
      Enumeration names = importantDeclarations.keys();

      while(names.hasMoreElements()) {
         String name = (String)names.nextElement();
         Object value = importantDeclarations.get(name);
         declarations.put(name, value);
      }

      return declarations.values();
   }

   private Hashtable getMediaRules(JetRptObject object, String media, boolean important) {
      Hashtable declarations = null;
      int ruleCount = 0;
      String tagName = this.getTagName(object);
      if (media == null) {
         media = MEDIA_NAMES[0];
      }

      Vector rules = this.getRules(media, tagName);
      Vector universalRules = this.getRules(media, "*");

      for(int i = 0; universalRules != null && i < universalRules.size(); ++i) {
         Object universalRule = universalRules.elementAt(i);
         if (!rules.contains(universalRule)) {
            rules.add(universalRule);
         }
      }

      Object containerProperties = new Hashtable();
      JetRptObject container = this.getRenderContainer(object);
      if (container != null) {
         containerProperties = container.getProperties();
      }

      declarations = new Hashtable();
      if (rules != null) {
         ruleCount = rules.size();
      }

      int[] priority = null;

      for(int i = 0; i < ruleCount; ++i) {
         CSSMemRule rule = (CSSMemRule)rules.elementAt(i);
         if (this.matchesObject(rule.getKey(), object)) {
            if (priority == null) {
               priority = rule.getPrioty();
               if (important) {
                  declarations = (Hashtable)rule.getImportantDecls().clone();
               } else {
                  declarations = (Hashtable)rule.getDecls().clone();
               }
            } else if (this.mergeRule(declarations, rule, (Hashtable)containerProperties, priority, important)) {
               priority = rule.getPrioty();
            }
         }
      }

      return declarations;
   }

   private boolean mergeRule(Hashtable declarations, CSSMemRule rule, Hashtable inherited, int[] priority, boolean important) {
      boolean changed = false;
      Hashtable target = declarations;
      Hashtable decls = rule.getDecls();
      if (important) {
         decls = rule.getImportantDecls();
      }

      Enumeration names = decls.keys();

      while(names.hasMoreElements()) {
         String name = (String)names.nextElement();
         JCSSProperty property = (JCSSProperty)decls.get(name);
         if (!target.containsKey(name) || this.compareSpecificity(rule.getPrioty(), priority) >= 0) {
            if (property.getValue().getCssText().equals("inherit")) {
               JetProperty inheritedProperty = (JetProperty)inherited.get(name);
               if (inheritedProperty != null) {
                  target.put(name, inheritedProperty);
               }
            } else {
               target.put(name, property);
            }

            changed = true;
         }
      }

      return changed;
   }

   private int compareSpecificity(int[] first, int[] second) {
      if (first.length >= 3 && second.length >= 3) {
         if (first[0] == second[0]) {
            if (first[1] == second[1]) {
               if (first[2] == second[2]) {
                  return 0;
               } else {
                  return first[2] > second[2] ? 1 : -1;
               }
            } else {
               return first[1] > second[1] ? 1 : -1;
            }
         } else {
            return first[0] > second[0] ? 1 : -1;
         }
      } else {
         return -1;
      }
   }

   private void mapPropertyAliases(Hashtable declarations) {
      Object value = declarations.get(PropertyNameConstant.getNameByID(525));
      if (value != null) {
         declarations.put(PropertyNameConstant.getNameByID(1878), value);
         declarations.put(PropertyNameConstant.getNameByID(1885), value);
         declarations.put(PropertyNameConstant.getNameByID(1881), value);
         declarations.put(PropertyNameConstant.getNameByID(1883), value);
      }

      value = declarations.get(PropertyNameConstant.getNameByID(522));
      if (value != null) {
         declarations.put(PropertyNameConstant.getNameByID(1877), value);
         declarations.put(PropertyNameConstant.getNameByID(1884), value);
         declarations.put(PropertyNameConstant.getNameByID(1880), value);
         declarations.put(PropertyNameConstant.getNameByID(1882), value);
      }

   }

   private void applyProperties(Hashtable declarations, JetRptObject object) {
      this.mapPropertyAliases(declarations);
      Hashtable properties = object.getProperties();
      Enumeration names = declarations.keys();

      while(names.hasMoreElements()) {
         String name = (String)names.nextElement();
         Object declaration = declarations.get(name);
         JCSSProperty cssProperty = null;
         JetProperty jetProperty = null;
         if (declaration instanceof JCSSProperty) {
            cssProperty = (JCSSProperty)declaration;
         } else {
            jetProperty = (JetProperty)declaration;
         }

         if (properties.containsKey(name)) {
            JetProperty property = (JetProperty)properties.get(name);
            if (cssProperty != null) {
               this.applyCssValue(property, cssProperty.getValue());
            } else {
               this.copyValue(property, jetProperty);
            }
         } else if (object instanceof JRObjectTemplate) {
            JetRptMode rptMode = ((JRObjectTemplate)object).getJetRptMode();
            if (rptMode != null) {
               RptRenderer renderer = rptMode.getCurrentRender();
               JetProperty renderProperty = renderer == null ? null : renderer.getRenderPropertyByName(name);
               if (renderProperty != null) {
                  if (cssProperty != null) {
                     this.applyCssValue(renderProperty, cssProperty.getValue());
                  } else {
                     this.copyValue(renderProperty, jetProperty);
                  }

                  renderer.setRenderValueByProperty(renderProperty);
               }
            }
         }
      }

   }

   private void copyValue(JetProperty target, JetProperty source) {
      target.setObject(source.getValue());
   }

   private void applyCssValue(JetProperty property, CSSValue value) {
      if (value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE) {
         CSSPrimitiveValue primitiveValue = (CSSPrimitiveValue)value;
         String stringValue = primitiveValue.getStringValue();
         // a value written as @name@ binds the property to another object instead of setting it
         if (stringValue != null && stringValue.length() > 3 && stringValue.startsWith("@") && stringValue.endsWith("@")) {
            property.setChangeByObject(stringValue.substring(1, stringValue.length() - 1));
            return;
         }

         short primitiveType = primitiveValue.getPrimitiveType();
         switch(property.getPropType()) {
         case 1:
            if (primitiveValue.getStringValue().compareTo("true") == 0) {
               property.setObject(new Boolean(true));
            } else if (primitiveValue.getStringValue().compareTo("false") == 0) {
               property.setObject(new Boolean(false));
            }
            break;
         case 2:
            if (primitiveType == CSSPrimitiveValue.CSS_IDENT) {
               String colorText = primitiveValue.getStringValue();
               if (colorText.startsWith("#") || colorText.equals("Transparent")) {
                  property.setObject(MiscTools._mapStringToColor(colorText));
               }
            } else if (primitiveType == CSSPrimitiveValue.CSS_RGBCOLOR) {
               property.setObject(MiscTools._mapStringToColor(primitiveValue.getRGBColorValue().toString()));
            }
            break;
         case 3:
            ((JetEnumeration)property).setValue(primitiveValue.getStringValue());
            break;
         case 4:
            int unitValue = (int)primitiveValue.getFloatValue(primitiveValue.getPrimitiveType());
            ((JetUnitNumber)property).setUnitValue(unitValue);
            break;
         case 5:
            ((JetNumber)property).set(primitiveValue.getFloatValue(primitiveValue.getPrimitiveType()));
            break;
         case 6:
         case 15:
            property.setObject(primitiveValue.getStringValue());
            break;
         case 7:
         case 8:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         default:
            break;
         case 9:
            // quotes are turned into a marker; the text after the first marker past the start is kept
            String markedText = primitiveValue.getStringValue().replaceAll("'", "\u0007");
            String vectorText = markedText.substring(markedText.indexOf("\u0007", 1) + 1);
            JetVector vector = (JetVector)property;
            vector.set(vectorText);
         }

         property.setCanChangeByOthers(false);
      }
   }

   private String getTagName(JetRptObject object) {
      return UpgradeName.getInstancePrefixTag(object);
   }

   private boolean matchesObject(CSSRuleKey key, JetRptObject object) {
      if (!key.getName().equals("*") && !key.getName().equals(this.getTagName(object))) {
         return false;
      } else if (!this.matchesCondition(key.getConditions(), object)) {
         return false;
      } else {
         if (key.getAdjSibling() != null) {
            CSSRuleKey siblingKey = key.getAdjSibling();
            JetRptObject sibling = this.getPreviousObject(object);
            if (sibling == null) {
               return false;
            } else {
               String siblingTag = this.getTagName(sibling);
               return !siblingKey.getName().equals("*") && !siblingKey.getName().equals(siblingTag) ? false : this.matchesObject(siblingKey, sibling);
            }
         } else {
            if (key.getAncestor() != null) {
               CSSRuleKey ancestorKey = key.getAncestor();

               for(JetRptObject ancestor = this.getRenderContainer(object); ancestor != null; ancestor = this.getRenderContainer(ancestor)) {
                  String ancestorTag = this.getTagName(ancestor);
                  if (ancestorKey.getName().equals("*") || ancestorKey.getName().equals(ancestorTag)) {
                     return this.matchesObject(ancestorKey, ancestor);
                  }
               }

               return false;
            } else if (key.getParent() != null) {
               CSSRuleKey parentKey = key.getParent();
               JetRptObject parent = this.getRenderContainer(object);
               if (parent == null) {
                  return false;
               } else {
                  String parentTag = this.getTagName(parent);
                  return !parentKey.getName().equals("*") && !parentKey.getName().equals(parentTag) ? false : this.matchesObject(parentKey, parent);
               }
            } else {
               return true;
            }
         }
      }
   }

   // paragraphs and replace elements are skipped when looking for the containing object
   private JetRptObject getRenderContainer(JetObject object) {
      JetRptObject parent = (JetRptObject)object.getParent();
      return parent instanceof Paragraph ? this.getRenderContainer(parent) : (parent instanceof ReplaceElement ? this.getRenderContainer(parent) : parent);
   }

   private JetRptObject findPreviousSibling(JetRptObject object) {
      JetRptObject parent = (JetRptObject)object.getParent();
      if (parent instanceof ReplaceElement) {
         JetRptObject paragraph = (JetRptObject)parent.getParent();
         Vector children = paragraph.getChildren();
         int index = children.indexOf(parent);
         if (index > 0) {
            ReplaceElement replaceElement = this.findReplaceElement(children, index - 1);
            if (replaceElement != null) {
               return replaceElement.getObject();
            }
         }

         JetRptObject container = (JetRptObject)paragraph.getParent();
         children = container.getChildren();
         index = children.indexOf(paragraph);
         --index;

         while(index >= 0) {
            Object child = children.get(index);
            if (child instanceof Paragraph) {
               ReplaceElement replaceElement = this.findReplaceElement(((JetRptObject)child).getChildren(), -1);
               if (replaceElement != null) {
                  return replaceElement.getObject();
               }
            } else {
               return (JetRptObject)child;
            }

            --index;
         }

         return null;
      } else {
         Vector siblings = parent.getChildren();
         int index = siblings.indexOf(object);
         return index != -1 && index != 0 ? (JetRptObject)siblings.elementAt(index - 1) : null;
      }
   }

   // searches backwards from the given index (or from the end if it is out of range)
   private ReplaceElement findReplaceElement(List list, int start) {
      ReplaceElement found = null;
      int size = list.size();
      int index;
      if (start >= 0 && start <= size - 1) {
         index = start;
      } else {
         index = size - 1;
      }

      for(; index >= 0; --index) {
         JetRptObject item = (JetRptObject)list.get(index);
         if (item instanceof ReplaceElement) {
            found = (ReplaceElement)item;
            break;
         }
      }

      return found;
   }

   private JetRptObject getPreviousObject(JetRptObject object) {
      return this.findPreviousSibling(object);
   }

   private boolean matchesCondition(Condition condition, JetRptObject object) {
      if (condition == null) {
         return true;
      } else {
         switch(condition.getConditionType()) {
         case Condition.SAC_AND_CONDITION:
            if (this.matchesCondition(((CombinatorCondition)condition).getFirstCondition(), object) && this.matchesCondition(((CombinatorCondition)condition).getSecondCondition(), object)) {
               return true;
            }

            return false;
         case Condition.SAC_OR_CONDITION:
            if (!this.matchesCondition(((CombinatorCondition)condition).getFirstCondition(), object) && !this.matchesCondition(((CombinatorCondition)condition).getSecondCondition(), object)) {
               return false;
            }

            return true;
         case Condition.SAC_NEGATIVE_CONDITION:
         default:
            System.out.println("[CSSHC]condition type = " + condition.getConditionType());
            return true;
         case Condition.SAC_POSITIONAL_CONDITION:
            return this.matchesPosition(object);
         case Condition.SAC_ATTRIBUTE_CONDITION:
            AttributeCondition attributeCondition = (AttributeCondition)condition;
            return this.matchesProperty(object, attributeCondition.getLocalName(), attributeCondition.getValue(), attributeCondition.getConditionType());
         case Condition.SAC_ID_CONDITION:
            AttributeCondition idCondition = (AttributeCondition)condition;
            return this.matchesProperty(object, "id", idCondition.getValue(), idCondition.getConditionType());
         case Condition.SAC_LANG_CONDITION:
            LangCondition langCondition = (LangCondition)condition;
            return this.matchesProperty(object, "lang", langCondition.getLang(), langCondition.getConditionType());
         case Condition.SAC_ONE_OF_ATTRIBUTE_CONDITION:
            AttributeCondition oneOfCondition = (AttributeCondition)condition;
            return this.matchesProperty(object, oneOfCondition.getLocalName(), oneOfCondition.getValue(), oneOfCondition.getConditionType());
         case Condition.SAC_BEGIN_HYPHEN_ATTRIBUTE_CONDITION:
            AttributeCondition hyphenCondition = (AttributeCondition)condition;
            return this.matchesProperty(object, hyphenCondition.getLocalName(), hyphenCondition.getValue(), hyphenCondition.getConditionType());
         case Condition.SAC_CLASS_CONDITION:
            AttributeCondition classCondition = (AttributeCondition)condition;
            return this.matchesProperty(object, "class", classCondition.getValue(), classCondition.getConditionType());
         case Condition.SAC_PSEUDO_CLASS_CONDITION:
            AttributeCondition pseudoCondition = (AttributeCondition)condition;
            return this.matchesProperty(object, pseudoCondition.getValue(), "true", pseudoCondition.getConditionType());
         }
      }
   }

   private boolean matchesProperty(JetRptObject object, String name, String value, int type) {
      JetProperty property = object.nameToProperty(name);
      if (property == null) {
         return false;
      } else {
         String propertyText = property.toUnitString();
         if (property != null) {
            switch(type) {
            case Condition.SAC_ONE_OF_ATTRIBUTE_CONDITION:
               if (propertyText.indexOf(value) != -1) {
                  return true;
               }

               return false;
            case Condition.SAC_BEGIN_HYPHEN_ATTRIBUTE_CONDITION:
               if (propertyText.startsWith(value + "-")) {
                  return true;
               }

               return false;
            default:
               if (value.compareTo(propertyText) == 0) {
                  return true;
               }

               return false;
            }
         } else {
            return false;
         }
      }
   }

   private boolean isFirstChild(JetRptObject object) {
      JetRptObject parent = (JetRptObject)object.getParent();
      if (parent instanceof ReplaceElement) {
         JetRptObject paragraph = (JetRptObject)parent.getParent();
         List children = paragraph.getChildren();
         int index = children.indexOf(parent);
         if (index > 0) {
            ReplaceElement replaceElement = this.findReplaceElement(children, children.indexOf(parent) - 1);
            if (replaceElement != null) {
               return false;
            }
         }

         JetRptObject container = (JetRptObject)paragraph.getParent();
         children = container.getChildren();
         index = children.indexOf(paragraph);
         --index;

         while(index >= 0) {
            Object child = children.get(index);
            if (child instanceof Paragraph) {
               ReplaceElement replaceElement = this.findReplaceElement(((JetRptObject)child).getChildren(), -1);
               if (replaceElement != null) {
                  return false;
               }
            } else {
               return false;
            }

            --index;
         }

         return true;
      } else {
         return parent.getChildren().indexOf(object) == 0;
      }
   }

   private boolean matchesPosition(JetRptObject object) {
      return this.isFirstChild(object);
   }
}
