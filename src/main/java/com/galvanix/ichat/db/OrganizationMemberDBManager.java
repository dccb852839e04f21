/*
 * Stores and reads DepartmentUser rows for an organization through the inherited mBeanDao, behind
 * one shared instance that is created on first use. Saves replace rows rather than add to them: a
 * bulk save first clears the whole organization, and a single save first clears the rows with the
 * same organization and account. destory closes the instance and clears it, so the next getManager
 * builds a fresh one.
 */
package com.galvanix.ichat.db;

import com.galvanix.ichat.bean.DepartmentUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrganizationMemberDBManager extends BaseDBManager<DepartmentUser> {
	static OrganizationMemberDBManager manager;
    private static String Tag = "OrganizationMemberDBManager";
	private OrganizationMemberDBManager() {
		super(DepartmentUser.class);
	}

	public static OrganizationMemberDBManager getManager() {
		if (manager == null) {
			manager = new OrganizationMemberDBManager();
		}
		return manager;
	}

	public List<DepartmentUser> queryMemberList(String organizationId){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("organizationId", organizationId);
		return mBeanDao.queryList(map);
	}
	
	/**
	 * Maps queryMemberList to accounts in the same order; an organization with no rows gives an
	 * empty list.
	 */
	public List<String> queryMemberAccountList(String organizationId){
        List<String> list = new ArrayList<String>();
        List<DepartmentUser> members = queryMemberList(organizationId);
        for (DepartmentUser m:members) {
            list.add(m.account);
        }
        return list;
    }
	
	public void saveMembers(List<DepartmentUser> list){
		 
		// A null or empty list returns without deleting, so existing rows survive. The first
		// member's departmentId decides which organization is cleared; members carrying a
		// different id are inserted without their old rows being removed.
		if(list != null && list.size()>0){
			deleteByOrganizationID(list.get(0).departmentId);
			for(DepartmentUser member: list){
                mBeanDao.insert(member);
			}
		}
	}
	
	public void saveMember(DepartmentUser m){
		delete(m.departmentId,m.account);
		mBeanDao.insert(m);
	}
	
	public void deleteByOrganizationID(String organizationId){
		mBeanDao.execute("delete from t_ichat_organizationMember where organizationId=?", new String[]{organizationId});
	}
	
	public void delete(String organizationId,String account){
        mBeanDao.execute("delete from t_ichat_organizationMember where organizationId=? and account=?", new String[]{organizationId,account});
    }
	
	public DepartmentUser queryMember(String organizationId,String account){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("account", account);
		map.put("organizationId", organizationId);
		List<DepartmentUser> list = mBeanDao.queryList(map);
		// Returns only the first match when several rows share the organization and account.
		return  list !=null && !list.isEmpty() ? list.get(0) : null;
	}
	
	public static void destory() {
		if(manager != null){
			manager.close();
			manager = null;
		}
	}
 
}
