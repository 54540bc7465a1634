package com.welmerex.gaea.client.html.js;

import java.util.ArrayList;

import org.mozilla.javascript.NativeArray;

/**
 * A contact card (new Vcard() in script, or one read from the phone's contacts). phones and
 * emails hold its JSVcardPhoneInfoValue and JSVcardEmailInfoValue entries; mobile, phone and
 * email are the main number and address.
 */
public class JSVcardValue extends JSBaseObject {

	private static final long serialVersionUID = -3526890315542447162L;

	public ArrayList phones = new ArrayList();
	public ArrayList emails = new ArrayList();

	private String id;
	private String name;
	private String mobile;
	private String phone;
	private String email;
	private String address;
	private String birthday;
	private String company;
	private JSVcardGroupInfoValue groupInfo;

	public JSVcardValue() {
	}

	@Override
	public String getClassName() {
		return "Vcard";
	}

	public String jsGet_address() {
		return address;
	}

	public String jsGet_birthday() {
		return birthday;
	}

	public String jsGet_company() {
		return company;
	}

	public String jsGet_email() {
		return email;
	}

	public Object jsGet_emails() {
		return new NativeArray(emails.toArray());
	}

	public JSVcardGroupInfoValue jsGet_groupInfo() {
		return groupInfo;
	}

	public String jsGet_id() {
		return id;
	}

	public String jsGet_mobile() {
		return mobile;
	}

	public String jsGet_name() {
		return name;
	}

	public String jsGet_objName() {
		return "vcard";
	}

	public String jsGet_phone() {
		return phone;
	}

	public Object jsGet_phones() {
		return new NativeArray(phones.toArray());
	}

	public void jsSet_address(String address) {
		this.address = address;
	}

	public void jsSet_birthday(String birthday) {
		this.birthday = birthday;
	}

	public void jsSet_company(String company) {
		this.company = company;
	}

	public void jsSet_email(String email) {
		this.email = email;
	}

	/**
	 * Takes the email entries of a script array; other items are left out.
	 */
	public void jsSet_emails(Object list) {
		emails = entries(list, JSVcardEmailInfoValue.class);
	}

	public void jsSet_groupInfo(JSVcardGroupInfoValue groupInfo) {
		this.groupInfo = groupInfo;
	}

	public void jsSet_id(String id) {
		this.id = id;
	}

	public void jsSet_mobile(String mobile) {
		this.mobile = mobile;
	}

	public void jsSet_name(String name) {
		this.name = name;
	}

	public void jsSet_phone(String phone) {
		this.phone = phone;
	}

	/**
	 * Takes the phone entries of a script array; other items are left out.
	 */
	public void jsSet_phones(Object list) {
		phones = entries(list, JSVcardPhoneInfoValue.class);
	}

	private static ArrayList entries(Object list, Class type) {
		ArrayList result = new ArrayList();
		if (list instanceof NativeArray) {
			NativeArray array = (NativeArray) list;
			for (int i = 0; i < array.getLength(); i++) {
				Object item = array.get(i);
				if (type.isInstance(item)) {
					result.add(item);
				}
			}
		}
		return result;
	}
}
