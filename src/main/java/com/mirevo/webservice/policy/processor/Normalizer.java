/*
 * Rewrites a policy tree into normal form: a new Policy holding one ExactlyOne whose children are
 * All alternatives. normalizeToAlternatives walks the root policy and, breadth first, every policy
 * nested inside an assertion. decompose and collectOptions split each component list into required
 * assertions and choice groups, Combinator merges them, and each choice-free list becomes a
 * RawAlternative. A nested policy becomes a RawPolicy that shares its alternatives list with the
 * owning RawAssertion, so filling one fills the other. expandAlternative and expandAssertion then
 * rebuild assertions around each nested alternative and combine them into the final All list.
 */
package com.mirevo.webservice.policy.processor;

import com.mirevo.webservice.policy.All;
import com.mirevo.webservice.policy.Assertion;
import com.mirevo.webservice.policy.ExactlyOne;
import com.mirevo.webservice.policy.Policy;
import com.mirevo.webservice.policy.PolicyComponent;
import com.mirevo.webservice.policy.PolicyException;
import com.mirevo.webservice.policy.PolicyReference;
import com.mirevo.webservice.policy.util.Combinator;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import jet.log.JRLogger;

/**
 * One instance can normalize several policies, since its only instance field is the reference map
 * and all working state is local to normalizeToAlternatives.
 */
public class Normalizer {

    private static JRLogger log = JRLogger.getLogger(Normalizer.class.getName());

    /**
     * Maps a reference's URI string to the Policy it names; the only lookup is in resolve.
     */
    private Map policyMap;

    public Normalizer(Map policyMap) {
        this.policyMap = policyMap;
    }

    private Policy resolve(PolicyReference policyReference) {
        String uri = policyReference.getReferencedPolicyUri().toString();
        // The key is the URI's string form, so the map must be keyed the same way; a URI that is
        // not a key gives null.
        return (Policy) policyMap.get(uri);
    }

    // Assertion
    final private class RawAssertion {
        /* non final */
        PolicyComponent component;

        /* non final */
        Collection policies = null;

        /**
         * Extension children of the assertion, collected by RawAlternative's constructor.
         */
        final Collection extras;

        /**
         * policies stays null unless the assertion has a nested policy or reference;
         * expandAssertion treats null and empty alike and keeps the original assertion.
         */
        RawAssertion(PolicyComponent component, Collection extras) {
            this.extras = extras;
            this.component = component;
        }
    }

    // Alternative
    final private class RawAlternative {
        /**
         * Nested policies found in this alternative's assertions, in document order;
         * normalizeToAlternatives queues them for later passes.
         */
        final List policies = new LinkedList();
        /**
         * One RawAssertion per component passed in; each component's children are read, so the
         * caller passes the required assertions that decompose found.
         */
        final Collection assertions = new LinkedList();

        RawAlternative(Collection subComponents) throws PolicyException {
            for (Iterator assertionI = subComponents.iterator(); assertionI.hasNext();) {
                RawAssertion assertion = new RawAssertion((PolicyComponent) assertionI.next(), new LinkedList());
                assertions.add(assertion);

                // Each child of an assertion must be a policy, a reference or an extension; any
                // other type aborts normalization with PolicyException, and so does a second
                // policy child.
                for (Iterator extersionI = assertion.component.getSubComponents().iterator(); extersionI.hasNext();) {
                    PolicyComponent next = (PolicyComponent) extersionI.next();
                    switch (next.getComponentType()) {
                        case PolicyComponent.POLICY : // fall through
                        case PolicyComponent.POLICY_REFERENCE : {
                            if (assertion.policies != null) {
                                throw new PolicyException("Unexpected multiple policy child");
                            }
                            // This list becomes the nested RawPolicy's alternatives. It stays
                            // empty until normalizeToAlternatives() dequeues that policy and fills it.
                            assertion.policies = new LinkedList();

                            // type 7 is a reference that has to be resolved first
                            RawPolicy rawPolicy = (next.getComponentType() == PolicyComponent.POLICY)
                                    ? new RawPolicy(next, assertion.policies)
                                    : new RawPolicy(resolve((PolicyReference) next), assertion.policies);
                            // Queued by normalizeToAlternatives(), so nested policies are expanded after the current
                            // level.
                            policies.add(rawPolicy);
                            break;
                        }
                        case PolicyComponent.EXTENSION : {
                            assertion.extras.add(next);
                            break;
                        }
                        default: {
                            throw new PolicyException("Unexpected child type: " + next.getComponentType());
                        }
                    }
                }
            }
        }
    }

