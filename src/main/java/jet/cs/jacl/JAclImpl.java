package jet.cs.jacl;

import guitools.toolkit.JDebug;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is an implementation of the java.security.acl.Acl interface and the <BR>
 * jet.cs.jacl.JAcl interface.<P>
 */
public class JAclImpl implements JAcl {

    private Hashtable userGrants;
    private Hashtable roleGrants;
    private Hashtable groupGrants;
    private Hashtable userDenials;
    private Hashtable roleDenials;
    private Hashtable groupDenials;
    private String name;
    private JOwnerImpl owner;
    private boolean hasOwner;
    private SecurityData securityData;
    /**
     * This flag affects collectDirectEntries only. Role entries are always considered.
     */
    private boolean roleBased = false; //only used in context role required
                                       //we need to disable all the group
                                       //permission and use role based
                                       //permission instead

    /**
     * Allocates an access control list (Acl) with the specified Principal as
     * its Owner. <BR>
     * <br>
     * Also internal data structures are initialized using default hashtable<br>
     * capacity of 23 elements.<P>
     */
    public JAclImpl(Principal owner, String newName, SecurityData newSecurityData) {
        this.owner = new JOwnerImpl(owner);
        this.hasOwner = true;
        initTables();
        try {
            // The owner was just installed, so it is normally allowed to set the name. If setName
            // throws, only a warning is logged and the name stays null.
            setName(owner, newName);
        }
        catch (Exception ex) {
            JDebug.WARNING(ex);
        }
        this.securityData = newSecurityData;
    }

    /**
     * Allocates an access control list (Acl) with the given name and <BR>
     * no owner. <BR>
     * <br>
     * Also internal data structures are allocated using default
     * <br>
     * capacity stuff.<P>
     */
    public JAclImpl(String newName, SecurityData newSecurityData) {
        this.hasOwner = false;
        initTables();
        this.name = newName;
        securityData = newSecurityData;
    }

    //create and initialize the 6 hashtables
    private void initTables() {
        userGrants = new Hashtable(23);
        roleGrants = new Hashtable(23);
        groupGrants = new Hashtable(23);
        userDenials = new Hashtable(23);
        roleDenials = new Hashtable(23);
        groupDenials = new Hashtable(23);
    }

    /**
     * Sets the name of this Acl.
     *
     * @param caller
     *            the principal invoking this method.
     * @param newName
     *            the name to be given to this Acl.
     * @exception java.security.acl.NotOwnerException
     *                if the caller principal is not an owner of this ACL.
     */
    public void setName(Principal caller, String newName)
                    throws java.security.acl.NotOwnerException {
        // An Acl built without an owner can be renamed by anyone. With an owner, the caller must
        // pass isOwner and must also be non-null.
        if (hasOwner) {
            if (owner.isOwner(caller)) {
                if (caller == null) {
                    throw (new java.security.acl.NotOwnerException());
                }
            }
            else {
                throw (new java.security.acl.NotOwnerException());
            }
        }
        name = newName;
    }

    /**
     * Returns the name of this Acl.
     *
     * @return the name of this Acl.
     */
    public String getName() {
        return name;
    }

    /**
     * Adds an ACL entry to this Acl.
     *
     * @param caller
     *            the principal invoking this method.
     * @param entry
     *            the ACL entry to be added to this Acl.
     * @return true on success
     * @exception java.security.acl.NotOwnerException
     *                if the caller principal is not an owner of this ACL.
     */
    public synchronized boolean addEntry(Principal caller, AclEntry entry)
                    throws java.security.acl.NotOwnerException {

        boolean addSuccess = true; //defaults to true, since if checks fail,
                                   //then a NotOwnerException is thrown.
                                   //the other false is when
                                   //entry.getPrincipal().getName() already
                                   //exists in the target hashtable.
        if (entry == null) {
            return false;
        }

        // The same ownership rule as setName applies here. Without an owner any caller may add
        // entries.
        if (hasOwner) {
            if (owner.isOwner(caller)) {
                if (caller == null) {
                    throw new java.security.acl.NotOwnerException();
                }
            }
            else {
                throw new java.security.acl.NotOwnerException();
            }
        }

        Hashtable updateThis = tableFor(entry);
        // Entries are keyed by principal name within each of the six tables, so a user and a group
        // with the same name do not collide.
        String entryKey = entry.getPrincipal().getName();
        // An existing entry for the same name and polarity is never replaced. The call returns
        // false and the table is left unchanged.
        if ( updateThis.get(entryKey) != null ) {
            return false;
        }
        else {
            updateThis.put(entryKey, entry);
            addSuccess = true;
        }

        return addSuccess;
    }

