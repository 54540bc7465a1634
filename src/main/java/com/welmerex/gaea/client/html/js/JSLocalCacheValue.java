/*
 * Gives scripts a key-value store of strings and of comma-split string arrays, kept through an
 * HtmlPage. get, set, remove, removeArray and setArray use the page handed in by setPage, so that
 * call must come first, while getArray reads the window's page instead. Every method checks its
 * arguments and reports a miss as null or false.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

/**
 *
 * 为应用提供读写本地数据的对象
 *
 */
public class JSLocalCacheValue extends JSBaseObject {

    private static final long serialVersionUID = -933381774874972935L;

    /**
     * Set only by setPage; until then the methods that use it have no page to work on.
     */
    private HtmlPage page;

    /**
     * 构造函数
     */
    public JSLocalCacheValue() {
    }

    /**
     * 构造函数
     *
     * @param glob
     */
    public JSLocalCacheValue(JSWindowValue glob) {
        this.glob_ = glob;
    }

    /**
     * 实现JS的接口函数，获取类名称
     */
    public String getClassName() {
        return "JSLocalCacheValue";
    }

    /**
     * 根据关键字读取以前存储在本地的字符串变量
     *
     * @param args
     *            参数列表，只有1个参数，数组应该是字符串，代表关键字
     * @return 返回对应的数据，字符串，如果未找到，返回null
     */
    public String jsFunction_get(Object args[]) {
        // Exactly one argument is required; any other count returns null.
        if (args.length != 1)
            return null;
        String key = JSUtil.getParamString(args, 0);
        String data = page.getStringValue(key);
        return data;
    }

    /**
     * 根据关键字读取以前存储在本地的字符串数组
     *
     * @param args
     *            参数列表，只有1个参数，数组应该是字符串，代表关键字
     * @return 返回对应的数据，数组对象,每项都是字符串，如果未找到，返回null
     */
    public Object jsFunction_getArray(Object args[]) {
        String key = JSUtil.getParamString(args, 0);
        if (key == null)
            return null;
        // Reads the window's page, not the field set by setPage.
        HtmlPage page = glob_.page_;
        String[] datas = page.getStringArray(key);
        NativeArray array = new NativeArray(datas);
        return array;
    }

    /**
     * 根据关键字删除本地对应的值
     *
     * @param args
     *            参数列表，数组应该是字符串，代表关键字
     * @return 返回执行的结果，true表示成功
     */
    public boolean jsFunction_remove(Object args[]) {
        String key = JSUtil.getParamString(args, 0);
        boolean result = false;
        // A missing key returns false without touching storage.
        if (key != null)
            result = page.removeStringValue(key);
        return result;
    }

    /**
     * 根据关键字删除本地对应的字符串数组
     *
     * @param args
     *            参数列表，数组应该是字符串，代表关键字
     * @return 返回执行的结果，true表示成功
     */
    public boolean jsFunction_removeArray(Object args[]) {
        String key = JSUtil.getParamString(args, 0);
        boolean result = false;
        if (key != null)
            result = page.removeStringArray(key);
        return result;
    }

    /**
     * 根据关键字保存字符串变量到本地
     *
     * @param args
     *            参数列表，数组应该有2个元素，关键字和字符串值
     * @return 返回执行的结果，true表示成功
     */
    public boolean jsFunction_set(Object args[]) {
        // Exactly two arguments are required; key and value are passed on as read, even when null.
        if (args.length != 2)
            return false;
        String key = JSUtil.getParamString(args, 0);
        String data = JSUtil.getParamString(args, 1);
        boolean result = page.putStringValue(key, data);
        return result;
    }

    /**
     * 根据关键字保存字符串数组到本地
     *
     * @param args
     *            参数列表，数组应该有2个元素，关键字和以逗号分隔的字符串值
     * @return 返回执行的结果，true表示成功
     */
    public boolean jsFunction_setArray(Object args[]) {
        String key = JSUtil.getParamString(args, 0);
        String data = JSUtil.getParamString(args, 1);
        boolean result = true;
        // An empty or missing key or data returns false with nothing written; otherwise the result
        // is true whatever putStringArray does.
        if (key != null && key.length() > 0 && data != null
                && data.length() > 0) {
            // Splits on commas, so "a,b,c" is stored as three items.
            String[] dataarray = data.split(",");
            page.putStringArray(key, dataarray);
        } else {
            result = false;
        }
        return result;
    }

    public void setPage(HtmlPage page) {
        this.page = page;
    }

}