    // Policy
    final private class RawPolicy {
        /**
         * The policy's own children, read once when the RawPolicy is built; decompose works on
         * this collection.
         */
        final Collection components;
        /**
         * Receives one RawAlternative per choice-free component list; for a nested policy it is
         * the same list held in RawAssertion.policies.
         */
        final Collection alternatives;

        RawPolicy(PolicyComponent component, Collection alternatives) {
            this.components = component.getSubComponents();
            this.alternatives = alternatives;
        }
    }

    /**
     * Scratch result of decompose: required assertions, plus one option collection per choice found.
     * It is reused across calls, so each call starts with clear().
     */
    final private class ContentDecomposition {
        /**
         * One entry per choice found, each the option list returned by collectOptions.
         */
        final List subComponents = new LinkedList();
        /**
         * Non-optional assertions found outside any choice.
         */
        final List assertions = new LinkedList();

        void clear() {
            subComponents.clear();
            assertions.clear();
        }
    }

    /**
     * Fills the root's alternatives and, through the shared lists, those of every nested policy,
     * then expands the root's alternatives. The inner loop runs until collections is empty, so all
     * combinations of one policy are decomposed before the next queued policy is taken.
     */
    private Collection normalizeToAlternatives(Policy rootPolicy) throws PolicyException {
        // One scratch decomposition serves every decompose call in the loops below.
        ContentDecomposition cd = new ContentDecomposition();

        // Nested RawPolicy objects still to be decomposed, in the order their alternatives were
        // built.
        Queue policies = new LinkedList();
        // Component collections produced by Combinator for the current policy, each waiting for
        // its own decompose pass.
        Queue collections= new LinkedList();

        RawPolicy rawPolicy = new RawPolicy(rootPolicy, new LinkedList());
        // rawPolicy is reassigned by the outer loop, so the root is kept here for the final
        // expansion.
        final RawPolicy parent = rawPolicy;

        do {
            Collection list = rawPolicy.components;
            do {
                decompose(list, cd);
                // No choices left, so the required assertions form one finished alternative.
                // Example: a policy holding All{A, B} and no ExactlyOne gives cd.assertions [A, B]
                // and a single RawAlternative.
                if (cd.subComponents.isEmpty()) {
                    RawAlternative rawAlternative = new RawAlternative(cd.assertions);
                    rawPolicy.alternatives.add(rawAlternative);

                    if (!rawAlternative.policies.isEmpty()) {
                        policies.addAll(rawAlternative.policies);
                    }
                } else {
                    // The inner loop feeds each result back through decompose, so choices inside a
                    // result are split on later passes.
                    Collection results = Combinator.combine(cd.assertions, cd.subComponents, false);
                    // A null or empty result queues nothing, so this pass adds no alternative.
                    if (results != null && !results.isEmpty()) {
                        collections.addAll(results);
                    }
                }
            } while ((list = (Collection) collections.poll()) != null);
        } while ((rawPolicy = (RawPolicy) policies.poll()) != null);

        // expandAlternative expands nested alternatives through expandAssertion.
        Collection results = new LinkedList();
        // Each root alternative may yield several All components, one per combination of its
        // assertions' forms.
        for (Iterator i = parent.alternatives.iterator(); i.hasNext();) {
            results.addAll(expandAlternative((RawAlternative) i.next()));
        }

        return results;
    }