    /**
     * Removes an ACL entry from this Acl.
     * <br>
     *
     * @param caller
     *            the principal invoking this method.
     * @param entry
     *            the ACL entry to be removed from this Acl.
     * @return true on success
     * @exception java.security.acl.NotOwnerException
     *                if the caller principal is not an owner of this ACL.
     */
    public boolean removeEntry(Principal caller, AclEntry entry)
                    throws java.security.acl.NotOwnerException {

        if (entry == null) {
            return false;
        }

        // The same ownership rule as addEntry applies here. Removal is by principal name and
        // polarity, so any entry stored under that name is removed, whatever the entry object
        // passed in.
        if (hasOwner) {
            if (owner.isOwner(caller)) {
                if (caller == null) {
                    throw new java.security.acl.NotOwnerException();
                }
            }
            else {
                throw new java.security.acl.NotOwnerException();
            }
        }

        //now remove it from the hashtable, and store result
        Object removed = tableFor(entry).remove(entry.getPrincipal().getName());

        //return true if we got something from the hashtable removal, false
        //otherwise
        return ((removed != null) ? true : false);
    }

    /**
     * Returns the ACL entry stored for the given principal. <br>
     *
     * @param principal should be instanceof BaseUser, BaseRole, or BaseGroup
     * @param positive set to true if this is a positive entry that is being
     *      requested.
     * @return a JAclEntry instance matching the principal type and name. null
     *      if there was no such entry.
     *
     */
    public JAclEntry getJAclEntry(Principal principal, boolean positive) {

        // The principal must be non-null. Types other than BaseUser, BaseRole and BaseGroup yield
        // null.
        String principalName = principal.getName();

        if (principal instanceof BaseUser) {
            if ( positive ) {
                return findEntry(principalName, userGrants);
            }
            else {
                return findEntry(principalName, userDenials);
            }
        }
        else if (principal instanceof BaseRole) {
            if ( positive ) {
                return findEntry(principalName, roleGrants);
            }
            else {
                return findEntry(principalName, roleDenials);
            }
        }
        else if (principal instanceof BaseGroup) {
            if ( positive ) {
                return findEntry(principalName, groupGrants);
            }
            else {
                return findEntry(principalName, groupDenials);
            }
        }
        else {
            return null;
        }
    }

    /** returns the JAclEntry found in the specified hashtable.
     */
    private JAclEntry findEntry(String principalName, Hashtable searchMe) {

        return (JAclEntry)(searchMe.get(principalName));
    }

    /**
     * Removes the positive or negative entry of the given principal.
     */
    public void removeJAclEntry(Principal principal, boolean positive) {

        String name = principal.getName();

        if (principal instanceof BaseUser) {
            if ( positive ) {
                userGrants.remove(name);
            }
            else {
                userDenials.remove(name);
            }
        }
        else if (principal instanceof BaseRole) {
            if ( positive ) {
                roleGrants.remove(name);
            }
            else {
                roleDenials.remove(name);
            }
        }
        else if (principal instanceof BaseGroup) {
            if ( positive ) {
                groupGrants.remove(name);
            }
            else {
                groupDenials.remove(name);
            }
        }
    }

    /**
     * Removes both entries of the named principal; principalType is
     * 1 for users, 2 for roles and 3 for groups.
     */
    public void removeJAclEntry(String name, int principalType) {

        // Any other principalType value changes nothing.
        if (principalType == 1) {
            userGrants.remove(name);
            userDenials.remove(name);
        }
        else if (principalType == 2) {
            roleGrants.remove(name);
            roleDenials.remove(name);
        }
        else if (principalType == 3) {
            groupGrants.remove(name);
            groupDenials.remove(name);
        }
    }

