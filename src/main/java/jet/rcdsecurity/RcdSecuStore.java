/*
 * Holds SecuRowInfo rows, as produced by RSTextReader, and turns them into a JetRecordSecurity
 * through convert. Only SecuRowInfo children are accepted. convert splits list-valued user, role,
 * email and title cells and, depending on which are present, adds users, roles, links and filters.
 * A user with neither role nor filter is marked as admin. splitValues uses the same quote-joining
 * rule as RSTextReader.parse, and the deep copy duplicates the rows the same way JetSecuContainer
 * does.
 */
package jet.rcdsecurity;

import com.mirevo.interfaces.query.UserInfo;

import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.datasource.oracle.MyStringTokenizer;
import jet.log.JRLogger;

import toolkit.db.DbTools;

public class RcdSecuStore extends JetObject implements JetContainable {
    Vector rows = new Vector(1);
    static String listSeparator = RSTextReader.listSeparator;
    static String quoteChar = DbTools.sQuoteChar;
    private static JRLogger logger = JRLogger.getLogger(RcdSecuStore.class.getName());

    public JetObject add(JetObject child) {
        // Any other object is ignored but still returned, so callers cannot tell from the result
        // whether it was stored.
        if (child instanceof SecuRowInfo && !rows.contains(child)) {
            rows.addElement(child);
            child.setParent(this);
        }
        return child;
    }

    public JetObject addChild(JetObject child) {
        if (child instanceof SecuRowInfo) {
            rows.addElement(child);
            child.setParent(this);
        }
        return child;
    }

    public JetObject remove(JetObject child) {
        JetObject removed = rows.removeElement(child) ? child : null;
        if (removed != null)
            child.setParent(null);

        return removed;
    }

    public void removeAll() {
        // Walking backwards keeps the indices still to visit valid while elements are removed.
        for (int index = rows.size() - 1; index > -1; --index)
            remove((JetObject) rows.elementAt(index));

    }

    public void broadcast(JetObject object, int type) {
    }

    public Vector getChildren() {
        return rows;
    }

    public boolean canBeBrowse() {
        return false;
    }

    // Builds the user/role security model from the stored rows; list-valued cells fan out per entry.
    public JetRecordSecurity convert() {
        JetRecordSecurity security = new JetRecordSecurity();
        for (int rowIndex = 0; rowIndex < rows.size(); ++rowIndex) {
            SecuRowInfo row = (SecuRowInfo) rows.elementAt(rowIndex);
            String user = row.getUser();
            String role = row.getRole();
            String email = row.getEmail();
            String title = row.getTitle();
            JetSecuFilterInfo filter = row.getFilter();
            // A cell is a list only if the separator appears after its first character, e.g. "a|b"
            // is split but "|a" is not.
            Vector users = isMultiValued(user) ? splitValues(user) : null;
            Vector roles = isMultiValued(role) ? splitValues(role) : null;
            Vector emails = isMultiValued(email) ? splitValues(email) : null;
            Vector titles = isMultiValued(title) ? splitValues(title) : null;
            // Used when a user has no email at its own position; e.g. users "u1|u2|u3" with emails
            // "e1|e2" give u3 the email e2.
            String defaultEmail = emails == null ? email : (String) emails.lastElement();
            // With a role list this is the last role, used only to test whether any role is
            // present; the loop below reassigns it to each listed role in turn.
            String roleName = roles == null ? role : (String) roles.lastElement();
            String defaultTitle = titles == null ? title : (String) titles.lastElement();
            if (users != null) {
                for (int userIndex = 0; userIndex < users.size(); ++userIndex) {
                    String userName = (String) users.elementAt(userIndex);
                    if (isNonBlank(userName)) {
                        UserInfo userInfo;
                        // With no role, a filter is attached to the user directly, and with no
                        // filter the user is marked admin.
                        if (!isNonBlank(roleName)) {
                            if (filter == null) {
                                userInfo = security.addUser(userName);
                                ((JetUserInfo) userInfo).setAdmin();
                            } else
                                userInfo = security.addUserSecu(userName, filter);
                        } else {
                            // With roles, the filter goes on each role rather than on the user, so
                            // it applies to every user of that role.
                            userInfo = security.addUser(userName);
                            if (roles != null) {
                                for (int roleIndex = 0; roleIndex < roles.size(); ++roleIndex) {
                                    roleName = (String) roles.elementAt(roleIndex);
                                    if (filter == null)
                                        security.addUserRole(userName, roleName);
                                    else
                                        security.addRole(roleName, userName, filter);
                                }
                            } else if (roleName != null)
                                if (filter == null)
                                    security.addUserRole(userName, roleName);
                                else
                                    security.addRole(roleName, userName, filter);

                        }
                        // Email and title are matched to users by position in their lists, falling
                        // back to the default when a list is absent or too short.
                        userInfo.setEmail(emails == null || userIndex >= emails.size() ? defaultEmail : (String) emails.elementAt(userIndex));
                        userInfo.setTitle(titles == null || userIndex >= titles.size() ? defaultTitle : (String) titles.elementAt(userIndex));
                    }
                }
            } else if (isNonBlank(user)) {
                // A single user gets the default email and title directly, as they are the last
                // list entries or the raw cell.
                UserInfo userInfo = security.addUser(user);
                userInfo.setEmail(defaultEmail);
                userInfo.setTitle(defaultTitle);
                // Same rule as for listed users: no role means a direct filter, or admin when
                // there is no filter either.
                if (!isNonBlank(roleName)) {
                    if (filter != null)
                        userInfo.addSecuFilterInfo(filter);
                    else
                        ((JetUserInfo) userInfo).setAdmin();
                }
                if (roles != null) {
                    for (int roleIndex = 0; roleIndex < roles.size(); ++roleIndex)
                        security.addRole((String) roles.elementAt(roleIndex), user, filter);

                } else if (isNonBlank(roleName))
                    security.addRole(roleName, user, filter);
            } else if (roles != null) {
                // A row with roles but no user defines roles on their own, with or without a
                // filter.
                for (int roleIndex = 0; roleIndex < roles.size(); ++roleIndex) {
                    String listedRole = (String) roles.elementAt(roleIndex);
                    if (filter == null)
                        security.addRole(listedRole);
                    else
                        security.addRoleSecu(listedRole, filter);
                }
            } else if (isNonBlank(roleName))
                security.addRole(roleName, filter);

        }
        return security;
    }

