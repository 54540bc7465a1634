package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.welmerex.gaea.client.core.AppEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The phone's address book for scripts: contacts (raw contacts) as VcardInfo, and their groups.
 * Failures (no permission, no such row) come back as false, "" or an empty list.
 */
public class VcardManager {

	private static final String TAG = "VcardManager";

	/** Phone types, in the order of VcardInfo's phone fields. */
	private static final int[] PHONE_TYPES = { Phone.TYPE_HOME, Phone.TYPE_MOBILE, Phone.TYPE_WORK,
			Phone.TYPE_FAX_HOME, Phone.TYPE_FAX_WORK, Phone.TYPE_OTHER_FAX, Phone.TYPE_CAR, Phone.TYPE_OTHER };

	private static final int[] EMAIL_TYPES = { Email.TYPE_MOBILE, Email.TYPE_HOME, Email.TYPE_WORK,
			Email.TYPE_OTHER };

	private static ContentResolver resolver() {
		Context context = AppEnvironment.getContext();
		return context != null ? context.getContentResolver() : null;
	}

	private static String[] phones(VcardInfo v) {
		return new String[] { v.phone, v.mobile, v.workPhone, v.homeFax, v.workFax, v.otherFax, v.carPhone,
				v.otherPhone };
	}

	private static String[] emails(VcardInfo v) {
		return new String[] { v.email, v.homeEmail, v.workEmail, v.otherEmail };
	}

	private static void setPhone(VcardInfo v, int type, String value) {
		switch (type) {
		case Phone.TYPE_HOME: v.phone = value; break;
		case Phone.TYPE_MOBILE: v.mobile = value; break;
		case Phone.TYPE_WORK: v.workPhone = value; break;
		case Phone.TYPE_FAX_HOME: v.homeFax = value; break;
		case Phone.TYPE_FAX_WORK: v.workFax = value; break;
		case Phone.TYPE_OTHER_FAX: v.otherFax = value; break;
		case Phone.TYPE_CAR: v.carPhone = value; break;
		default: v.otherPhone = value; break;
		}
	}

	private static void setEmail(VcardInfo v, int type, String value) {
		switch (type) {
		case Email.TYPE_HOME: v.homeEmail = value; break;
		case Email.TYPE_WORK: v.workEmail = value; break;
		case Email.TYPE_OTHER: v.otherEmail = value; break;
		default: v.email = value; break;
		}
	}

	// ------------------------------------------------------------------ reading

