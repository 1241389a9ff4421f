/*
 * Stand-in for the JDK's removed java.security.acl package (gone since JDK 14).
 * Compiled into java.base with --patch-module so the project's imports stay as they are.
 */
package java.security.acl;

/** A permission held in an access control list entry. */
public interface Permission {
    boolean equals(Object another);
}
