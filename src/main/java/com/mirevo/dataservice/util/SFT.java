package com.mirevo.dataservice.util;

import com.mirevo.dataservice.relational.datasource.relational.RDBJoin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jet.dataengine8.core.queryengine.transform.JoinObject;

/**
 * The shared constants of the data service: those of the data engine and the empty arrays and
 * list of its query transform.
 */
public class SFT extends jet.dataengine8.util.SFT {

    /** Empty and unmodifiable. */
    public static final List ZERO_ARRAY_LIST = Collections.unmodifiableList(new ArrayList(0));

    /**
     * Shared zero-length arrays let a method return "none" without allocating. Being empty, they
     * cannot be changed by any caller.
     */
    public static final JoinObject[] ZERO_JOINOBJECT_ARRAY = new JoinObject[0];

    public static final RDBJoin[] ZERO_RDBJOIN_ARRAY = new RDBJoin[0];
}