    /**
     * Breadth-first flattening of one component list. Policy, All and resolved references are
     * inlined into the same queue, so their children count as siblings of the list's own children.
     * Each ExactlyOne and each optional assertion becomes one choice group, a plain assertion is
     * required, and any other type throws PolicyException.
     */
    private void decompose(Collection subComponents, ContentDecomposition contentDecomposition) throws PolicyException {
        contentDecomposition.clear();

        Queue queue = new LinkedList(subComponents);
        PolicyComponent component;
        while ((component = (PolicyComponent) queue.poll()) != null) {
            switch(component.getComponentType()) {
                case PolicyComponent.ASSERTION : {
                    Assertion assertion = (Assertion) component;
                    // An optional assertion becomes a two-way choice: the assertion present, or an
                    // empty All.
                    if (assertion.isOptional()) {
                        ExactlyOne exactlyOne = new ExactlyOne();
                        All all = new All();
                        // A required copy, so the assertion in the caller's policy stays optional.
                        Assertion required = assertion.duplicateWithParameter(true);
                        required.setOptional(false);
                        all.addSubComponent(required);
                        exactlyOne.addSubComponent(all);
                        exactlyOne.addSubComponent(new All());

                        contentDecomposition.subComponents.add(collectOptions(exactlyOne.getSubComponents()));
                    } else {
                        contentDecomposition.assertions.add(component);
                    }
                    break;
                }
                case PolicyComponent.POLICY : // fall trough
                case PolicyComponent.ALL : {
                    queue.addAll(component.getSubComponents());
                    break;
                }
                case PolicyComponent.EXACTLYONE : {
                    contentDecomposition.subComponents.add(collectOptions(component.getSubComponents()));
                    break;
                }
                case PolicyComponent.POLICY_REFERENCE : {
                    // A reference is resolved and its children inlined, just as a nested Policy's
                    // are.
                    queue.addAll(resolve((PolicyReference) component).getSubComponents());
                    break;
                }
                default:
                    throw new PolicyException("Unexpected child type: " + component.getComponentType());
            }
        }
    }

    /**
     * Turns the children of an ExactlyOne into a flat list of options. Nested ExactlyOne children
     * are spliced in, so a choice inside a choice becomes one larger choice; All and Policy stay
     * whole as single options, a reference becomes its resolved Policy, and a plain assertion is
     * an option on its own. Example: ExactlyOne{A, ExactlyOne{B, All{C, D}}} gives [A, B, All{C,
     * D}].
     */
    private Collection collectOptions(Collection subComponents) throws PolicyException {
        Collection actuals = new LinkedList();

        Queue queue = new LinkedList(subComponents);
        PolicyComponent component;
        while ((component = (PolicyComponent) queue.poll()) != null) {
            switch(component.getComponentType()) {
                case PolicyComponent.ASSERTION : {
                    Assertion assertion = (Assertion) component;
                    if (assertion.isOptional()) {
                        ExactlyOne exactlyOne = new ExactlyOne();
                        All all = new All();
                        Assertion required = assertion.duplicateWithParameter(true);
                        required.setOptional(false);
                        all.addSubComponent(required);
                        exactlyOne.addSubComponent(all);
                        exactlyOne.addSubComponent(new All());

                        // The recursive call returns the two All options, required copy and empty,
                        // which go to the back of the queue and are then added whole.
                        queue.addAll(collectOptions(exactlyOne.getSubComponents()));
                    } else {
                        actuals.add(component);
                    }
                    break;
                }
                case PolicyComponent.ALL : // fall through
                case PolicyComponent.POLICY : {
                    actuals.add(component);
                    break;
                }
                case PolicyComponent.EXACTLYONE : {
                    queue.addAll(component.getSubComponents());
                    break;
                }
                case PolicyComponent.POLICY_REFERENCE : {
                    actuals.add(resolve((PolicyReference) component));
                    break;
                }
                default:
                    throw new PolicyException("Unexpected child type: " + component.getComponentType());
            }
        }

        return actuals;
    }