	/** Every contact, read from the data rows the selection picks (null: all). */
	private static ArrayList<VcardInfo> read(String selection, String[] args) {
		LinkedHashMap<String, VcardInfo> cards = new LinkedHashMap<String, VcardInfo>();
		ContentResolver cr = resolver();
		Cursor c = null;
		try {
			c = cr.query(Data.CONTENT_URI, new String[] { Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1,
					Data.DATA2 }, selection, args, Data.RAW_CONTACT_ID);
			while (c != null && c.moveToNext()) {
				String id = c.getString(0);
				VcardInfo v = cards.get(id);
				if (v == null) {
					v = new VcardInfo();
					v.id = id;
					cards.put(id, v);
				}
				String mime = c.getString(1);
				String value = c.getString(2) != null ? c.getString(2) : "";
				int type = c.isNull(3) ? 0 : c.getInt(3);
				if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
					v.name = value;
				} else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
					setPhone(v, type, value);
				} else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
					setEmail(v, type, value);
				} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
					v.address = value;
				} else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
					v.company = value;
				} else if (Event.CONTENT_ITEM_TYPE.equals(mime) && type == Event.TYPE_BIRTHDAY) {
					v.birthday = value;
				} else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mime)) {
					v.groupId = value;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "read(): " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		ArrayList<VcardInfo> list = new ArrayList<VcardInfo>(cards.values());
		for (int i = 0; i < list.size(); i++) {
			VcardInfo v = list.get(i);
			if (v.groupId.length() > 0) {
				ParamItem group = findGroup(Groups._ID + " = ?", new String[] { v.groupId });
				if (group != null) {
					v.groupName = group.value;
					v.groupIsSystem = String.valueOf(group.enabled);
				}
			}
		}
		return list;
	}

	public static ArrayList<VcardInfo> getVcards(Activity activity) {
		return read(null, null);
	}

	/** The contacts in the group with that id. */
	public static ArrayList<VcardInfo> getVcardsByGroup(Activity activity, String groupId) {
		ArrayList<VcardInfo> all = read(null, null);
		ArrayList<VcardInfo> list = new ArrayList<VcardInfo>();
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).groupId.equals(groupId)) {
				list.add(all.get(i));
			}
		}
		return list;
	}

	/** The contacts whose name holds name. */
	public static ArrayList<VcardInfo> getVcardsByName(String name) {
		ArrayList<VcardInfo> all = read(null, null);
		ArrayList<VcardInfo> list = new ArrayList<VcardInfo>();
		for (int i = 0; i < all.size(); i++) {
			if (name == null || all.get(i).name.indexOf(name) >= 0) {
				list.add(all.get(i));
			}
		}
		return list;
	}

	/** The contact with that id, or null. */
	public static VcardInfo getVcard(String id) {
		ArrayList<VcardInfo> list = read(Data.RAW_CONTACT_ID + " = ?", new String[] { id });
		return list.isEmpty() ? null : list.get(0);
	}

	public static VcardInfo getNewVcard(String id) {
		return getVcard(id);
	}

	// ------------------------------------------------------------------ writing

	/** Adds the data rows of v to the raw contact at back reference index (or id when >= 0). */
	private static void addData(ArrayList<ContentProviderOperation> ops, VcardInfo v, long id, String groupId) {
		addRow(ops, id, StructuredName.CONTENT_ITEM_TYPE, v.name, -1);
		String[] phones = phones(v);
		for (int i = 0; i < phones.length; i++) {
			addRow(ops, id, Phone.CONTENT_ITEM_TYPE, phones[i], PHONE_TYPES[i]);
		}
		String[] emails = emails(v);
		for (int i = 0; i < emails.length; i++) {
			addRow(ops, id, Email.CONTENT_ITEM_TYPE, emails[i], EMAIL_TYPES[i]);
		}
		addRow(ops, id, StructuredPostal.CONTENT_ITEM_TYPE, v.address, StructuredPostal.TYPE_HOME);
		addRow(ops, id, Organization.CONTENT_ITEM_TYPE, v.company, Organization.TYPE_WORK);
		addRow(ops, id, Event.CONTENT_ITEM_TYPE, v.birthday, Event.TYPE_BIRTHDAY);
		addRow(ops, id, GroupMembership.CONTENT_ITEM_TYPE, groupId, -1);
	}

	private static void addRow(ArrayList<ContentProviderOperation> ops, long id, String mime, String value, int type) {
		if (value == null || value.length() == 0) {
			return;
		}
		ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValue(Data.MIMETYPE, mime).withValue(Data.DATA1, value);
		if (type >= 0) {
			b.withValue(Data.DATA2, type);
		}
		if (id >= 0) {
			b.withValue(Data.RAW_CONTACT_ID, id);
		} else {
			b.withValueBackReference(Data.RAW_CONTACT_ID, 0);
		}
		ops.add(b.build());
	}

	/** A new contact with v's values in the groups named (the first found); its id, or "". */
	public static String addNewVcard(VcardInfo v, String groupNames) {
		String groupId = v.groupId;
		if (groupNames != null && groupNames.length() > 0) {
			String[] names = groupNames.split("[,;]");
			for (int i = 0; i < names.length; i++) {
				ParamItem group = findGroup(Groups.TITLE + " = ?", new String[] { names[i].trim() });
				if (group != null) {
					groupId = group.name;
					break;
				}
			}
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
		addData(ops, v, -1, groupId);
		try {
			ContentProviderResult[] results = resolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return String.valueOf(ContentUris.parseId(results[0].uri));
		} catch (Exception e) {
			Log.e(TAG, "addNewVcard(): " + e.getMessage());
			return "";
		}
	}

	public static boolean addVcard(VcardInfo v, String groupNames) {
		return addNewVcard(v, groupNames).length() > 0;
	}

	public static boolean insertVcard(VcardInfo v) {
		return addNewVcard(v, null).length() > 0;
	}

	/** Replaces the values of the contact with that id by v's; its id, or "" on failure. */
	public static String setNewVcard(VcardInfo v, int id) {
		if (id < 0) {
			return "";
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
				.withSelection(Data.RAW_CONTACT_ID + " = ?", new String[] { String.valueOf(id) }).build());
		addData(ops, v, id, v.groupId);
		try {
			resolver().applyBatch(ContactsContract.AUTHORITY, ops);
			return String.valueOf(id);
		} catch (Exception e) {
			Log.e(TAG, "setNewVcard(): " + e.getMessage());
			return "";
		}
	}

	/** Writes v back over the contact of its id; its id, or "". */
	public static String saveVcard(VcardInfo v) {
		try {
			return setNewVcard(v, Integer.parseInt(v.id.trim()));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	public static boolean removeVcard(String id) {
		try {
			return resolver().delete(RawContacts.CONTENT_URI, RawContacts._ID + " = ?", new String[] { id }) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean removeNewVcard(String id) {
		return removeVcard(id);
	}

	// ------------------------------------------------------------------ groups

	/** Groups as ParamItem: name is the id, value the title, enabled whether it is the system's. */
	public static ArrayList<ParamItem> getGroups(Activity activity) {
		return groups(Groups.DELETED + " = ?", new String[] { "0" });
	}

	private static ArrayList<ParamItem> groups(String selection, String[] args) {
		ArrayList<ParamItem> list = new ArrayList<ParamItem>();
		Cursor c = null;
		try {
			c = resolver().query(Groups.CONTENT_URI, new String[] { Groups._ID, Groups.TITLE, Groups.SYSTEM_ID },
					selection, args, null);
			while (c != null && c.moveToNext()) {
				ParamItem item = new ParamItem();
				item.name = c.getString(0);
				item.value = c.getString(1) != null ? c.getString(1) : "";
				item.enabled = !c.isNull(2);
				list.add(item);
			}
		} catch (Exception e) {
			Log.e(TAG, "groups(): " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	private static ParamItem findGroup(String selection, String[] args) {
		ArrayList<ParamItem> list = groups(selection, args);
		return list.isEmpty() ? null : list.get(0);
	}

	/** A new group; its id, or -1. */
	public static int addGroup(String name) {
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, name);
		try {
			Uri uri = resolver().insert(Groups.CONTENT_URI, values);
			return uri != null ? (int) ContentUris.parseId(uri) : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	public static boolean setGroupName(long id, String name) {
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, name);
		try {
			return resolver().update(Groups.CONTENT_URI, values, Groups._ID + " = ?",
					new String[] { String.valueOf(id) }) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean removeGroupById(String id) {
		try {
			return resolver().delete(Groups.CONTENT_URI, Groups._ID + " = ?", new String[] { id }) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean removeGroupByName(String name) {
		try {
			return resolver().delete(Groups.CONTENT_URI, Groups.TITLE + " = ?", new String[] { name }) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean addVcardToGroup(long contactId, int groupId) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, contactId);
		values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
		values.put(GroupMembership.GROUP_ROW_ID, groupId);
		try {
			return resolver().insert(Data.CONTENT_URI, values) != null;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean removeVcardFromGroup(int contactId, int groupId) {
		try {
			return resolver().delete(Data.CONTENT_URI,
					Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ? AND " + GroupMembership.GROUP_ROW_ID + " = ?",
					new String[] { String.valueOf(contactId), GroupMembership.CONTENT_ITEM_TYPE,
							String.valueOf(groupId) }) > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
