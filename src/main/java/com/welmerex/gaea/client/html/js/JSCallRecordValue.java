package com.welmerex.gaea.client.html.js;

/**
 * One entry of the phone's call log: number, name, start and end time and the kind of call
 * (incoming, outgoing, missed), as the call log gives them.
 */
public class JSCallRecordValue extends JSBaseObject {

	private static final long serialVersionUID = 2790338913102958224L;

	private String phoneNumber;
	private String name;
	private Object startTime;
	private Object endTime;
	private Object callType;

	public JSCallRecordValue() {
	}

	@Override
	public String getClassName() {
		return "CallRecord";
	}

	public Object jsGet_callType() {
		return callType;
	}

	public Object jsGet_endTime() {
		return endTime;
	}

	public String jsGet_name() {
		return name;
	}

	public String jsGet_objName() {
		return "callrecord";
	}

	public String jsGet_phoneNumber() {
		return phoneNumber;
	}

	public Object jsGet_startTime() {
		return startTime;
	}

	public void jsSet_callType(Object callType) {
		this.callType = callType;
	}

	public void jsSet_endTime(Object endTime) {
		this.endTime = endTime;
	}

	public void jsSet_name(String name) {
		this.name = name;
	}

	public void jsSet_phoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void jsSet_startTime(Object startTime) {
		this.startTime = startTime;
	}
}
