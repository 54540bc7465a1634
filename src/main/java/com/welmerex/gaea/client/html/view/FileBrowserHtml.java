/*
 * Builds markup strings for the client's file browser pages, from the local file system and from
 * an XML result. listDirectory and buildFileBrowser both list a directory with java.io.File and
 * emit a header plus one filebrowseritem element per visible entry. The first is for choosing a
 * save folder; the second is styled from the page's stylesheet and is for browsing with an
 * optional extension filter. buildPreviewList instead turns the item elements of an XML document
 * into filebrowseritem elements and returns only that fragment. listDirectory also stores its path
 * in the shared DownloadManager instance as a side effect.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.apps.DownloadManager;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.common.db.DbHandle;
import com.welmerex.gaea.client.common.xml.ConfigNode;
import com.welmerex.gaea.client.common.xml.XmlParser;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.ViewFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FileBrowserHtml
{

    /**
     * Returns a page whose header holds a filename field prefilled with pageurl, a save button and
     * a folder selector, and whose body lists the non-hidden subdirectories of path. The field,
     * selector and items all carry lineitemtype savefile.
     */
    public static String listDirectory( String pageurl, String path )
    {
        File file = null;
        // Records path as the DownloadManager's download folder before any markup is built, so it
        // is set even when the listing below turns out empty.
        DownloadManager.getInstance((DbHandle) null).downloadPath = path;
        if (new File(path).getParent() == null)
        {
            file = null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("<html>\r\n");
        sb.append("<header ")
                .append("style=\"background-color:rgb(232,232,232);margin:0\"")
                .append(">\r\n");
        String activity = "savefile";
        String attr1 = "filename";
        sb.append("<input type=\"text\" name=\"").append(attr1)
                .append("\" style=\"width:70%\" ");
        // The URL is XML-escaped because it sits inside a double-quoted attribute; a quote in it
        // would otherwise end the value early.
        sb.append("value=\"").append(StringUtil.escapeXml(pageurl)).append("\" ");
        sb.append("lineitemtype=\"").append(activity).append("\" ");
        sb.append("/>\r\n");

        // The button's onclick is the fixed script call script:savefile, and its label is the
        // localized string exmobi_res_msg_save looked up in the app context.
        sb.append("<input type=\"button\" onclick=\"").append("script:")
                .append("savefile").append("\" ");
        sb.append("width=\"30%\" ");
        sb.append("value=\"")
                .append(ResUtil.getString("exmobi_res_msg_save",
                        GaeaManager.getAppContext())).append("\" ");


        sb.append("/>\r\n");

        sb.append("<filebrowserselect ");
        sb.append("lineitemtype=\"").append(activity).append("\" ");
        sb.append("path=\"").append(StringUtil.escapeXml(path)).append("\" ");
        sb.append("/>");
        sb.append("</header>\r\n");
        sb.append("<body ")
                .append("style=\"background-color:rgb(232,232,232);margin:0;padding:0;\" ")
                .append(">\r\n");

        File fileRoot = new File(path);

        File[] files = null;
        if (fileRoot != null)
            files = fileRoot.listFiles();
        // listFiles returns null when path is not a directory or cannot be read; length then stays
        // 0 and the body is written with no items.
        int length = 0;
        if (files != null)
            length = files.length;
        // only directories are listed here
        ArrayList list = new ArrayList(length);
        // Items follow the order listFiles returns, which the File API does not sort.
        for (int i = 0; i < length; i++)
        {
            file = files[i];
            if (file.isDirectory())
                list.add(file);
        }
        for (int i = 0; i < list.size(); i++)
        {
            File f = (File) list.get(i);
            String p = f.getPath();
            // The display name is the text after the last slash, e.g. /sdcard/Download gives
            // Download; with no slash, lastIndexOf returns -1 and the whole path is kept.
            int t = p.lastIndexOf('/');
            String name = p.substring(t + 1, p.length());
            // Hidden entries are dropped here, after collection, so they never produce an item.
            if (!f.isHidden())
            {
                StringBuffer sndcaption = new StringBuffer(100);
                Date date = new Date(f.lastModified());
                // kk is the 1 to 24 hour field, so midnight shows as 24; two spaces separate the
                // date from the time.
                sndcaption.append(new SimpleDateFormat("yyyy-MM-dd  kk:mm")
                        .format(date));
                String icon = null;
                String caption = null;
                String type = null;
                if (f.isDirectory())
                {
                    caption = sndcaption.toString();
                    icon = StringUtil.getTypeIcon("dir");
                    type = new String("dir");
                    StringBuffer sbTitle = new StringBuffer(50);
                    int count = 0;
                    // The count in the caption covers only non-hidden children, e.g. a folder
                    // Music with three visible files becomes Music (3); an unreadable folder gives
                    // null from listFiles and shows (0).
                    File[] fs = f.listFiles();
                    if (fs != null)
                    {
                        for (int q = 0; q < fs.length; q++)
                        {
                            if (!fs[q].isHidden())
                                count++;
                        }
                    }
                    sbTitle.append(name).append(" (").append(count)
                            .append(")");
                    name = sbTitle.toString();
                } else
                {
                    String dgType = StringUtil.getFileExtType(name);
                    icon = StringUtil.getTypeIcon(dgType);
                    String s = StringUtil.formatSize(f.length());
                    sndcaption.append("   ").append(s);
                    caption = sndcaption.toString();
                    type = "";
                }

                sb.append("<filebrowseritem ");
                sb.append("icon=\"").append(icon).append("\" ");
                // Only caption and path are escaped; icon, sndcaption and type come from helper
                // results and fixed text and are appended as they are.
                sb.append("caption=\"").append(StringUtil.escapeXml(name)).append("\" ");
                sb.append("sndcaption=\"").append(caption).append("\" ");
                sb.append("type=\"").append(type).append("\" ");
                sb.append("path=\"").append(StringUtil.escapeXml(p)).append("\" ");
                sb.append("lineitemtype=\"").append(activity).append("\" ");
                sb.append(" />\r\n");

            }
        }
        sb.append("</body>\r\n</html>\r\n");
        return sb.toString();
    }

    /**
     * Builds a browse page for path. Its titlebar and folder selector are styled from the
     * stylesheet of the view created for pageurl. The body lists every non-hidden subdirectory,
     * then every non-hidden file whose extension is listed in filer, a list separated by |; a null
     * or empty filer admits all files.
     */
    public static String buildFileBrowser(String path, String pageurl,
            String filer)
    {
        File file = null;
        if (new File(path).getParent() == null)
        {
            file = null;
        }

        StringBuffer sb = new StringBuffer();
        new String();
        String[] filerList = null;
        int length = 0;
        // filer is split on the literal pipe, e.g. jpg|png gives two entries. When filer is null
        // or empty, length stays 0 and filerList stays null, and the file loop below does not read
        // them.
        if (filer != null && filer.length() > 0)
        {
            filerList = filer.split("\\|");
            length = filerList.length;
        }
        // All style values below are read from this map. An absent key gives null and its
        // attribute is skipped, except the caption, which falls back to the exmobi_backapp
        // resource string.
        HashMap pageStyleMap = ViewFactory.getInstance().createView(116, pageurl, null).styleSheet.getStyleMap();
        String pageBg = (String) pageStyleMap.get("background-color");

        sb.append("<html>\r\n");
        sb.append("<head>\r\n");
        sb.append("  <title show=\"false\" />\r\n");
        sb.append("</head>\r\n");
        sb.append("<header ");
        sb.append("style=\"margin:0;padding:0;");
        sb.append("\" >\r\n");

        sb.append("<titlebar ");
        String title = (String) pageStyleMap.get("title-caption");
        if (title != null)
            sb.append("caption=\"").append(title).append("\" ");
        else
            sb.append("caption=\"")
                    .append(ResUtil.getString("exmobi_backapp", GaeaManager.appContext))
                    .append("\" ");

        String titleTitle = (String) pageStyleMap.get("title-title");
        if (titleTitle != null && titleTitle.length() > 0)
            sb.append("title=\"").append(titleTitle).append("\" ");

        String icon = (String) pageStyleMap.get("title-icon");
        if (icon != null && icon.length() > 0)
        {
            String realIcon = icon;
            // A url(...) wrapper is removed by dropping the first four characters and the last
            // one, so url(back.png) gives back.png; any other value is used as it is.
            if (icon.startsWith("url(")
)
                realIcon = icon.substring("url(".length(),
                        icon.length() - ")".length());
            sb.append("icon=\"").append(realIcon).append("\" ");
        }

        String clickicon = (String) pageStyleMap.get("title-clickicon");
        if (clickicon != null && clickicon.length() > 0)
        {
            sb.append("clickicon=\"").append(clickicon).append("\" ");
        }
        // Whatever the stylesheet says, the titlebar icon always links to script:close and
        // hidericon is always true.
        sb.append("hidericon=\"").append("true").append("\" ");
        sb.append("iconhref=\"").append("script:close").append("\" ");

        // The style attribute holds background-color and then ;overlay:, in that order. With only
        // an overlay set it starts with the semicolon, and with neither it is empty.
        sb.append("style=\"");
        String titleBg = (String) pageStyleMap.get("title-background-color");
        if (titleBg != null && titleBg.length() > 0)
            sb.append("background-color:").append(titleBg);
        String overlay = (String) pageStyleMap.get("title-overlay");
        if (overlay != null && overlay.length() > 0)
            sb.append(";overlay:").append(overlay);
        sb.append("\"");
        sb.append(" />\r\n");


        sb.append("<filebrowserselect ");
        sb.append("path=\"").append(StringUtil.escapeXml(path)).append("\" ");
        // filer is appended without escaping, and a null filer is written as the text null,
        // because StringBuffer.append prints a null String that way.
        sb.append("filter=\"").append(filer).append("\" ");

        sb.append("/>");


        sb.append("</header>\r\n");

        sb.append("<body ");
        sb.append("style=\"margin:0;padding:0;");
        // The body background comes from the page's background-color style, read from the same map
        // as the titlebar values.
        if (pageBg != null && pageBg.length() > 0)
            sb.append("background-color:").append(pageBg);
        sb.append("\" >\r\n");

        File fileRoot = new File(path);

        File[] files = null;
        if (fileRoot != null)
            files = fileRoot.listFiles();
        int length2 = 0;
        if (files != null)
            length2 = files.length;
        // directories first, then the files matching the filter
        ArrayList list = new ArrayList(length2);
        // Two passes over the same array put all directories before any file, and the items keep
        // that order.
        for (int i = 0; i < length2; i++)
        {
            file = files[i];
            if (file.isDirectory())
                list.add(file);
        }
        for (int i = 0; i < length2; i++)
        {
            file = files[i];
            if (!file.isDirectory())
            {
                if (filer != null && filer.length() > 0)
                {
                    // The extension is the text after the last dot, compared ignoring case, so
                    // Photo.JPG matches jpg. A name without a dot has lastIndexOf -1 and is
                    // compared whole.
                    int index = file.getName().lastIndexOf(".");
                    String tempStr = file.getName().substring(index + 1);
                    // A file is added once for each matching entry, so a filter that names the
                    // same extension twice lists the file twice.
                    for (int j = 0; j < length; j++)
                    {
                        String filerStr = filerList[j];
                        if (filerStr.equalsIgnoreCase(tempStr))
                        {
                            list.add(file);
                        }
                    }
                } else
                {
                    list.add(file);
                }
            }
        }

        for (int i = 0; i < list.size(); i++)
        {
            File f = (File) list.get(i);
            String p = f.getPath();
            int t = p.lastIndexOf('/');
            String name = p.substring(t + 1, p.length());
            // As in listDirectory, hidden entries are skipped only at this output stage.
            if (!f.isHidden())
            {
                StringBuffer sndcaption = new StringBuffer(100);
                Date date = new Date(f.lastModified());
                sndcaption.append(new SimpleDateFormat("yyyy-MM-dd  kk:mm")
                        .format(date));
                String type = null;
                String caption = null;
                String icon2 = null;
                if (f.isDirectory())
                {
                    caption = sndcaption.toString();
                    icon2 = StringUtil.getTypeIcon("dir");
                    type = new String("dir");
                    StringBuffer sbTitle = new StringBuffer(50);
                    int count = 0;
                    File[] fs = f.listFiles();
                    if (fs != null)
                    {
                        int flen = fs.length;
                        for (int q = 0; q < flen; q++)
                        {
                            if (!fs[q].isHidden())
                                count++;
                        }
                    }
                    sbTitle.append(name).append(" (").append(count).append(")");
                    name = sbTitle.toString();
                } else
                {
                    // Files get an icon chosen from their extension type and a second caption of
                    // the date, three spaces and the formatted size; their type is empty where
                    // directories get dir.
                    String dgType = StringUtil.getFileExtType(name);
                    icon2 = StringUtil.getTypeIcon(dgType);
                    String s = StringUtil.formatSize(f.length());
                    sndcaption.append("   ").append(s);
                    caption = sndcaption.toString();
                    type = "";
                }
                sb.append("<filebrowseritem ");
                sb.append("icon=\"").append(icon2).append("\" ");
                sb.append("caption=\"").append(StringUtil.escapeXml(name)).append("\" ");
                sb.append("sndcaption=\"").append(caption).append("\" ");
                sb.append("type=\"").append(type).append("\" ");
                sb.append("path=\"").append(StringUtil.escapeXml(p)).append("\" ");
                // Each item repeats the filter text and uses lineitemtype filebrower, unlike the
                // savefile items of listDirectory.
                sb.append("filter=\"").append(filer).append("\" ");
                sb.append("lineitemtype=\"").append("filebrower").append("\" ");

                sb.append(" />\r\n");
            }
        }
        sb.append("</body>\r\n</html>\r\n");
        return sb.toString();
    }

    /**
     * Turns the item children of resultxml into filebrowseritem elements for previewing files at
     * pageurl. It returns only that fragment, with no html, header or body tags, and the fragment
     * is empty when parsing gives null or there are no items.
     */
    public static String buildPreviewList( String resultxml, String currentPath,
            String pageurl )
    {
        ConfigNode node = XmlParser.parse(resultxml);
        StringBuffer content = new StringBuffer(200);
        if (node != null)
        {
            ArrayList array = node.getChildrenByName("item");
            for (int i = 0; i < array.size(); i++)
            {
                ConfigNode itemNode = (ConfigNode) array.get(i);
                String caption = itemNode.getAttribute("caption");
                String type = itemNode.getAttribute("type");
                String path = itemNode.getAttribute("path");

                // Only the first item is checked. Unless its type is up, ignoring case, a back
                // entry captioned ... is written before it, whose href script:close closes the
                // page. A null type on that first item makes equalsIgnoreCase throw
                // NullPointerException.
                if (i == 0)
                {
                    boolean isRoot = (type.equalsIgnoreCase("up") ? true
                            : false);
                    if (!isRoot)
                    {
                        content.append("<filebrowseritem ");
                        String icon1 = "up";
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append(icon1);

                        // The back entry's icon comes from getNavigateIcon called with up, while
                        // its urltype is the literal up.
                        icon1 = StringUtil.getNavigateIcon(stringBuffer.toString());
                        content.append("icon=\"").append(icon1).append("\" ");
                        content.append("caption=\"").append("...").append("\" ");
                        content.append("href=\"").append("script:close")
                                .append("\" ");
                        content.append("lineitemtype=\"").append("previewfile")
                                .append("\" ");
                        content.append("urltype=\"").append(stringBuffer)
                                .append("\" ");
                        content.append(" />\r\n");

                    }

                }
                content.append("<filebrowseritem ");
                String icon = type;
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(icon);
                // Each item's own type attribute picks its icon through getTypeIcon and is also
                // copied into urltype; the element's type is always preview.
                String dgType = StringUtil.getTypeIcon(stringBuffer.toString());
                content.append("icon=\"").append(dgType).append("\" ");
                content.append("caption=\"").append(StringUtil.escapeXml(caption)).append("\" ");
                // caption, path and pageurl are caller-supplied text placed in quoted attributes,
                // so each is XML-escaped.
                content.append("filepath=\"").append(StringUtil.escapeXml(path)).append("\" ");
                content.append("type=\"").append("preview").append("\" ");
                content.append("url=\"").append(StringUtil.escapeXml(pageurl))
                        .append("\" ");
                content.append("lineitemtype=\"").append("previewfile")
                        .append("\" ");
                content.append("ispreview=\"").append("true").append("\" ");
                content.append("urltype=\"").append(stringBuffer)
                        .append("\" ");
                content.append(" />\r\n");
            }

        }
        return content.toString();
    }

}
