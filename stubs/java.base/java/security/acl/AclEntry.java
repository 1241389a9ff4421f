/*
 * Stand-in for the JDK's removed java.security.acl package (gone since JDK 14).
 * Compiled into java.base with --patch-module so the project's imports stay as they are.
 */
package java.security.acl;

import java.security.Principal;

/** One entry of an access control list: a principal and whether it grants or denies. */
public interface AclEntry extends Cloneable {
    /**
     * The JDK interface also declares setters, permission methods and clone; this stub declares
     * only these two.
     */
    Principal getPrincipal();

    boolean isNegative();
}
