package com.mirevo.webservice.policy.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds every combination of fixed items with one option taken from each choice.
 */
public class Combinator {
    /**
     * Each result holds all of fixed followed by one option of every choice, choices taken in
     * order; for example fixed [a] with choices [[b, c], [d]] gives [a, b, d] and [a, c, d]. A
     * choice without options is skipped when skipEmpty is true; otherwise it leaves no
     * combination and the result is empty.
     * 
     * @param fixed
     *            items that every result holds
     * @param choices
     *            a collection of option collections
     */
    public static Collection combine(Collection fixed, Collection choices, boolean skipEmpty) {
        List results = new LinkedList();
        // Starts with one combination, the fixed items alone, so no choices gives just [fixed].
        results.add(new LinkedList(fixed));
        for (Iterator c = choices.iterator(); c.hasNext();) {
            Collection options = (Collection) c.next();
            if (options.isEmpty()) {
                if (skipEmpty) {
                    continue;
                }
                // An empty choice leaves nothing to pick, so no combination can hold one of its
                // options.
                return new LinkedList();
            }
            List next = new LinkedList();
            for (Iterator r = results.iterator(); r.hasNext();) {
                List result = (List) r.next();
                for (Iterator o = options.iterator(); o.hasNext();) {
                    // Each pairing gets its own copy so no two results share a list; 2 results and
                    // 3 options give 6.
                    List combination = new LinkedList(result);
                    combination.add(o.next());
                    next.add(combination);
                }
            }
            results = next;
        }
        return results;
    }
}
