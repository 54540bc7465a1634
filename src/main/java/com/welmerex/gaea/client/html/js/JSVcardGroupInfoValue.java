package com.welmerex.gaea.client.html.js;

/**
 * A group of contacts: its id, name and whether the phone itself made it.
 */
public class JSVcardGroupInfoValue extends JSBaseObject {

	private static final long serialVersionUID = 5382190237714350261L;

	private String id;
	private String name;
	private boolean isSystem;

	public JSVcardGroupInfoValue() {
	}

	@Override
	public String getClassName() {
		return "VcardGroupInfo";
	}

	public String jsGet_id() {
		return id;
	}

	public boolean jsGet_isSystem() {
		return isSystem;
	}

	public String jsGet_name() {
		return name;
	}

	public String jsGet_objName() {
		return "vcardgroupinfo";
	}

	public void jsSet_id(String id) {
		this.id = id;
	}

	public void jsSet_isSystem(boolean isSystem) {
		this.isSystem = isSystem;
	}

	public void jsSet_name(String name) {
		this.name = name;
	}
}
