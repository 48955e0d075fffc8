/*
 * Emulates a fixed enumeration of ten diagram types, each pairing an int code with a lowercase
 * name. Callers map either form back to the shared constant through the two get overloads, or walk
 * VALUES. Because the constructor is private, only these ten instances exist, so identity
 * comparison between them is reliable. Both lookups return null for unknown input rather than
 * throwing.
 */
package com.belvidex.poseidon.repositorybase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Helper enum class for diagram types.
 */
public final class DslGenDiagramType {

    private String name;
    private int value;

    /**
     * The codes run 0 to 9 without gaps. These values are the switch labels in get(int).
     */
    public static final int CLASS = 0;
    public static final int PACKAGE = 1;
    public static final int USE_CASE = 2;
    public static final int ACTIVITY = 3;
    public static final int STATE = 4;
    public static final int COMPONENT = 5;
    public static final int DEPLOYMENT = 6;
    public static final int OBJECT = 7;
    public static final int SEQUENCE = 8;
    public static final int DOMAIN = 9;
    
    /**
     * Each literal's name is the exact string that get(String) compares against, including case
     * and underscore.
     */
    public static final DslGenDiagramType CLASS_LITERAL = new DslGenDiagramType(CLASS, "class");
    public static final DslGenDiagramType PACKAGE_LITERAL = new DslGenDiagramType(PACKAGE, "package");
    public static final DslGenDiagramType USE_CASE_LITERAL = new DslGenDiagramType(USE_CASE, "use_case");
    public static final DslGenDiagramType ACTIVITY_LITERAL = new DslGenDiagramType(ACTIVITY, "activity");
    public static final DslGenDiagramType STATE_LITERAL = new DslGenDiagramType(STATE, "state");
    public static final DslGenDiagramType COMPONENT_LITERAL = new DslGenDiagramType(COMPONENT, "component");
    public static final DslGenDiagramType DEPLOYMENT_LITERAL = new DslGenDiagramType(DEPLOYMENT, "deployment");
    public static final DslGenDiagramType OBJECT_LITERAL = new DslGenDiagramType(OBJECT, "object");
    public static final DslGenDiagramType SEQUENCE_LITERAL = new DslGenDiagramType(SEQUENCE, "sequence");
    public static final DslGenDiagramType DOMAIN_LITERAL = new DslGenDiagramType(DOMAIN, "domain");


    /**
     * Entries are ordered by code, so index i holds the type whose value is i. For example, index
     * 4 holds STATE_LITERAL.
     */
    private static final DslGenDiagramType[] VALUES_ARRAY = new DslGenDiagramType[] {
                                               CLASS_LITERAL,
                                               PACKAGE_LITERAL,
                                               USE_CASE_LITERAL,
                                               ACTIVITY_LITERAL,
                                               STATE_LITERAL,
                                               COMPONENT_LITERAL,
                                               DEPLOYMENT_LITERAL,
                                               OBJECT_LITERAL,
                                               SEQUENCE_LITERAL,
                                               DOMAIN_LITERAL
                                                                    };

    
    /**
     * This is a read-only view over the private array, so callers can iterate all ten types but
     * cannot add or replace entries.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));


    /**
     * Scans linearly with a case-sensitive equals. "state" returns STATE_LITERAL, but "State" or a
     * null name matches nothing and yields null.
     */
    public static DslGenDiagramType get(String name) {
        DslGenDiagramType result = null;
        for (int i = 0; i < VALUES_ARRAY.length; i++) {
            result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Maps a code through the switch. For example, get(8) returns SEQUENCE_LITERAL, while get(10)
     * or get(-1) falls through and returns null.
     */
    public static DslGenDiagramType get(int value) {
        switch (value) {
            case CLASS: return CLASS_LITERAL;
            case PACKAGE: return PACKAGE_LITERAL;
            case USE_CASE: return USE_CASE_LITERAL;
            case ACTIVITY: return ACTIVITY_LITERAL;
            case STATE: return STATE_LITERAL;
            case COMPONENT: return COMPONENT_LITERAL;
            case DEPLOYMENT: return DEPLOYMENT_LITERAL;
            case OBJECT: return OBJECT_LITERAL;
            case SEQUENCE: return SEQUENCE_LITERAL;
            case DOMAIN: return DOMAIN_LITERAL;
        }
        return null;
    }

    /**
     * Being private, this constructor confines instances to the ten literals above.
     */
    private DslGenDiagramType(int newValue, String newName) {
        this.name = newName;
        this.value = newValue;
    }

    public String getName() {
        return this.name;
    }

    public int getValue() {
        return this.value;
    }
}
