/*
 * Checks which PermissionEntry groups are still not granted for a Context and decides whether
 * missing groups block work. A group counts as missing if any one of its permissions is denied,
 * and each returned list is sorted by group name. Subclasses decide through isGroupRestricted
 * which missing groups are enforced. enforceGroups turns that check into a
 * PermissionDeniedException. updateGrantedGroups folds a permission-request result back into a
 * pending group list.
 */
package com.galravo.backup.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public abstract class PermissionManager {

    Context context;
	
    /**
     * The groups checked by getDefaultGroups, checkDefaultPermissions and enforceDefaultGroups.
     */
    private static final PermissionEntry[] defaultGroups = new PermissionEntry[]{
        PermissionEntry.CONTACT_GROUP,
        PermissionEntry.SMS_GROUP,
        PermissionEntry.PHONE_GROUP,
        PermissionEntry.CALENDAR_GROUP,
        PermissionEntry.STORAGE_GROUP
    };
    private static Comparator<PermissionEntry> groupComparator = new PermissionComparator();

    public PermissionManager(Context context){
        this.context = context;
    }

    /**
     * Clears the bits of every group that has bits in the mask and is still missing, and keeps the
     * rest. For example, with groups A and B both in the mask, A granted and B denied, the result
     * keeps A's bits. Bits that belong to no group survive unchanged.
     */
    public int stripGroupBits(int permissions){
        if (permissions == 0)
            return 0;

        int res = permissions;
        ArrayList<PermissionEntry> groups = getGroupsForMask(permissions);
        for (PermissionEntry pe : groups)
            res &= ~pe.getMask();

        return res;
    }
    
    public ArrayList<PermissionEntry> getDefaultGroups(){
    	return getMissingGroups(defaultGroups);
    }

    /**
     * Throws only when a missing default group is restricted by the subclass;
     * enforceDefaultGroups(false) would throw for any missing default group.
     */
    public void checkDefaultPermissions() throws PermissionDeniedException{
    	enforceDefaultGroups(true);
    }

    public abstract boolean isGroupRestricted(PermissionEntry group);

    /**
     * A group is selected if any of its mask bits are set, so one shared bit is enough. Only the
     * selected groups that are still missing are returned.
     */
    public ArrayList<PermissionEntry> getGroupsForMask(int permissions){
    	ArrayList<PermissionEntry> aux = new ArrayList<PermissionEntry>();
    	
    	for (PermissionEntry group : PermissionEntry.values())
    		if ((group.getMask() & permissions) != 0)
    			aux.add(group);
    	
    	PermissionEntry[] unknownlist = aux.toArray(new PermissionEntry[aux.size()]);
    	return getMissingGroups(unknownlist);
    }
     
    /**
     * Returns an empty list for null input. The break adds a group at most once however many of
     * its permissions are denied, but a group passed twice is listed twice.
     */
    public ArrayList<PermissionEntry> getMissingGroups(PermissionEntry [] unknown){
        ArrayList<PermissionEntry> notgranted = new ArrayList<PermissionEntry>();

        if (unknown != null){
        	for (PermissionEntry group : unknown){
        		for (String perm : group.getPermissions()){
        			if (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_DENIED){
        				notgranted.add(group);
        				break;
        			}
        		}
        	}
        }

        Collections.sort(notgranted, groupComparator);
        return notgranted;
    }

    /**
     * Returns null rather than an empty array when the groups hold no permissions at all,
     * including for an empty list. Permissions are kept in list order and are not deduplicated.
     */
    public String [] getPermissionStrings(ArrayList<PermissionEntry> groups){
        int size = 0;

        for (PermissionEntry g : groups)
            size += g.getPermissions().length;

        if (size > 0){
            String [] res = new String[size];
            int position = 0;
            for (PermissionEntry g : groups){
                System.arraycopy(g.getPermissions(), 0, res, position, g.getPermissions().length);
                position += g.getPermissions().length;
            }
            return res;
        }
        return null;
    }

    public static Comparator<PermissionEntry> getGroupComparator() {
    	return groupComparator;
	}
    
    public void enforceDefaultGroups(boolean enforceSystemRules) throws PermissionDeniedException{
    	enforceGroups(enforceSystemRules, defaultGroups);
    }
    
    /**
     * The first missing group that meets the condition triggers the throw, and the exception
     * carries the whole missing list, not just that group.
     */
    public void enforceGroups(boolean enforceSystemRules, PermissionEntry [] groups) throws PermissionDeniedException{
    	ArrayList<PermissionEntry> denied = getMissingGroups(groups); 
        for (PermissionEntry mgroup : denied)
        	if (!enforceSystemRules || isGroupRestricted(mgroup))
        		throw new PermissionDeniedException("Permission denied!", denied);
    }

    /**
     * Checks whether all permissions of the group are granted
     * 
     * @return true - when the group has no missing permissions
     */
    public boolean isGroupGranted(PermissionEntry group){
    	ArrayList<PermissionEntry> list = getMissingGroups(new PermissionEntry[]{group});
    	return (list.size() <= 0);
    }
    
    /**
     * Changes and returns the given list. With all results granted the list is cleared; otherwise
     * it keeps only groups that have at least one permission among the denied ones. For example,
     * if CONTACT and SMS are pending and only an SMS permission comes back denied, only SMS
     * remains. grantResults must be at least as long as permissions.
     */
    public ArrayList<PermissionEntry> updateGrantedGroups(ArrayList<PermissionEntry> groups, String [] permissions, int [] grantResults){
        ArrayList<String> revokedPermissions;

        revokedPermissions = new ArrayList<String>(permissions.length);

        for (int i = 0; i < permissions.length; i++){
            if (grantResults[i] == PackageManager.PERMISSION_DENIED){
                revokedPermissions.add(permissions[i]);
            }
        }

        if (revokedPermissions.size() == 0)
            groups.clear();
        else {
            int index = 0;
            while (index < groups.size() && revokedPermissions.size() > 0){
                PermissionEntry group = groups.get(index);
                boolean found = false;
                for (String perm : group.getPermissions()){
                    found = found || (revokedPermissions.indexOf(perm) != -1);
                }

                if (!found)
                    groups.remove(index);
                else
                    index++;
            }
        }

        Collections.sort(groups, groupComparator);
        return groups;
    }

    public String getGroupLabel(PermissionEntry group){
        String refId = context.getString(group.getLabelRes());
        return (""+refId);
    }
    
    public String getGroupLabels(ArrayList<PermissionEntry> names){
        return joinGroupLabels(names, ", ");
    }

    public String joinGroupLabels(ArrayList<PermissionEntry> names, String delimiter){
        StringBuilder buff = new StringBuilder();
        for (PermissionEntry name : names){
            if (buff.length() > 0)
                buff.append(delimiter);
            buff.append(context.getString(name.getLabelRes()));
        }
        return buff.toString();
    }

    /**
     * Sorts both arguments in place as a side effect before comparing, then matches entries by
     * name position by position. A null argument gives false, and two empty lists give true.
     */
    public boolean sameGroups(ArrayList<PermissionEntry> sortedList1, Vector<PermissionEntry> v2){
        if (sortedList1 == null || v2 == null)
            return false;
        if (sortedList1.size() != v2.size())
            return false;

        Collections.sort(v2, groupComparator);
        Collections.sort(sortedList1, groupComparator);

        for (int k = 0; k < sortedList1.size(); k++)
            if (!sortedList1.get(k).name().equals(v2.get(k).name()))
                return false;

        return true;
    }
    
}