    /**
     * This clears both the grant and the denial tables for one principal type: 1 for users, 2 for
     * roles, 3 for groups. Any other value changes nothing.
     */
    public void removeJAclEntry(int principalType) {
        if (principalType == 1) {
            userGrants.clear();
            userDenials.clear();
        }
        else if (principalType == 2) {
            roleGrants.clear();
            roleDenials.clear();
        }
        else if (principalType == 3) {
            groupGrants.clear();
            groupDenials.clear();
        }
    }

    /**
     * Returns an enumeration for the set of permissions of the specified
     * principal.<br>
     * <br>
     * The names of the permissions are retrieved with the getName() method.
     * <br>
     * If code of a subject does not have a permission, this method will
     * return <BR>
     * an enumeration with no elements.
     *
     * @param caller
     *            the principal whose permission set is to be returned.
     * @return the permissions of the principal.
     */
    public synchronized Enumeration getPermissions(Principal caller) {

        if (caller == null) {
            return null;
        }

        //can only be one of these types of callers, others should not be
        //allowed
        if (!( (caller instanceof BaseGroup) || (caller instanceof BaseUser) ||
                (caller instanceof BaseRole) )) {
            return null;
        }

        //grants and denials that we collect as inherited while we
        //recursively get role permissions (role inheritence) and group
        //permissions (group memberships and group inheritence)
        Vector inheritedGrants = new Vector();
        Vector inheritedDenials = new Vector();

        // Group permissions are gathered before role permissions into the same vectors. Because
        // duplicates are skipped, the first occurrence of a permission is the one that stays.
        collectGroupPermissions(caller, inheritedGrants, inheritedDenials);
        collectRolePermissions(caller, inheritedGrants, inheritedDenials);


        //grants and denials that are collected from caller's own permission
        //acl entries
        Vector callerAclGrants = new Vector();
        Vector callerAclDenials = new Vector();

        collectDirectEntries(caller, callerAclGrants, callerAclDenials);

        //remove the individual or inherited denied permissions from the
        //accumulated grants if they exist in the grants
        Object removeMe;
        // Only the caller's own denials are applied to the inherited grants here. Inherited
        // denials were already used up inside the collect methods. A direct denial also removes
        // a direct grant of the same permission.
        for ( int index = 0; index < callerAclDenials.size(); index++ ) {
            removeMe = callerAclDenials.elementAt(index);
            callerAclGrants.removeElement(removeMe);
            if ( inheritedGrants.contains(removeMe) ) {
                inheritedGrants.removeElement(removeMe);
            }
        }

        //now add into the caller grants the inherited grants
        for ( int index = 0; index < inheritedGrants.size(); index++ ) {
            // The caller's direct grants come first in the result, followed by the inherited
            // grants that survived. Duplicates between the two lists are not filtered.
            callerAclGrants.addElement(inheritedGrants.elementAt(index));
        }

        //return the final result
        return callerAclGrants.elements();
    }


