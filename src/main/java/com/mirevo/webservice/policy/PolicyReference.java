/*
 * A leaf component that stands for another policy by its URI alone; it reports POLICY_REFERENCE
 * and has no children.
 */
package com.mirevo.webservice.policy;

import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * wsp:PolicyReference: stands for the policy found under its URI.
 */
public class PolicyReference implements PolicyComponent {
    private URI uri;

    public PolicyReference(URI uri) {
        this.uri = uri;
    }

    public URI getReferencedPolicyUri() {
        return uri;
    }

    public int getComponentType() {
        return POLICY_REFERENCE;
    }

    public List getSubComponents() {
        // A shared, immutable empty list, so adding children to it fails.
        return Collections.EMPTY_LIST;
    }
}