    /**
     * Builds the All components for one raw alternative. Assertions with one form are kept
     * together in nonAssertions; each assertion with several forms adds a group, and Combinator
     * picks one form per group. Example: assertion A with one form, and B whose nested policy has
     * two alternatives, give nonAssertions [A] and one group [B1, B2]; one All is built per
     * collection Combinator returns.
     */
    private List expandAlternative(RawAlternative rawAlternative) {
        List nonAssertions = new LinkedList();
        Collection assertions = new LinkedList();

        if (!rawAlternative.assertions.isEmpty()) {
            Queue theAssertions = new LinkedList(rawAlternative.assertions);
            RawAssertion theAssertion;
            while ((theAssertion = (RawAssertion) theAssertions.poll()) != null) {
                List thisCombinable = expandAssertion(theAssertion);
                // expandAssertion never returns an empty list, so size 1 means the assertion has a single
                // form.
                if (thisCombinable.size() == 1) {
                    nonAssertions.addAll(thisCombinable);
                } else {
                    assertions.add(thisCombinable);
                }
            }
        }

        List components = new LinkedList();
        // With no multi-form assertions there is a single combination, so one All is built; this
        // branch also covers an alternative with no assertions.
        if (assertions.isEmpty()) {
            All theCombination = new All();
            theCombination.addSubComponent(nonAssertions);
            components.add(theCombination);
        } else {
            for (Iterator i = Combinator.combine(nonAssertions, assertions, true).iterator(); i.hasNext();) {
                All theCombination = new All();
                theCombination.addSubComponent((Collection) i.next());
                components.add(theCombination);
            }
        }
        return components;
    }

    /**
     * Returns the forms an assertion can take: the original component when it has no nested
     * alternatives, otherwise one duplicate per All from its nested policy's expanded
     * alternatives, each duplicate holding a Policy whose ExactlyOne has that single All.
     */
    private List expandAssertion(RawAssertion rawAssertion) {
        List all = new LinkedList();
        if (rawAssertion.policies != null && !rawAssertion.policies.isEmpty()) {
            // Recursing through expandAlternative expands policies nested at any depth, the inner
            // ones completing before the outer assertion is rebuilt.
            Queue theAlternatives = new LinkedList(rawAssertion.policies);
            RawAlternative theAlternative;
            while ((theAlternative = (RawAlternative) theAlternatives.poll()) != null) {
                all.addAll(expandAlternative(theAlternative));
            }
        }

        List assertions = new LinkedList();

        boolean subAlternatived = !all.isEmpty();
        if (subAlternatived) {
            for (Iterator i = all.iterator(); i.hasNext();) {
                ExactlyOne exactlyOne = new ExactlyOne();
                exactlyOne.addSubComponent((All) i.next());

                Policy policy = new Policy();
                policy.addSubComponent(exactlyOne);

                // A fresh duplicate is requested on every iteration, and each receives exactly one
                // nested Policy.
                Assertion assertion = ((Assertion) rawAssertion.component).duplicateWithParameter(false);
                assertion.addSubComponent(policy);

                assertions.add(assertion);
            }
        } else {
            assertions.add((Assertion) rawAssertion.component);
        }
        return assertions;
    }

    /**
     * Public entry point. A PolicyException from any level of the walk is logged and turned into a
     * null return, so callers must check for null. The result takes the source policy's id, name
     * and namespace version.
     */
    public Policy normalize(Policy policy) {
        try {
            Collection alternatives = normalizeToAlternatives(policy);

            Policy normalized = new Policy(policy.getId(), policy.getName(), policy.getNamespaceVersion());

            ExactlyOne exactlyOne = new ExactlyOne();
            exactlyOne.addSubComponent(alternatives);

            normalized.addSubComponent(exactlyOne);
            return normalized;
        } catch (PolicyException e) {
            log.error(e);
            return null;
        }
    }
}