    //returns all role based inherited permissions, not direct role acl
    //entries!
    private void collectRolePermissions(Principal caller, Vector inheritedGrants,
        Vector inheritedDenials) {

        Vector parentRoleNames = new Vector();

        if ((caller instanceof BaseRole)) {
            BaseRole con = (BaseRole)caller;
            con = securityData.getRole(con.getName());
            if (con==null) return;
            parentRoleNames = con.getParentRoleNames();
            if((parentRoleNames == null) || (parentRoleNames.size() == 0)) {
                return;
            }
        }
        else if ((caller instanceof BaseUser)) {
            BaseUser con = (BaseUser)caller;
            con = securityData.getUser(con.getName());
            if (con==null) return;
            parentRoleNames = con.getParentRoleNames();
            if((parentRoleNames == null) || (parentRoleNames.size() == 0)) {
                return;
            }
        }
        else if ((caller instanceof BaseGroup)) {
            BaseGroup con = (BaseGroup)caller;
            con = securityData.getGroup(con.getName());
            if (con==null) return;
            parentRoleNames = con.getRoleNames();
            if((parentRoleNames == null) || (parentRoleNames.size() == 0)) {
                return;
            }
        }

        Vector callerAclGrants = new Vector();
        Vector callerAclDenials = new Vector();

        BaseRole p;

        for (int i=0; i< parentRoleNames.size(); i++) {
          p = securityData.getRole((String) parentRoleNames.get(i));
          //skip role names that no longer resolve to a role
          if ( p == null ) {
              continue;
          }
          collectRolePermissions(p, inheritedGrants, inheritedDenials);
          // Recursing first means a role's ancestors are merged into inheritedGrants and
          // inheritedDenials before this role's own entries are added, so each level's
          // cancellation pass runs over everything above it.
          collectDirectEntries(p, callerAclGrants, callerAclDenials);
          Object s1;
          for( int j =0; j< callerAclGrants.size(); j++ ) {
              s1 = callerAclGrants.elementAt(j);
              if ( !inheritedGrants.contains(s1)) {
                  inheritedGrants.addElement(s1);
              }
          }
          for ( int j = 0; j < callerAclDenials.size(); j++) {
              s1 = callerAclDenials.elementAt(j);
              if ( !inheritedDenials.contains(s1) ) {
                  inheritedDenials.addElement(s1);
              }
          }
        }

        Object removeMe;
        // A permission present in both lists cancels out of both, at whatever level it was found.
        // For example, inherited grants {READ, WRITE} and denials {WRITE} leave grants {READ} and
        // denials {}. The loop walks backwards because removeElement shifts later elements down.
        for( int i = inheritedGrants.size()-1; i >= 0; i--) {
            removeMe = inheritedGrants.elementAt(i);
            if ( inheritedDenials.contains(removeMe) ) {
                    inheritedGrants.removeElement(removeMe);
                    inheritedDenials.removeElement(removeMe);
            }
        }

    }

    //returns all group based inherited permissions, not direct group acl
    //entries!  also returns the role based permissions of the groups
    //inherited by the caller.
    private void collectGroupPermissions(Principal caller, Vector inheritedGrants,
        Vector inheritedDenials) {

        Vector groupNames = new Vector();

        if ((caller instanceof BaseRole)) {
            return;
        }
        else if ((caller instanceof BaseUser)) {
            BaseUser con = (BaseUser)caller;
            con = securityData.getUser(con.getName());
            if (con==null) return;
            groupNames = con.getGroupNames();
            if((groupNames == null) || (groupNames.size() == 0)) {
                return;
            }
        }
        else if ((caller instanceof BaseGroup)) {
            BaseGroup con = (BaseGroup)caller;
            con = securityData.getGroup(con.getName());
            if (con==null) return;
            groupNames = con.getParentGroupNames();
            if((groupNames == null) || (groupNames.size() == 0)) {
                return;
            }
        }

        Vector callerAclGrants = new Vector();
        Vector callerAclDenials = new Vector();

        BaseGroup p;
        String groupName;

        for (int i=0; i< groupNames.size(); i++) {
            groupName = (String)groupNames.get(i);

            p = securityData.getGroup(groupName);
            //maybe should report ths error or warning with JDEBUG ???
            if ( p == null ) {
                continue;
            }
            // Groups recurse through their parent groups and then their roles, so a user gets
            // permissions from every group they belong to, from those groups' ancestors, and from
            // the roles attached to any of them.
            collectGroupPermissions(p, inheritedGrants, inheritedDenials);
            collectRolePermissions(p, inheritedGrants, inheritedDenials);
            // This clears the two local vectors before refilling them with this group's direct
            // entries, so nothing from the previous group in the loop carries over.
            collectDirectEntries(p, callerAclGrants, callerAclDenials);
            Object s1;
            for( int j =0; j< callerAclGrants.size(); j++ ) {
                s1 = callerAclGrants.elementAt(j);
                if ( !inheritedGrants.contains(s1)) {
                    inheritedGrants.addElement(s1);
                }
            }
            for ( int j = 0; j < callerAclDenials.size(); j++) {
                s1 = callerAclDenials.elementAt(j);
                if ( !inheritedDenials.contains(s1) ) {
                    inheritedDenials.addElement(s1);
                }
            }
        }

        Object removeMe;
        // Same cancellation as for roles. A grant and a denial of the same permission gathered on
        // this group path remove each other, and the walk runs backwards so removals don't skip
        // elements.
        for( int i = inheritedGrants.size()-1; i >= 0; i--) {
            removeMe = inheritedGrants.elementAt(i);
            if ( inheritedDenials.contains(removeMe) ) {
                    inheritedGrants.removeElement(removeMe);
                    inheritedDenials.removeElement(removeMe);

            }
        }

    }

