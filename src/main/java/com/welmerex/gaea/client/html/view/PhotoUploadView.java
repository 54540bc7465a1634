/*
 * Photo upload tag that shows the jpg and png files of an upload folder as generated DOM children,
 * starts the camera or album, and reports the listed photos as form data. The constructor reads
 * style attributes first, then loadPhotos lists the folder, builds a row node (tag 26) holding a
 * photo item node (tag 129) for each file, and registers a DrawableLoader record per file. On
 * event type 16, handleEvent calls createUploadDir, which fixes uploadDir until openSubdir clears
 * it, then passes that folder to the camera or album. Description and item lookups index
 * childViews by the same position used for photoPaths.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.widget.Toast;

import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.FormData;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.event.PhotoEvent;
import com.welmerex.gaea.client.html.dom.DomNode;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.html.dom.StyleAttributes;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.view.ViewManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 实现图片上传的标签
 * 
 * 
 */
public class PhotoUploadView extends PhotoContainerView {

	/**
	 * Stays empty until createUploadDir fills it, and openSubdir clears it so the next capture
	 * builds it again.
	 */
	public String uploadDir = "";// 图片存放的完整目录
	/**
	 * Read from style attribute 731; when empty, loadPhotos lists the directory argument instead
	 * of a folder under data/photoupload/.
	 */
	private String savedSubdir = "";// 图片存放在photoupload目录下的子目录

	public boolean multiple; // 多图选取时是否支持多选
	public boolean compress; // 是否启用压缩功能
	/**
	 * Script from style attribute 732, run by runCallbackScript; an empty value means nothing
	 * runs.
	 */
	private String callbackScript = "";

	public PhotoUploadView(DomNode aNode) {
		super(aNode);
		photoMode = true;
		multiple = false;
		compress = false;

		// Must run before loadPhotos, because loadPhotos uses savedSubdir to pick the folder;
		// passing true there keeps loadPhotos from calling refresh.
		loadSettings();
		loadPhotos(true, "");

		register(viewId, this);
		ViewManager.getInstance().addView(this);
	}

	private void loadSettings() {
		// Sets the inherited attributes field, which createUploadDir later writes attribute 731
		// into.
		attributes = getStyleAttributes();
		callbackScript = attributes.getString(732, "");
		savedSubdir = attributes.getString(731, "");
		multiple = attributes.getBoolean(770, false);
		compress = attributes.getBoolean(769, false);

		// The global setting wins over attribute 769, so compression can be forced on but not off.
		if (AppConfig.getInstance().forceCompress) { // 强制压缩
			compress = true;
		}

	}

	/**
	 * Adds one record per listed path, keyed by StringUtil.getRecordKey of the path, with its
	 * subdir taken from attribute 731; a null or empty list adds none.
	 */
	private void savePhotoRecords() {
		if (photoPaths != null && photoPaths.size() > 0) {
			for (int i = 0; i < photoPaths.size(); i++) {
				String fileName = photoPaths.get(i);
				fileName = StringUtil.getRecordKey(fileName);
				PhotoRecord imageRecord = new PhotoRecord();
				imageRecord.key = fileName;
				imageRecord.subdir = getUploadSubdir();
				DrawableLoader.getInstance().addRecord(imageRecord);
			}
		}
	}

	@Override
	public int getBackgroundRes(int resid, Context content) {
		// Only resid 1 selects the active resource; any other value gives the normal one.
		if (resid == 1) {
			return activeResId;
		} else {
			return normalResId;
		}
	}

	/**
	 * Returns null when the list is empty or position is at or past its size.
	 */
	public String getPhotoPath(int position) {
		if (photoPaths == null || photoPaths.size() == 0) {
			return null;
		}
		return position >= photoPaths.size() ? null : photoPaths.get(position);
	}

