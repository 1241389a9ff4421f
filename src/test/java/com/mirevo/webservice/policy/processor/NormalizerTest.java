/*
 * Tests that Normalizer turns a Policy into one ExactlyOne whose members are All alternatives.
 * Optional assertions split into a with and a without alternative, choices nested in an All are
 * multiplied out, and PolicyReferences are resolved through the map given to the constructor,
 * keyed by the reference's URI text. One Normalizer is reused across several normalize calls, so
 * it must not alter the policies it reads.
 */
package com.mirevo.webservice.policy.processor;

import static org.junit.Assert.assertEquals;

import com.mirevo.webservice.policy.All;
import com.mirevo.webservice.policy.Assertion;
import com.mirevo.webservice.policy.ExactlyOne;
import com.mirevo.webservice.policy.Policy;
import com.mirevo.webservice.policy.PolicyReference;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.junit.Test;

public class NormalizerTest {
    private static Assertion assertion(String name, boolean optional) {
        // All assertions share one namespace; the flag marks the assertion optional.
        return new Assertion(new QName("urn:test", name), optional);
    }

    /**
     * Asserts that the normalized policy holds a single top component and returns that
     * ExactlyOne's alternatives; the cast fails if the top component is anything else.
     */
    private static List alternatives(Policy normalized) {
        assertEquals(1, normalized.getSubComponents().size());
        return ((ExactlyOne) normalized.getSubComponents().get(0)).getSubComponents();
    }

    @Test
    public void optionalAssertionGivesTwoAlternatives() {
        Policy policy = new Policy("p1", "name", "1.5");
        policy.addSubComponent(assertion("A", false));
        policy.addSubComponent(assertion("B", true));
        // Required A with optional B gives the alternatives {A, B} and {A}, so the sizes are 2 and
        // 1.
        Policy normalized = new Normalizer(new HashMap()).normalize(policy);
        assertEquals("p1", normalized.getId());
        List alternatives = alternatives(normalized);
        assertEquals(2, alternatives.size());
        int[] sizes = { ((All) alternatives.get(0)).getSubComponents().size(), ((All) alternatives.get(1)).getSubComponents().size() };
        // The sizes are summed to 3 because the order of the two alternatives is not fixed.
        assertEquals(3, sizes[0] + sizes[1]);
    }

    @Test
    public void optionalAssertionStaysOptionalForLaterPasses() {
        Policy referenced = new Policy();
        referenced.addSubComponent(assertion("B", true));
        Map map = new HashMap();
        map.put("#ref", referenced);
        Policy policy = new Policy();
        policy.addSubComponent(new PolicyReference(URI.create("#ref")));
        Normalizer normalizer = new Normalizer(map);
        // The referenced optional B gives {B} and {}.
        assertEquals(2, alternatives(normalizer.normalize(policy)).size());
        // the same policy again, and the referenced one reached from two places in one run
        assertEquals(2, alternatives(normalizer.normalize(policy)).size());
        // Two references to the same optional B give 2 × 2 = 4 alternatives, which holds only if
        // earlier runs left B optional.
        policy.addSubComponent(new PolicyReference(URI.create("#ref")));
        assertEquals(4, alternatives(normalizer.normalize(policy)).size());
    }

    @Test
    public void choicesInsideAllAreMultipliedAndReferencesResolved() {
        Policy referenced = new Policy();
        referenced.addSubComponent(assertion("R", false));
        Map map = new HashMap();
        map.put("#ref", referenced);

        ExactlyOne first = new ExactlyOne();
        first.addSubComponent(assertion("X", false));
        first.addSubComponent(assertion("Y", false));
        ExactlyOne second = new ExactlyOne();
        second.addSubComponent(assertion("U", false));
        second.addSubComponent(assertion("V", false));
        All all = new All();
        all.addSubComponent(first);
        all.addSubComponent(second);
        Policy policy = new Policy();
        policy.addSubComponent(all);
        policy.addSubComponent(new PolicyReference(URI.create("#ref")));

        List alternatives = alternatives(new Normalizer(map).normalize(policy));
        // The two choices give 2 × 2 combinations, and the referenced R adds one required
        // assertion to each: 4 alternatives.
        assertEquals(4, alternatives.size());
        for (int i = 0; i < alternatives.size(); i++) {
            // R, one of X/Y and one of U/V
            assertEquals(3, ((All) alternatives.get(i)).getSubComponents().size());
        }
    }

    @Test
    public void emptyChoiceLeavesNoAlternative() {
        Policy policy = new Policy();
        policy.addSubComponent(assertion("A", false));
        policy.addSubComponent(new ExactlyOne());
        // An ExactlyOne with no members offers no alternative, so its product with A is empty: 1 ×
        // 0 = 0.
        assertEquals(0, alternatives(new Normalizer(new HashMap()).normalize(policy)).size());
    }
}