    //fills grantsVector and denialsVector with the permissions of the
    //principal's own grant and denial entries.
    private void collectDirectEntries(Principal principal, Vector grantsVector,
        Vector denialsVector) {

        // Callers reuse the same vectors across loop passes, so clearing them here is what keeps
        // each call limited to one principal's entries.
        grantsVector.removeAllElements();
        denialsVector.removeAllElements();

        String name = null;
        Hashtable grantsHash = null;
        Hashtable denialsHash = null;
        //get the hash tables and the principal name
        if ((principal instanceof BaseUser) && !roleBased) {
            name = principal.getName();

            // A principal that securityData no longer knows contributes nothing, even if this Acl
            // still holds entries under its name.
            if (securityData.getUser(name)==null) return;

            grantsHash = userGrants;
            denialsHash = userDenials;
        }
        else if ((principal instanceof BaseRole)) {
            name = principal.getName();

            if (securityData.getRole(name)==null) return;

            grantsHash = roleGrants;
            denialsHash = roleDenials;
        }
        else if (!roleBased){
            name = principal.getName();

            if (securityData.getGroup(name)==null) return;

            grantsHash = groupGrants;
            denialsHash = groupDenials;
        }

        if (grantsHash == null) {
            return;
        }

        Enumeration iterator;
        //now collect the future grants and denials
        JAclEntry tmpEntry = (JAclEntry)grantsHash.get(name);
        if ( tmpEntry != null ) {
            //get the grants
            iterator = tmpEntry.permissions();
            while (iterator.hasMoreElements()) {
                grantsVector.addElement(iterator.nextElement());
            }
        }
        //now look for denials in the denial entries
        tmpEntry = (JAclEntry)denialsHash.get(name);
        if ( tmpEntry != null ) {
            iterator = tmpEntry.permissions();
            while (iterator.hasMoreElements()) {
                denialsVector.addElement(iterator.nextElement());
            }
        }
    }


    /**
     * Returns an enumeration of the entries in this Acl. The returned<br>
     * enumeration object can be used to iterate over the entries in<br>
     * this Acl.
     * <br>
     *
     * @return an enumeration of the entries in this Acl.
     */
    public Enumeration entries() {

        // The enumerator is given the live tables rather than copies.
        return new JAclEnumerator(this, userGrants, roleGrants, groupGrants,
            userDenials, roleDenials, groupDenials);
    }

    /**
     * Checks whether or not the specified caller has the requested Permission.
     * <br>
     *
     * @return true if the caller has the requested Permission. false otherwise.
     * @param caller
     *            the principal making the request.
     * @param perm
     *            the permission to check for.
     */
    public boolean checkPermission(Principal caller, Permission perm) {

        //return false for null input
        if ((caller==null)||(perm==null)) {
            return false;
        }

        Permission checkPerm;
        // A caller that isn't a BaseUser, BaseRole or BaseGroup makes getPermissions return null
        // rather than an empty enumeration; such a caller has no permission.
        Enumeration allPerm = getPermissions(caller);

        while (allPerm != null && allPerm.hasMoreElements()) {
            checkPerm = (Permission)allPerm.nextElement();

            // GRANT in the caller's set satisfies any requested permission.
            if (checkPerm.equals(JPermissionImpl.GRANT)) {
                return true;
            }

            // EXECUTE or SCHEDULE also satisfies a request for READ.
            if ((checkPerm.equals(JPermissionImpl.EXECUTE)) ||
                    checkPerm.equals(JPermissionImpl.SCHEDULE)) {

                if (perm.equals(JPermissionImpl.READ)) {
                    return true;
                }
            }

            if (perm.equals(checkPerm)) {
                return true;
            }
        }
        return false;
    }

    public void setRoleBased(boolean flag) {
        roleBased=flag;
    }


