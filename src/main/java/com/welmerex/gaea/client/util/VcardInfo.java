package com.welmerex.gaea.client.util;

/**
 * One contact of the phone's address book, with its numbers, mails and its group.
 */
public class VcardInfo {
	/** The contact's raw contact id. */
	public String id = "";
	public String name = "";
	public String phone = "";
	public String mobile = "";
	public String workPhone = "";
	public String homeFax = "";
	public String workFax = "";
	public String otherFax = "";
	public String carPhone = "";
	public String otherPhone = "";
	public String email = "";
	public String homeEmail = "";
	public String workEmail = "";
	public String otherEmail = "";
	public String address = "";
	public String birthday = "";
	public String company = "";
	public String groupId = "";
	public String groupName = "";
	/** "true" when the group is one of the system's. */
	public String groupIsSystem = "false";
}