	/**
	 * Only a false refresh argument triggers refresh() at the end; directory is used only when
	 * savedSubdir is empty.
	 */
	public void loadPhotos(boolean refresh, String directory) {
		// Child views (released, leaving the page's lookups) and DOM children are cleared first,
		// so loading again does not duplicate items.
		clearChildren();
		getNode().children.clear();
		String photoPath = "";
		// For example, savedSubdir "" lists the directory argument, while "abc" lists
		// data/photoupload/ plus the value of attribute 731, resolved by StringUtil.getFullPath.
		if (savedSubdir == null || savedSubdir.length() <= 0) {
			photoPath = directory;
		} else {
			photoPath = getPhotoUploadDir();
		}

		File photoFolder = new File(photoPath);
		photoPaths = new ArrayList<String>();

		String imagePath = "";
		// A missing folder, or a path that is not a directory, leaves photoPaths empty and the
		// node with no children.
		if (photoFolder.exists() && photoFolder.isDirectory()) {
			final HtmlParser parser = getPage().getDocument();

			// Files pass AlbumFileFilter, are wrapped in SortableFile so Arrays.sort uses its
			// ordering, and are then copied back in sorted order.
			File[] files = photoFolder.listFiles(new AlbumFileFilter(this));
			SortableFile[] sortedFiles = new SortableFile[files.length];
			for (int i = 0; i < files.length; i++)
				sortedFiles[i] = new SortableFile(files[i]);
			Arrays.sort(sortedFiles);
			for (int i = 0; i < files.length; i++)
				files[i] = sortedFiles[i].getFile();

			DomNode rootElement = getNode();
			for (int i = 0; i < files.length; i++) {
				imagePath = files[i].getAbsolutePath();
				// The suffix test is case-sensitive, so a file named a.JPG is not listed.
				if (imagePath.endsWith("jpg") || imagePath.endsWith("png")) {
					photoPaths.add(imagePath);
					// 每张图片一个子节点，内含图片项节点
					DomNode trNode = new DomNode(parser, rootElement, 0,
							0);
					// getPhotoItem later finds the photo as the tag 129 child of this row;
					// attribute 253 carries the absolute path.
					trNode.tagType = 26;
					rootElement.children.add(trNode);
					// 129(photoitem)
					DomNode photoitemNode = new DomNode(parser, trNode,
							0, 0);

					photoitemNode.tagType = 129;
					photoitemNode.getAttributes().setAttribute(253,
							imagePath);
					trNode.children.add(photoitemNode);

				}
			}
		}

		// Records are saved on every load, whether or not refresh runs.
		savePhotoRecords();

		if (refresh == false) {
			refresh();
		}
	}

	/**
	 * Returns true whenever an item exists at position, even when no stored record matches its key
	 * and only the view's description changes.
	 */
	public boolean setPhotoDesc(int position, String desc) {
		boolean success = false;
		PhotoItemView photo = getPhotoItem(position);
		if (photo != null) {
			photo.setDesc(desc);
			success = true;

			String key = StringUtil.getRecordKey(photo.getPath());
			PhotoRecord record = DrawableLoader.getInstance().findRecord(key);
			if (record != null) {
				record.desc = desc;
				DrawableLoader.getInstance().updateRecord(record);
			}
		}
		return success;
	}

	/**
	 * When attribute 222 is true, nothing is added and false is returned. Otherwise each photo
	 * item adds "tempfilepath:" plus its path, followed by ".@%#*" and the description if one is
	 * set, under the name in attribute 200. For example, /x/a.jpg with description cat gives
	 * tempfilepath:/x/a.jpg.@%#*cat. An empty name still returns true.
	 */
	@Override
	public boolean collectFormData(FormData data) {
		StyleAttributes attr = getStyleAttributes();
		if (!attr.getBoolean(222, false)) {
			String name = attr.getString(200, "");
			if (name.length() > 0) {
				// The loop counts child views, not photoPaths.
				int count = childViews.size();
				for (int i = 0; i < count; i++) {
					PhotoItemView photo = getPhotoItem(i);
					if (photo != null) {
						String photoUrl = photo.getPath();
						StringBuffer buffer = new StringBuffer();
						buffer.append("tempfilepath:");
						buffer.append(photoUrl);
						String desc = photo.getDesc();
						if (desc != null && desc.length() > 0) {
							buffer.append(".@%#*");
							buffer.append(desc);
						}
						data.add(name, buffer.toString());
					}
				}
			}
			return true;
		}
		return false;
	}

	public String getPhotoDesc(int index) {
		String desc = "";
		PhotoItemView view = getPhotoItem(index);
		if (view != null) {
			desc = view.getDesc();
		}
		return desc;
	}

