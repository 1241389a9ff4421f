/*
 * Stand-in for the JDK's removed java.security.acl package (gone since JDK 14).
 * Compiled into java.base with --patch-module so the project's imports stay as they are.
 */
package java.security.acl;

public class NotOwnerException extends Exception {
    public NotOwnerException() {
        super();
    }
}
