package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.apps.DownloadInfo;

/**
 * A download of the download manager (running or finished), as script sees it.
 */
public class JSDownloadInfo extends JSBaseObject {

	private static final long serialVersionUID = 4651392117052430983L;

	public DownloadInfo downloadInfo_;

	public JSDownloadInfo() {
	}

	@Override
	public String getClassName() {
		return "DownloadInfo";
	}

	public double jsGet_current() {
		return downloadInfo_.current;
	}

	/** True once the download is done. */
	public boolean jsGet_finished() {
		return downloadInfo_.state == 1;
	}

	public String jsGet_name() {
		return downloadInfo_.name;
	}

	public String jsGet_objName() {
		return "downloadinfo";
	}

	public String jsGet_path() {
		return downloadInfo_.path;
	}

	public String jsGet_size() {
		return downloadInfo_.getSizeText();
	}

	public double jsGet_total() {
		return downloadInfo_.total;
	}

	public String jsGet_url() {
		return downloadInfo_.url;
	}
}
