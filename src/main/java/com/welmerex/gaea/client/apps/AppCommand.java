package com.welmerex.gaea.client.apps;

/** 命令类型 */
public enum AppCommand {
	/** 订阅 */
	CMD_SETUP, /** 更新 */
	CMD_UPDATE, /** 退订 */
	CMD_REMOVE, /** 订阅失败 */
	CMD_SETUPFAILED,
}