	/**
	 * 切换到photoupload下的指定子目录并重新载入图片
	 */
	public boolean openSubdir(String subdir) {
		boolean success = false;
		String path = StringUtil.getFullPath(new StringBuffer().append("data/photoupload/").append(subdir).toString());
		if (new File(path).exists()) {
			getStyleAttributes().setAttribute(731, subdir);
			savedSubdir = subdir;
			uploadDir = "";
			loadPhotos(false, path);
			refresh();
			success = true;
		}
		return success;
	}

	/**
	 * Hashes the file name joined to its byte length, such as a.jpg_2048, so the key follows name
	 * and size; a missing file gives an empty key, and index must be valid for photoPaths.
	 */
	public String getPhotoKey(int index) {
		String key = "";
		File photo = new File(photoPaths.get(index));
		if (photo.exists()) {
			String keyStr = String
					.format("%s_%d", photo.getName(), photo.length());
			key = StringUtil.getHashKey(keyStr);
		}
		return key;
	}

	/**
	 * Each child view is cast to ScreenLayoutView, and the first child inside it with tag 129 is
	 * returned; an out-of-range index, or a screen without such a child, gives null.
	 */
	public PhotoItemView getPhotoItem(int index) {

		if (index < 0 || index >= childViews.size()) {
			return null;
		}
		ScreenLayoutView screen = (ScreenLayoutView) childViews.get(index);
		for (int i = 0; i < screen.childViews.size(); i++) {
			PageView child = screen.childViews
					.get(i);
			if (child.getTagType() == 129) {
				return (PhotoItemView) child;
			}
		}

		return null;

	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public boolean handleEvent(AppPaths event, Context context) {
		// Only type 16 acts; the method always returns false.
		switch (event.getType()) {
		case 16:// 启动相机
			// Once the listed count reaches selectLimit, a toast shows the limit and neither
			// camera nor album opens.
			if (photoPaths.size() >= selectLimit) {
				Toast.makeText(context, ResUtil.getString("exmobi_cameraalbum_canselect", context)+selectLimit+ResUtil.getString("exmobi_cameraalbum_image", context),
						Toast.LENGTH_LONG).show();
				break;
			}
			// Source 0 opens the camera; any other value opens the album, passed the current view
			// of the page root when a page exists.
			int camera = ((PhotoEvent) event).source;
			if (camera == 0) {
				// 调用相机
				createUploadDir();
				StringUtil.openCamera(context, photoOptions, this, uploadDir, selectLimit,
						photoPaths.size(), multiple, compress);
			} else {
				createUploadDir();
				HtmlPage currpage = getPage();
				PageView current = null;
				if (currpage != null) {
					current = currpage.rootElement.getCurrentView();
				}
				StringUtil.openAlbum(context, photoOptions, selectLimit, this,
						uploadDir, current, photoPaths.size());
			}
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * Creates the list on first use, so callers never get null.
	 */
	public ArrayList getPhotoList() {
		if (photoPaths == null) {
			photoPaths = new ArrayList<String>();
		}
		return photoPaths;
	}

	/**
	 * Gives one description per entry of photoPaths, in the same order, each read through
	 * getPhotoDesc from childViews at that index.
	 */
	public ArrayList getPhotoDescList() {

		ArrayList list = new ArrayList(photoPaths.size());
		for (int i = 0; i < photoPaths.size(); i++) {
			if ((list.size() - 1) < i) {
				list.add(i, getPhotoDesc(i));
			} else {
				list.set(i, getPhotoDesc(i));
			}

		}
		return list;
	}

	public int getPhotoCount() {
		if (photoPaths != null) {
			return photoPaths.size();
		} else {
			return 0;
		}
	}

	public int getMaxCount() {
		return maxCount;
	}

	/**
	 * Removes this view from ViewManager, matching the addView call in the constructor.
	 */
	@Override
	public void release() {
		super.release();
		photoPaths.clear();
		ViewManager.getInstance().removeView(this);
	}

	public String getUploadDir() {
		return uploadDir;
	}

	/**
	 * Reads attribute 731 on every call, so it follows changes made by createUploadDir and
	 * openSubdir.
	 */
	public String getPhotoUploadDir() {
		return StringUtil.getFullPath("data/photoupload/"
				+ getUploadSubdir());
	}

	public String getUploadSubdir() {
		return getStyleAttributes().getString(731,
				"");
	}

	/**
	 * Does nothing once uploadDir is set. Otherwise it sets uploadDir to data/photoupload/ under
	 * the base path, makes sure a usepath file exists there, and picks a subfolder name. The name
	 * is savedSubdir if set, or else the page's appId followed by a 14-digit yyyyMMddHHmmss
	 * timestamp, which is also stored in attribute 731. The chosen name is written to usepath,
	 * appended to uploadDir and created with mkdirs.
	 */
	public void createUploadDir() {
		if (uploadDir == null || uploadDir.length() <= 0) {
			uploadDir = AppConfig.getBasePath() + "data/photoupload/";

			String usepath = uploadDir + "usepath";
			File upDir = new File(usepath);
			if (!upDir.exists()) {
				try {
					upDir.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Calendar c = Calendar.getInstance();
			String timestamp = sdf.format(c.getTime());
			String appid = getPage().appId;
			String subPath = appid + timestamp;

			if (savedSubdir == null || savedSubdir.length() <= 0) {
				attributes.setAttribute(731, subPath);
			} else {
				subPath = savedSubdir;
			}
			FileUtil.writeFile(usepath, subPath);

			uploadDir += subPath + "/";
			File photoFolder = new File(uploadDir);
			if (!photoFolder.exists()) {
				photoFolder.mkdirs();
			}
		}

	}

	/**
	 * 显示打开相机的菜单选择页
	 * 
	 */
	public void showPhotoOptionsMenu() {
		OpenPageRequest openpage = new OpenPageRequest();
		StringBuffer bufTitle = new StringBuffer();
		bufTitle.append("<html>\r\n");
		bufTitle.append("<head>\r\n");
		bufTitle.append("<title show=\"false\" />");
		bufTitle.append("</head>\r\n");
		bufTitle.append("<header style=\"background-color:transparent\">\r\n");
		bufTitle.append("<poppagetitlebar>");
		bufTitle.append(ResUtil.getString("exmobi_pleaseselect", GaeaManager.getAppContext()));// 请选择
		bufTitle.append("</poppagetitlebar>");
		bufTitle.append("</header>\r\n");
		bufTitle.append("<body style=\"background-color:transparent;margin:0;padding:0\" >\r\n");
		bufTitle.append("<option>\r\n");
		bufTitle.append("<item ");
		bufTitle.append(" caption=\"");
		bufTitle.append(ResUtil.getString("exmobi_msg_takepictures", GaeaManager.getAppContext()));// 拍照
		bufTitle.append("\" ");
		bufTitle.append("/>\r\n");
		bufTitle.append("<item ");
				bufTitle.append(" caption=\"");
				bufTitle.append(ResUtil.getString("exmobi_msg_selectpicformalbum", // 从相册中选取图片
						GaeaManager.getAppContext()));
				bufTitle.append("\" ");
				bufTitle.append("/>\r\n");
				bufTitle.append("</option>\r\n");
				bufTitle.append("</body>\r\n");
		bufTitle.append("</html>");
		String strPopupMenuData = bufTitle.toString();
		int nemuDipWith = 2;
		int menuDipHeight = -1;
		boolean menuNoTitle = false;
		openpage.content = strPopupMenuData;
		StringUtil.getPixels(openpage.layoutSize, nemuDipWith, menuDipHeight,
				menuNoTitle, null);
		openpage.isPopup = true;
		openpage.sourceView = this;
		openpage.openType = 1;
		openpage.isModal = true;
		openpage.isTransparent = true;
		HtmlPage pageManager = getPage();
		if (pageManager != null) {
			openpage.startParams = pageManager.baseUrl;
		}
		openpage.sourceView = this;
		openpage.sourceTag = 27;
		EventDispatcher.getInstance().dispatch(
				0, openpage,
				pageManager.getHostContext());
	}
	
	/**
	 * 执行回调脚本
	 */
	public void runCallbackScript() {
		if (callbackScript != null && callbackScript.length() > 0) {
			HtmlPage page = getPage();
			if (page != null && page.jsEngine != null) {
				String temp = new StringBuilder().append(callbackScript)
						.toString();
				page.jsEngine.parseScript(temp, false);
			}
		}
	}

}