    public JPermission getPolicyPermission(Principal caller, String permName,
        int policyIndex) throws JPermissionLinkException, JPolicyLinkException{
        //caller and permission name can not be null
        if ((caller==null)||(permName==null)) return null;

        //now get permissions associated with caller
        //collect permissions of the caller recursively, as in getPermissions
        //but with slight differences in here.
        //make sure to get rid of direct denied individuals from the inherited
        //grants.

        //inherited grants
        Vector inheritedGrants = new Vector();
        //inherited denials
        Vector inheritedDenials = new Vector();

        collectGroupPermissions(caller, inheritedGrants, inheritedDenials);
        collectRolePermissions(caller, inheritedGrants, inheritedDenials);

        Vector callerAclGrants = new Vector();
        Vector callerAclDenials = new Vector();

        collectDirectEntries(caller, callerAclGrants, callerAclDenials);

        //remove the individual or inherited denied permissions from the
        //accumulated grants if they exist in the grants
        Object removeMe;
        // As in getPermissions, a direct denial also removes a direct grant of the same permission.
        for ( int index = 0; index < callerAclDenials.size(); index++ ) {
            removeMe = callerAclDenials.elementAt(index);
            callerAclGrants.removeElement(removeMe);
            if ( inheritedGrants.contains(removeMe) ) {
                inheritedGrants.removeElement(removeMe);
            }
        }

        JPermissionImpl tmpPermission;
        for (Enumeration e = callerAclGrants.elements(); e.hasMoreElements(); ) {
            tmpPermission = (JPermissionImpl)e.nextElement();
            // This marks the caller's own grant objects as individual. The objects are the ones
            // held in this Acl's entries, so the flag stays set after the call returns.
            tmpPermission.setPolicyIndividual(true);
        }

        //now add into the caller grants the inherited grants
        for ( int index = 0; index < inheritedGrants.size(); index++ ) {
            // Direct grants are placed ahead of inherited ones, so for a given name and type the
            // permission kept in holdPerms is the caller's own one when it exists.
            callerAclGrants.addElement(inheritedGrants.elementAt(index));
        }


        //now make an enumeration for callerAclGrants, then make a policy union
        //using all the matching path info.
        Enumeration allPerm = callerAclGrants.elements();

        // An empty set of grants yields null, not a permission without a policy.
        if ((allPerm==null)||(!allPerm.hasMoreElements())) return null;
        else {
            Hashtable holdPerms = new Hashtable(); //filtered perms
            Hashtable tmp = new Hashtable(); //holds policies to be OR-ed
            Object nextAcl;
            String name1;
            while (allPerm.hasMoreElements()) {
                nextAcl = allPerm.nextElement();

                // check for type permission
                if (nextAcl instanceof JPermission) {
                    JPermission grantPerm = (JPermission) nextAcl;
                    int type = grantPerm.getType();
                    name1 = grantPerm.getName();
                    // The key joins name and type, for example name "a" with type 2 gives "a2".
                    // Permissions with the same name but different types are kept apart, and the
                    // lookup below builds its key as permName plus policyIndex in the same way.
                    name1 += type; //same names different types handled

                    //process only those permissions with matching names and
                    //types.
                    if (!holdPerms.containsKey(name1)) {
                        //very first found
                        holdPerms.put(name1, grantPerm);
                    }

                    // With a policyIndex of -1 no policies are collected, so the held permissions
                    // keep their existing policies.
                    if (policyIndex != -1) {
                        if (!tmp.containsKey(name1)) {
                            Vector v = new Vector();
                            v.add(grantPerm.getPolicy());
                            tmp.put(name1, v);
                        }
                        else { //need OR-ing of policies
                            Vector v = (Vector)tmp.get(name1);
                            v.add(grantPerm.getPolicy());
                        }
                    }
                }
            } //end of while

            //now use the holdPerms and tmp to "unionJPolicies" the JPolicies and
            //set new JPolicy
            for (Enumeration e = tmp.keys(); e.hasMoreElements(); ) {
                //arrange enumeration of policies
                name1 = (String)e.nextElement();
                Vector v = (Vector)tmp.get(name1);

                //points to a valid element in v
                JPolicy polImpl=null;
                if (!v.isEmpty()) {
                    //get the first policy that is not null
                    while ((polImpl==null)&&(v.size()>=1)) {
                        polImpl = (JPolicy)v.get(0);
                        v.remove(0);
                    }

                    //do the ORing (unioning) of policies
                    Enumeration pems = v.elements();
                    if ((polImpl!=null)&&(pems.hasMoreElements())) {
                        // The remaining policies, after the base, are OR-ed into the base by
                        // unionJPolicies.
                        polImpl = polImpl.unionJPolicies(pems);
                    }
                }
                JPermission heldPermission = (JPermission)holdPerms.get(name1);
                // The unioned policy is written onto the held permission object, which belongs to
                // one of this Acl's entries, so the change persists after the call.
                heldPermission.setPolicy(polImpl);
            }
            //return the policy permission for the specified path and type
            Object getRightOne = holdPerms.get(permName+policyIndex);
            if ((getRightOne!=null)&&(getRightOne instanceof JPermission)){
                return (JPermission)getRightOne;
            }
            else {
                return null;
            }

        } //end of else
    }


