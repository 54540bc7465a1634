/*
 * Holds logging settings read from an XML config file and can write them back. load parses the
 * file with XmlParser and copies attributes and child element texts into the public fields. Any
 * missing element leaves its field at the default: false, 0 or null. save rebuilds the same
 * element layout and writes it to a fixed path. Each level is kept both as text and as the number
 * levelToInt gives it.
 */
package com.welmerex.gaea.client.util;

import android.content.Context;

import com.welmerex.gaea.client.common.xml.ConfigNode;
import com.welmerex.gaea.client.common.xml.XmlParser;

public class LogConfig {
	public String writeLevel;

	public String printLevel;

	/**
	 * Numeric level from levelToInt; it stays 0 when the level element is absent.
	 */
	public int printLevelValue = 0;

	public int writeLevelValue=0;

	public String logFilePath;

	public String logFileName;

	public boolean isShow = false;

	public boolean showFuncName = false;

	public boolean showDateTime = false;

	public boolean showFilePath = false;
	
	public boolean showLineNo = false;
	
	public boolean showStackTrace = false;
	
	public boolean printEnabled = false;

	public boolean writeEnabled = false;

	/**
	 * The match ignores case; any other text, such as "warn", maps to 2.
	 */
	private static int levelToInt(String levelText) {
		return (levelText.equalsIgnoreCase("debug") ? 0
				: (levelText.equalsIgnoreCase("info") ? 1 : 2));
	}

	/**
	 * Returns null when parsing yields no root node.
	 */
	public static LogConfig load(String configFilePath, Context context) {
		ConfigNode root = XmlParser.parseFile(configFilePath, context);
		if (root == null) {
			return null;
		}

		LogConfig logConfig = new LogConfig();
		logConfig.isShow = parseBoolean(root.getAttribute("isshow"));
		ConfigNode show = root.getChild("show");
		if (show != null) {
			ConfigNode node = show.getChild("showdatetime");
			if (node != null) {
				logConfig.showDateTime = parseBoolean(node.getText());
			}
			node = show.getChild("showfilepath");
			if (node != null) {
				logConfig.showFilePath = parseBoolean(node.getText());
			}

			node = show.getChild("showlineno");
			if (node != null) {
				logConfig.showLineNo = parseBoolean(node.getText());
			}

			node = show.getChild("showfuncname");
			if (node != null) {
				logConfig.showFuncName = parseBoolean(node.getText());
			}
		}

		ConfigNode node = root.getChild("print");
		if (node != null) {
			logConfig.printEnabled = parseBoolean(node.getAttribute("isprint"));
			// node now points at the level child inside print.
			node = node.getChild("level");
			if (node != null) {
				logConfig.printLevel = node.getText();
				logConfig.printLevelValue = levelToInt(logConfig.printLevel);
			}
		}

		node = root.getChild("write");
		if (node != null) {
			logConfig.writeEnabled = parseBoolean(node.getAttribute("iswrite"));

			ConfigNode levelNode = node.getChild("level");
			if (levelNode != null) {
				logConfig.writeLevel = levelNode.getText();
				logConfig.writeLevelValue = levelToInt(logConfig.writeLevel);
			}
			ConfigNode pathNode = node.getChild("logfilepath");
			if (pathNode != null) {
				// logFileName keeps the raw text and logFilePath its resolved form; empty text
				// falls back to "Log.txt", whose resolved form becomes logFileName and is then
				// resolved again.
				logConfig.logFileName = pathNode.getText();
				if(logConfig.logFileName!=null && logConfig.logFileName.length() != 0){
					logConfig.logFilePath = StringUtil.resolvePath(logConfig.logFileName);
				}else{
					logConfig.logFileName = StringUtil.resolvePath("Log.txt");
					logConfig.logFilePath = StringUtil.resolvePath(logConfig.logFileName);
				}
			}	
		}
		
		return logConfig;
	}

	/**
	 * Only "true", in any case, gives true; null and any other text give false.
	 */
	private static boolean parseBoolean(String text) {
		return (text != null && text.equalsIgnoreCase("true"));
	}

	/**
	 * A null level or file name is written as the text "null".
	 */
	public void save() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
		buffer.append("<logconfig isshow=\"")
				.append(isShow ? "true" : "false").append("\">\r\n");

		buffer.append("<show>\r\n");
		buffer.append("<showdatetime>").append(showDateTime ? "true" : "false")
				.append("</showdatetime>\r\n");
		buffer.append("<showfilepath>").append(showFilePath ? "true" : "false")
				.append("</showfilepath>\r\n");
		buffer.append("<showlineno>").append(showLineNo ? "true" : "false")
		.append("</showlineno>\r\n");
		buffer.append("<showfuncname>").append(showFuncName ? "true" : "false")
		.append("</showfuncname>\r\n");
		buffer.append("</show>\r\n");

		buffer.append("<print isprint=\"").append(printEnabled ? "true":"false").append("\">\r\n");
		buffer.append("<level>").append(printLevel).append("</level>\r\n");
		buffer.append("</print>\r\n");
		
		buffer.append("<write iswrite=\"").append(writeEnabled ? "true":"false").append("\">\r\n");
		buffer.append("<level>").append(writeLevel).append("</level>\r\n");
		buffer.append("<logfilepath>").append(logFileName).append("</logfilepath>\r\n");
		buffer.append("</write>\r\n");
		buffer.append("</logconfig>");
		
		// Always the same relative path, whatever file load read from.
		String configFilePath = "data/sys/logconfig.xml";

		FileUtil.writeFile(configFilePath, buffer.toString());
	}
}