    private boolean isMultiValued(String value) {
        // Blank or null values are never lists.
        if (isNonBlank(value))
            return value.indexOf(listSeparator) > 0;
        else
            return false;
    }

    private Vector splitValues(String value) {
        MyStringTokenizer tokenizer = new MyStringTokenizer(value, listSeparator);
        Vector values = new Vector();
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token != null)
                if (token.startsWith(quoteChar)) {
                    // Same joining rule as RSTextReader.parse, but always with the pipe separator
                    // and quote from the static fields.
                    while (tokenizer.hasMoreTokens() && (token.length() < 2 * quoteChar.length() || !token.endsWith(quoteChar)))
                        token = token + listSeparator + tokenizer.nextToken();
                    if (token.length() >= 2 * quoteChar.length() && token.endsWith(quoteChar))
                        token = token.substring(quoteChar.length(), token.length() - quoteChar.length());
                } else
                    token = token.trim();
            values.addElement(token);
        }
        // With no tokens, null is returned, and convert then uses the raw cell as a single value.
        return values.size() > 0 ? values : null;
    }

    private boolean isNonBlank(String value) {
        return RSTextReader.hasText(value);
    }

    public boolean isEmpty() {
        // Empty when no rows are stored.
        return rows != null && rows.size() != 0 ? false : true;
    }

    public String toString() {
        String text = "";
        for (int index = 0; index < rows.size(); ++index) {
            text = text + index + ": " + rows.elementAt(index).toString() + "\n";
        }
        return text;
    }

    public String getInstancePrefix() {
        return "SecurityStore";
    }

    public JetObject deepDupWithoutCopyProperties(Hashtable originalToCopy, Hashtable copyToOriginal, boolean copyTemplate, boolean copyInstName) {
        JetObject copy = null;
        try {
            // Needs a no-argument constructor; a failure is logged and yields null, or the partly
            // built copy if it happens later.
            copy = (JetObject) getClass().newInstance();
            if (copyInstName)
                copy.setInstName(getInstName());

            if (copyTemplate)
                copy.setTemplate(getTemplate());

            originalToCopy.put(this, copy);
            copyToOriginal.put(copy, this);
            if (this instanceof JetContainable) {
                Vector childList = getChildren();
                for (int index = 0; index < childList.size(); ++index) {
                    JetObject child = (JetObject) childList.elementAt(index);
                    ((RcdSecuStore) copy).addChild(child.deepDupWithoutCopyProperties(originalToCopy, copyToOriginal, copyTemplate, copyInstName));
                }
            }
        } catch (Exception e) {
            if (logger.isErrorEnabled())
                logger.error("", e);

        }
        return copy;
    }
}