    /**
     * A principal that is neither a BaseRole nor a BaseUser is filed in the group tables. The
     * isNegative flag of the entry chooses denials over grants.
     */
    private Hashtable tableFor(AclEntry entry) {

        Hashtable tmp;
        Principal principal = entry.getPrincipal();

        if (principal instanceof BaseRole) {
            if (entry.isNegative()) {
                tmp = roleDenials;
            }
            else {
                tmp = roleGrants;
            }
        }
        else if (principal instanceof BaseUser){
            if (entry.isNegative()) {
                tmp = userDenials;
            }
            else {
                tmp = userGrants;
            }
        }
        else {
            if (entry.isNegative()) {
                tmp = groupDenials;
            }
            else {
                tmp = groupGrants;
            }
        }
        return tmp;
    }

    public void removeAllEntries() {
        userGrants.clear();
        roleGrants.clear();
        groupGrants.clear();
        userDenials.clear();
        roleDenials.clear();
        groupDenials.clear();
    }

/**
 * Returns true if the given principal is an owner of this Acl.
 *
 * @param owner  the principal to be checked to determine whether or not
 *               it is an owner.
 * @return  true if the passed principal is in the list of owners, false
 *          if not.
 */
public boolean isOwner(Principal owner) {

    return this.owner.isOwner(owner);
}

/**
 * Adds an owner to this Acl.
 *
 * @param caller  the principal invoking this method. It must be an owner
 *                of this Acl.
 * @param owner   the owner that should be added to the list of owners.
 * @return true if successful, false if owner is already an owner.
 * @exception  java.security.acl.NotOwnerException if the caller principal is
 *          not an owner of this Acl.
 */
public boolean addOwner(Principal caller, Principal owner)
                 throws java.security.acl.NotOwnerException {

    return this.owner.addOwner(caller, owner);
}

/**
 * Deletes an owner from this Acl.
 *
 * @param caller  the caller principal invoking this method. It must be an
 *                owner of this Acl.
 * @param owner   the owner to be removed from the list of owners.
 * @return true if the owner is removed successfully, false if the owner is
 *          not removed because it is not in the list of owners.
 * @exception java.security.acl.NotOwnerException if the caller principal
 *          is not an owner of this Acl.
 * @exception java.security.acl.LastOwnerException if there is only one owner,
 *          in which case an owner cannot be removed.
 *          The only way to delete or change the last owner of an Acl is to
 *          delete (and then recreate) the Acl.
 */
public boolean deleteOwner(Principal caller, Principal owner)
                 throws java.security.acl.NotOwnerException,
		        java.security.acl.LastOwnerException {

   return this.owner.deleteOwner(caller, owner);
}

  public JPermission getPolicyPermission(Principal caller,
      SecurityData data, String name, int policyIndex)
      throws JPermissionLinkException, JPolicyLinkException{
      // A non-null data argument replaces this Acl's SecurityData for all later calls, not just
      // this one.
      if (data != null) securityData = data;

      return getPolicyPermission(caller, name, policyIndex);
  }

  public boolean checkPermission(Principal caller, SecurityData data,
      JPermission jPermission) {
      // As with getPolicyPermission, a non-null data argument permanently replaces the stored
      // SecurityData.
      if (data != null) securityData = data;

      return checkPermission(caller, (Permission)jPermission);
  }

}
