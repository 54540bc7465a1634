/*
 * Holds one element's style as a map from property names to raw strings, and turns single
 * properties into typed values through getters that parse the text again on every call. Colours,
 * URLs and font sizes go to CssUtil; lengths go through parseLength, which picks a unit by
 * searching the text, converts to screen pixels and caps the result at the screen size. The
 * four-sided shorthands are split by parseBoxValues into top, right, bottom and left values. The
 * static fields deviceMode and useTextAlign are shared by all instances and set through instance
 * setters, so a unitless length or an em value can convert differently after any of those calls.
 * Getters need a live map: once release has set it to null, they throw NullPointerException.
 */
package com.welmerex.gaea.client.html.style;

import com.welmerex.gaea.client.common.ColorConst;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.DefaultSettings;
import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.core.StyleValues;
import com.welmerex.gaea.client.util.CssUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.html.view.PageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Nothing is cached: each getter reads the map when it is called, so a setProperty or
 * putProperties call shows up in the next get.
 */
public class CssStyle {

    /**
     * Alignment positions as percentages along an axis: left and top are 0, centre is 50, right
     * and bottom are 100. setTextAlign and setVerticalAlign switch on these values, and
     * getButtonLocationValue returns them.
     */
    public static final int BG_POSITION_X_LEFT = 0;
    public static final int BG_POSITION_X_RIGHT = 100;
    public static final int BG_POSITION_X_CENTER = 50;
    public static final int BG_POSITION_Y_TOP = 0;
    public static final int BG_POSITION_Y_BOTTOM = 100;
    public static final int BG_POSITION_Y_CENTER = 50;
    
    /**显示模式：接前模式*/
    public static final int M_INHERIT = 0;
    /**显示模式：显示*/
    public static final int M_DISPLAY = 1;
    /**显示模式：隐藏*/
    public static final int M_UNDISPLAY = 2;
    
    /**
     * getTextDecoration returns this value, not its argument, when text-decoration is unset or
     * holds neither of the two words it recognises.
     */
    public static final int T_NA = -1;
    /**字体下划线：无*/
    public static final int T_NONE = 0;
    /**字体下划线：下划线*/
    public static final int T_UNDERLINE = 1;
    
    /**
     * getFontWeight returns this for "bold" and returns its argument for any other value.
     */
    public static final int FONT_WEIGHT_BOLD = 16;
    
    /**是否斜体：否*/
    public static final int IS_ITALIC_NORMAL = 8;
    /**
     * getFontStyleFlag returns this for "italic" or "oblique" and returns IS_ITALIC_NORMAL for
     * anything else, including an unset value.
     */
    public static final int IS_ITALIC_ITALIC = 32;
    
    /** 设备模式，决定无单位数值的换算方式 */
    public static int deviceMode;
    
    /**
     * 属性值集合
     */
    public HashMap properties ;
    
    /**
     * This flag is static and shared by every instance. It selects which keys setTextAlign and
     * setVerticalAlign write, and it feeds the em conversion in parseLength.
     */
    private static boolean useTextAlign;
    
    /**
     * 视图
     */
    public PageView view;

    /**
     * 构造函数
     */
    public CssStyle() {
        // The map is raw, but every getter casts values to String. A non-String value added
        // through putProperties or getProperties makes the getter for that key throw
        // ClassCastException.
        properties=new HashMap();
    }
    
    /**
     * 克隆一份该对象
     */
    @Override
    public CssStyle clone(){
        // view is shared, not copied. Only the map entries are copied into a new map.
        CssStyle rStyle = new CssStyle();
        rStyle.view = this.view;
        // Keys and values are cast to String while copying, so the rule about non-String values
        // applies here too. On a released style the map is null and this loop throws.
        for (Map.Entry map : (Set<Map.Entry>) this.properties.entrySet()) {
            String key = (String)map.getKey();
            String value = (String)map.getValue();
            rStyle.properties.put(key, value);
        }
        return rStyle;
    }
    
    /**
     * 获取属性
     * 
     * @param name
     *            名称
     * @return 属性值,null:未找到
     */
    public String getProperty(String name) {
        // Returns null both for a missing key and for a key stored with a null value.
        return (String) properties.get(name);
    }

    /**
     * 设置属性
     * 
     * @param name
     *            属性名
     * @param value
     *            属性值
     */
    public void setProperty(String name, String value) {
        // A null value is stored as given. Most getters treat it the same as a missing key and
        // fall back to their default.
        properties.put(name, value);
    }
    /**给Styleset添加属性设置信息
     * @param hm 设置的信息
     */
    public void putProperties(HashMap hm) {
        // Returning early skips putAll, which would throw on a null map. Entries in hm replace
        // existing entries that have the same name.
        if(hm == null || hm.isEmpty()){
            return;
        }
        properties.putAll(hm);
    }

    /**
     * Returns the live map, not a copy, so changes made through it show up in every getter and in
     * clone.
     */
    public HashMap getProperties() {
        return properties;
    }

    /** 清空并释放属性集合 */
    public void release() {
        // Clears and drops the map only when it has entries; an empty map stays in place. After
        // the map is dropped, setProperty and every getter throw NullPointerException.
        if (properties != null && !properties.isEmpty()) {
            properties.clear();
            properties = null;
        }
    }

    public void setView(PageView view) {
        this.view = view;
    }

    /**
     * Writes a static field, so the change applies to every CssStyle instance and affects later
     * parseLength em conversions everywhere.
     */
    public void setUseTextAlign(boolean use) {
        useTextAlign = use;
    }
   

    /**
     * The raw value, which may be null, goes straight to CssUtil.parseUrl, and its result is
     * returned unchanged.
     */
    public String getTitleBackgroundImage() {
        String url = (String) properties.get("title-background-image");
        url = CssUtil.parseUrl(url);
        return url;
    }
    
    /**
     * Parses title-background-color with CssUtil.parseColorValue; defalt is passed along for that
     * method to use when the text gives no colour.
     */
    public int getTitleBackgroundColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("title-background-color"), defalt, containAlpha);
    }

    /**
     * Reads the same key in the same way as getTitleBackgroundColor, so the two methods always
     * agree.
     */
    public int getTitleBgColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("title-background-color"), defalt, containAlpha);
    }
   
    public String getTitleCollapseIcon() {
        String url = (String) properties.get("title-collapseicon");
        url = CssUtil.parseUrl(url);
        return url;
    }
    
    public String getTitleExpandIcon() {
        String url = (String) properties.get("title-expandicon");
        url = CssUtil.parseUrl(url);
        return url;
    }

    
    /**
     * Font sizes are read by CssUtil.parseSize; the boolean is passed through unchanged.
     */
    public int getTitleFontSize(int dCSize,boolean isVisibale) {
        
        return CssUtil.parseSize(
                (String) properties.get("title-font-size"), dCSize, isVisibale);
    }
    
    public int getTitleColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("title-color"), defalt, containAlpha);
    }

    /**
     * Reads title-color, the same key as getTitleColor.
     */
    public int getTitleTextColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("title-color"), defalt, containAlpha);
    }
    
    public String getTitleOverlay() {
        String url = (String) properties.get("title-overlay");
        url = CssUtil.parseUrl(url);
        return url;
    }
    
    public String getTitleClickIcon() {
        String url = (String) properties.get("title-clickicon");
        url = CssUtil.parseUrl(url);
        return url;
    }
    
    public String getTitleIcon() {
        String url = (String) properties.get("title-icon");
        url = CssUtil.parseUrl(url);
        return url;
    }
    /**
     * Returns the raw text without parsing, or null when unset.
     */
    public String getTitleTitle(){
        return (String) properties.get("title-title");
    }
    

    public int getColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("color"), defalt, containAlpha);
    }

    /**
     * The key is chosen by the caller. The three-argument getColor delegates here with the same
     * arguments.
     */
    public int getColorProperty(int defalt, boolean containAlpha, String name) {
        return CssUtil.parseColorValue(
                (String) properties.get(name), defalt, containAlpha);
    }

    public int getColor(int defalt, boolean containAlpha, String name) {
        return getColorProperty(defalt, containAlpha, name);
    }

    public String getOverlay() {
        String url = (String) properties.get("overlay");
        url = CssUtil.parseUrl(url);
        return url;
    }

    public int getTextAlign(int defalt) {
        return StyleValues.parseTextAlign(
                (String) properties.get("text-align"), defalt);
    }

    public int getTextValign(int defalt) {
        return StyleValues.parseTextValign(
                (String) properties.get("text-valign"), defalt);
    }

    /**
     * The match is against the whole value, ignoring case, so "Underline" gives T_UNDERLINE but
     * "underline overline" gives T_NA.
     */
    public int getTextDecoration(int defalt) {
        String sdec = (String) properties.get("text-decoration");
        if (sdec != null && sdec.length() > 0) {
            if (sdec.equalsIgnoreCase("underline")) {
                return T_UNDERLINE;
            } else if (sdec.equalsIgnoreCase("none")) {
                return T_NONE;
            }
        }
        return T_NA;
    }

    public String getBackgroundClickImage() {
        return CssUtil.parseUrl((String) properties.get("background-click-image"));
    }
    
    public String getBackgroundCurrentImage() {
        return CssUtil.parseUrl((String) properties.get("background-current-image"));
    }
    
    public String getLeftPromptIcon(){
        return CssUtil.parseUrl((String) properties.get("left-prompt-icon"));
    }
    
    public String getRightPromptIcon(){
        return CssUtil.parseUrl((String) properties.get("right-prompt-icon"));
    }
    
    
    public int getBackgroundColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("background-color"), defalt, containAlpha);
    }

    public int getBackgroundClickColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("background-click-color"), defalt, containAlpha);
    }

    public int getBackgroundSelectedColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("background-selected-color"), defalt, containAlpha);
    }
    
    public int getBackgroundCurrentColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("background-current-color"), defalt, containAlpha);
    }

    /**
     * 背景类型：50 背景图片，51 背景色，52 无背景
     * 
     * @param color 用于返回背景色，可为null
     * @param mode 为3时未设置背景色也使用缺省背景色
     */
    public int getBackgroundType(Point3 color, int mode) {
        // Any non-empty background-image makes the type 50, whatever background-color holds. In
        // that case color is left untouched.
        String image = getBackgroundImageOr("");
        int type;
        if (image != null && image.length() > 0) {
            type = 50;
        } else {
            String bgColor = (String) properties.get("background-color");
            if (bgColor != null && bgColor.length() > 0) {
                if (bgColor.equalsIgnoreCase("transparent")) {
                    type = 52;
                } else {
                    // The fallback passed is 0, and a result of 0 is treated as no background, so
                    // a colour that parses to 0 cannot be told apart from one that fails to parse.
                    int value = CssUtil.parseColor2(bgColor, 0);
                    if (value == 0) {
                        type = 52;
                    } else {
                        // color.x is written only on the two paths that return 51. Callers must
                        // read it only after checking for that type.
                        if (color != null) {
                            color.x = value;
                        }
                        type = 51;
                    }
                }
            } else if (mode == 3) {
                if (color != null) {
                    color.x = ColorConst.DEFAULT_BACKGROUND;
                }
                type = 51;
            } else {
                type = 52;
            }
        }
        return type;
    }


    /**
     * Each padding getter parses the whole shorthand again and keeps one side. Percentages are
     * taken of the screen width from AppConfig, not of the element.
     */
    public int getPaddingTop(int defalt) {
        String res = (String) properties.get("padding");
        int tmp[] = new int[4];
        if (parseBoxValues(res, AppConfig.getInstance().getScreenWidth(), tmp)) {
            return tmp[0];
        }
        return defalt;
    }

    public int getPaddingRight(int defalt) {
        String res = (String) properties.get("padding");
        int tmp[] = new int[4];
        if (parseBoxValues(res, AppConfig.getInstance().getScreenWidth(), tmp)) {
            return tmp[1];
        }
        return defalt;
    }

    public int getPaddingBottom(int defalt) {
        String res = (String) properties.get("padding");
        int tmp[] = new int[4];
        if (parseBoxValues(res, AppConfig.getInstance().getScreenWidth(), tmp)) {
            return tmp[2];
        }
        return defalt;
    }

    public int getPaddingLeft(int defalt) {
        String res = (String) properties.get("padding");
        int tmp[] = new int[4];
        if (parseBoxValues(res, AppConfig.getInstance().getScreenWidth(), tmp)) {
            return tmp[3];
        }
        return defalt;
    }

    /**
     * Matching ignores case. A non-empty value other than the three words, such as "collapse",
     * returns defalt.
     */
    public int getVisibility(int defalt) {
        String res = (String) properties.get("visibility");
        if (res != null && res.length() > 0) {
            if (res.equalsIgnoreCase("inherit")) {
                return M_INHERIT;
            } else if (res.equalsIgnoreCase("visible")) {
                return M_DISPLAY;
            } else if (res.equalsIgnoreCase("hidden")) {
                return M_UNDISPLAY;
            }
        }
        return defalt;
    }

    /**
     * Only "block" and "none" are recognised; "inline" or "flex" return defalt. getDisplayFlag
     * treats those same values as 0 instead.
     */
    public int getDisplayMode(int defalt) {
        String res = (String) properties.get("display");
        if (res != null && res.length() > 0) {
            if (res.equalsIgnoreCase("block")) {
                return M_DISPLAY;
            } else if (res.equalsIgnoreCase("none")) {
                return M_UNDISPLAY;
            }
        }
        return defalt;
    }

    /**
     * A null argument is ignored, unlike setProperty, which would store it.
     */
    public void setDisplay(String displayString) {
        if (displayString != null) {
            properties.put("display", displayString);
        }
    }

    /**
     * Width lengths convert with the width rules in parseLength and are capped at
     * StringUtil.getMaxWidth.
     */
    public int getWidth(int total, int defalt) {
        return parseLength((String) properties.get("width"), total, defalt,
                true);
    }

    public int getMinWidth(int total, int defalt) {
        return parseLength((String) properties.get("min-width"), total, defalt,
                true);
    }

    public int getMaxWidth(int total, int defalt) {
        return parseLength((String) properties.get("max-width"), total, defalt,
                true);
    }

    public int getRange(int total, int defalt) {
        return parseLength((String) properties.get("range"), total, defalt,
                true);
    }

    /**
     * Height converts with the height rules and is capped at StringUtil.getMaxHeight.
     */
    public int getHeight(int total, int defalt) {
        return parseLength((String) properties.get("height"), total, defalt,
                false);
    }

    public void setHeight(String height) {
        properties.put("height", height);
    }

    /**
     * The percentage base is 0, so a percentage such as "50%" always gives 0 here. Other units
     * convert normally.
     */
    public int getPenSize(int defalt) {
        return parseLength((String) properties.get("pen-size"), 0, defalt,
                false);
    }
    
    public int getLineSize(int defalt) {
        return parseLength((String) properties.get("line-size"), 0, defalt,
                false);
    }

    /**
     * Border sizes use a base of 0, so percentages give 0. Only border-top-size converts with the
     * height rules; the overall, left, right and bottom sizes use the width rules.
     */
    public int getBorderSize(int defalt) {
        return parseLength((String) properties.get("border-size"), 0, defalt,
                true);
    }

    public int getBorderLeftSize(int defalt) {
        return parseLength((String) properties.get("border-left-size"), 0, defalt,
                true);
    }

    public int getBorderRightSize(int defalt) {
        return parseLength((String) properties.get("border-right-size"), 0, defalt,
                true);
    }

    public int getBorderTopSize(int defalt) {
        return parseLength((String) properties.get("border-top-size"), 0, defalt,
                false);
    }
    
    public int getBorderBottomSize(int defalt) {
        return parseLength((String) properties.get("border-bottom-size"), 0, defalt,
                true);
    }

    /**
     * getVerticalAlign reads vertical-align, which setVerticalAlign writes only when useTextAlign
     * is false. getTextValign reads the key written when it is true.
     */
    public int getVerticalAlign(int defalt) {
        return StyleValues.parseVerticalAlign(
                (String) properties.get("vertical-align"), defalt);
    }
    
    public void setVerticalAlign(int verticalAlign){
        if (useTextAlign) {
            // Only 0, 50 and 100 write anything; any other number leaves the map unchanged. The Y
            // constants share these values with the X constants.
            switch (verticalAlign) {
            case CssStyle.BG_POSITION_Y_TOP:
                properties.put("text-valign", "top");
                break;
            case CssStyle.BG_POSITION_Y_CENTER:
                properties.put("text-valign", "middle");
                break;
            case CssStyle.BG_POSITION_Y_BOTTOM:
                properties.put("text-valign", "bottom");
                break;
            }
        } else {
            switch (verticalAlign) {
            case CssStyle.BG_POSITION_Y_TOP:
                properties.put("vertical-align", "top");
                break;
            case CssStyle.BG_POSITION_Y_CENTER:
                properties.put("vertical-align", "middle");
                break;
            case CssStyle.BG_POSITION_Y_BOTTOM:
                properties.put("vertical-align", "bottom");
                break;
            }
        }
    }

    public void setTextAlign(int textAlign) {
        if (useTextAlign) {
            // When useTextAlign is true the value goes under text-align, which getTextAlign reads;
            // otherwise it goes under align, which getAlign reads. Numbers other than 0, 50 and
            // 100 write nothing.
            switch (textAlign) {
            case CssStyle.BG_POSITION_X_LEFT:
                properties.put("text-align", "left"); ;
                break;
            case CssStyle.BG_POSITION_X_CENTER:
                properties.put("text-align", "center");
                break;
            case CssStyle.BG_POSITION_X_RIGHT:
                properties.put("text-align", "right");
                break;
            }
        } else {
            switch (textAlign) {
            case CssStyle.BG_POSITION_X_LEFT:
                properties.put("align", "left"); ;
                break;
            case CssStyle.BG_POSITION_X_CENTER:
                properties.put("align", "center");
                break;
            case CssStyle.BG_POSITION_X_RIGHT:
                properties.put("align", "right");
                break;
            }
        }
    }

    /**
     * defalt is used as the percentage base and the parse fallback is 0. Example: tip-width "50%"
     * with defalt 300 gives 150. An unset value returns -1, not defalt.
     */
    public double getTipWidth(double defalt) {
        String res = (String) properties.get("tip-width");
        if (res != null && res.length() > 0) {
            // Height rules apply here, so the cap is StringUtil.getMaxHeight.
            return parseLength(res, (int) defalt, 0, false);
        }
        return -1;
    }

    /**
     * "dialog", in any case, gives 2; any other non-empty value gives 1.
     */
    public int getWindowType(int defalt) {
        String res = (String) properties.get("windowtype");
        if (res != null && res.length() > 0) {
            if (res.equalsIgnoreCase("dialog")) {
                return 2;
            } else {
                return 1;
            }
        }
        return defalt;
    }
    /**
     * Tab colours always ask CssUtil to keep the alpha channel.
     */
    public int getTabBackgroundColor(int defalt) {
        return CssUtil.parseColorValue((String) properties.get("tab-background-color"), defalt,
                true);
    }
    public int getTabBackgroundClickColor(int defalt) {
        return CssUtil.parseColorValue((String) properties.get("tab-background-click-color"), defalt,
                true);
    }

    public int getTabBackgroundCurrentColor(int defalt) {
        return CssUtil.parseColorValue((String) properties.get("tab-background-current-color"), defalt,
                true);
    }

    /**
     * 解析长度值，支持 dpx、px、em、dp、% 及无单位数值，结果不超过屏幕尺寸
     * 
     * @param isDefault true 按宽度换算，false 按高度换算
     */
    public static int parseLength(String value, int base, int defaultInt,
            boolean isDefault) {
        // The unit checks run in a fixed order: "dpx" before "px", and "em" before "dp". Each
        // check searches anywhere in the text, not only at its end.
        int result = defaultInt;

        // A blank or missing value returns defaultInt as it is, without scaling and without the
        // screen cap below.
        if (value == null || value.trim().length() == 0) {
            return defaultInt;
        }
        // "dpx" must be tested first, because "12dpx" also contains "px" and "dp". The number
        // before "dpx" is used as pixels with no scaling, so "12dpx" gives 12.
        int i = value.indexOf("dpx");
        if (i != -1) {
            result = StringUtil.parseInt(value.substring(0, i), defaultInt);
        } else {
            i = value.indexOf("px");
            if (i != -1) {
                result = StringUtil.parseInt(value.substring(0, i), defaultInt);
                // For px, the number is scaled by the screen ratio for its axis: the width rules
                // when isDefault is true, the height rules otherwise.
                if (isDefault) {
                    result = StringUtil.scaleWidth(result);
                } else {
                    result = StringUtil.scaleHeight(result);
                }
            } else {
                // Any value containing "em" goes here before the "dp" test. The conversion takes
                // the static useTextAlign flag, so the same string can give different pixels
                // depending on the last setUseTextAlign call.
                if (value.indexOf("em") != -1) {
                    result = StringUtil.emToPixels(StringUtil.parseEmValue(value, 1.0), useTextAlign);
                } else {
                    i = value.indexOf("dp");
                    if (i != -1) {
                        int a = StringUtil.parseInt(value.substring(0, i), defaultInt);
                        result = StringUtil.dipToPixels(a);
                    } else {
                        i = value.indexOf("%");
                        if (i != -1) {
                            // The percentage is of base and truncated toward zero. Example: base
                            // 320 and "50%" give 0.01 × 320 × 50 = 160.
                            result = (int) ((base * 0.01) * (StringUtil.parseInt(value
                                    .substring(0, i), defaultInt)));
                        } else {
                            // Reaching this point means no unit was found, so the whole text is
                            // parsed as a number. The variable i is reused to hold that number.
                            i = StringUtil.parseInt(value, defaultInt);
                            // Unitless numbers depend on the static deviceMode: in PIXEL_MODE they
                            // scale like px values, otherwise they convert like dp values.
                            if (deviceMode == DefaultSettings.PIXEL_MODE) {
                                if (isDefault) {
                                    result = StringUtil.scaleWidth(i);
                                } else {
                                    result = StringUtil.scaleHeight(i);
                                }
                            } else {
                                result = StringUtil.dipToPixels(i);
                            }
                        }
                    }
                }
            }
        }

        // Widths are capped only at the maximum width, and heights only at the maximum height.
        // Negative results are not raised.
        if (result > StringUtil.getMaxWidth() && isDefault) {
            result = StringUtil.getMaxWidth();
        } else if (result > StringUtil.getMaxHeight() && !isDefault) {
            result = StringUtil.getMaxHeight();
        }
        return result;
    }

    /**
     * 解析空格分隔的上、右、下、左四个值到 values 中
     */
    private static boolean parseBoxValues(String value, int totalLength,
            int values[]) {
        // Returning false makes every caller fall back to its own default for that side.
        if (values == null || value == null || value.trim().length() == 0) {
            return false;
        }
        // Lower-casing lets "10PX" or "5DP" match the lower-case unit checks in parseLength.
        value = value.toLowerCase();
        value = value.trim();
        ArrayList datas = StringUtil.split(value, ' ');
        String element = null;
        int intVal = 0;
        int dataSize = datas.size();
        for (int position = 0; position < dataSize; position++) {
            element = (String) datas.get(position);
            // Each part is parsed with fallback 0 and the width rules, even the top and bottom
            // values.
            intVal = parseLength(element, totalLength, 0, true);
            switch (position) {
            // Example with one value, "8": all four sides get the converted 8. Example with "5%"
            // and totalLength 400: left and right get 20, and top and bottom get 0.
            case 0: {
                // 只有一个百分比值时仅作用于左右
                if (element.contains("%") && dataSize == 1) {
                    values[3] = intVal;
                    values[1] = intVal;
                    values[2] = 0;
                    values[0] = 0;
                } else {
                    values[3] = intVal;
                    values[2] = intVal;
                    values[1] = intVal;
                    values[0] = intVal;
                }
                break;
            }
            // With two values, "a b", top and bottom keep a and right and left become b. With
            // three values, the third replaces only the bottom, so left stays equal to right.
            case 1: {
                values[1] = intVal;
                values[3] = intVal;
                break;
            }
            case 2: {
                values[2] = intVal;
                break;
            }
            // A fourth value replaces only the left side, so "1 2 3 4" gives top, right, bottom,
            // left in that order. Parts after the fourth are still parsed but match no case.
            case 3: {
                values[3] = intVal;
                break;
            }
            }
        }
        return true;
    }

    /**
     * Margin percentages are taken of total, unlike padding, which uses the screen width.
     */
    public int getMarginTop(int total, int defalt, int height) {
        String res = (String) properties.get("margin");
        int tmp[] = new int[4];
        if (parseBoxValues(res, total, tmp)) {
            return tmp[0];
        }
        return defalt;
    }
    /**
     * Writes the static deviceMode, which changes how parseLength converts unitless numbers for
     * every instance.
     */
    public void setDeviceMode(int newMode){
    	deviceMode = newMode;
    }

    public int getMarginRight(int total, int defalt, int height) {
        String res = (String) properties.get("margin");
        int tmp[] = new int[4];
        if (parseBoxValues(res, total, tmp)) {
            return tmp[1];
        }
        return defalt;
    }

    public int getMarginBottom(int total, int defalt, int height) {
        String res = (String) properties.get("margin");
        int tmp[] = new int[4];
        if (parseBoxValues(res, total, tmp)) {
            return tmp[2];
        }
        return defalt;
    }

    public int getMarginLeft(int total, int defalt, int height) {
        String res = (String) properties.get("margin");
        int tmp[] = new int[4];
        if (parseBoxValues(res, total, tmp)) {
            return tmp[3];
        }
        return defalt;
    }

    /**
     * Reads the rcaptionvalign key, not caption-valign.
     */
    public int getCaptionValign(int defalt) {
        return StyleValues.parseVerticalAlign(
                (String) properties.get("rcaptionvalign"), defalt);
    }

    public int getIconValign(int defalt) {
        return StyleValues.parseVerticalAlign(
                (String) properties.get("iconvalign"), defalt);
    }

    public int getContentValign(int defalt) {
        return StyleValues.parseVerticalAlign(
                (String) properties.get("content-valign"), defalt);
    }

    public int getAlign(int defalt) {
        return StyleValues.parseAlign(
                (String) properties.get("align"), defalt);
    }

    /**
     * Removes every "dp" and parses the rest as a plain integer with no pixel conversion, so
     * "12dp" gives 12.
     */
    public int getLabelSize(int defalt) {
        String lsizeStr = (String) properties.get("label-size");
        if (lsizeStr == null || lsizeStr.length() <= 0) {
            return defalt;
        }
        lsizeStr = lsizeStr.replaceAll("dp", "");
        return StringUtil.parseInt(lsizeStr, defalt);
    }
    
    public int getLabelColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("label-color"), defalt, containAlpha);
    }

    /**
     * Column and row spacing share getSpacing, which returns -1, not defalt, when the key is
     * unset.
     */
    public int getColSpacing(double defalt) {
        return getSpacing(defalt, "colspacing");

    }

    public int getRowSpacing(double defalt) {
        return getSpacing(defalt, "rowspacing");
    }

    public int getLineHeight(int defalt) {
        return parseLength((String) properties.get("line-height"), 0, defalt,
                false);
    }
    
    public int getRColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("rcolor"), defalt, containAlpha);
    }

    public int getRFontSize(int dCSize,boolean isVisibale) {
       
        return CssUtil.parseSize(
                (String) properties.get("rfont-size"), dCSize, isVisibale);
    }

    public String getRIcon() {
        return CssUtil.parseUrl((String) properties.get("ricon"));
    }
    
    public String getRClickIcon() {
        return CssUtil.parseUrl((String) properties.get("clickricon"));
    }

    /**
     * defalt is passed as the percentage base and total as the fallback. So "50%" with defalt 40
     * gives 20, and an unset riconwidth returns total.
     */
    public int getRIconWidth(int total, int defalt) {
        return parseLength((String) properties.get("riconwidth"), defalt, total,
                true);
    }

    /**
     * Same argument order as getRIconWidth, but with the height rules and the height cap.
     */
    public int getRIconHeight(int total, int defalt) {
        return parseLength((String) properties.get("riconheight"), defalt,
                total, false);
    }

    public int getRIconValign(int defaltc) {
        return StyleValues.parseVerticalAlign(
                (String) properties.get("riconvalign"), defaltc);
    }

    public int getRIconFontSize(int defalt,boolean isScale) {

        return CssUtil.parseSize(
                (String) properties.get("riconfont-size"), defalt, isScale);
    }

    public int getRiContextColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("ricontextcolor"), defalt, containAlpha);
    }

    /**
     * defalt is used as the percentage base, and unparsed text falls back to 0. Example: "10%"
     * with defalt 200 gives 20. The height rules apply.
     */
    public int getSpacing(double defalt, String spacing) {
        String temp = (String) properties.get(spacing);

        if (temp != null && temp.length() > 0) {
            defalt = (double) parseLength(temp, (int) defalt, 0, false);
        } else {
            defalt = -1;
        }
        return (int) defalt;
    }

    public int getSize(int defalt) {
        return parseLength((String) properties.get("size"), 0, defalt, false);
    }

    /**
     * Parsed as a plain float with no range check, so "2" gives 2.0.
     */
    public float getAlpha(float defalt) {
        return StringUtil.parseFloat(
                (String) properties.get("alpha"), defalt);
    }

    public int getLineColor(int defalt) {
        return CssUtil.parseColorValue((String) properties.get("line-color"), defalt,
                true);
    }
    public int getLineErrorColor(int defalt) {
        return CssUtil.parseColorValue((String) properties.get("line-error-color"), defalt,
                true);
    }
    public int getCurrentColor(int defalt) {
        return CssUtil.parseColorValue((String) properties.get("current-color"), defalt,
                true);
    }
    public int getClickColor(int defalt) {
        return CssUtil.parseColorValue((String) properties.get("click-color"), defalt,
                true);
    }
    public int getMinBackgroundColor(int defalt) {
        return CssUtil.parseColorValue((String) properties.get("min-background-color"), defalt,
                true);
    }
    public int getMaxBackgroundColor(int defalt) {
        return CssUtil.parseColorValue((String) properties.get("max-background-color"), defalt,
                true);
    }
    public int getCheckboxBackgroundColor(int defalt) {
        return CssUtil.parseColorValue((String) properties.get("checkbox-background-color"), defalt,
                true);
    }

    /**
     * Percentages are taken of total; lengths use the width rules.
     */
    public int getDistance(int total, int defalt) {
        return parseLength((String) properties.get("distance"), total, defalt, 
        		true);
    }

    public String getFileIcon() {
        return CssUtil.parseUrl((String) properties.get("fileicon"));
    }

    public String getIconOpen() {
        return CssUtil.parseUrl((String) properties.get("iconopen"));
    }

    public String getIconClose() {
        return CssUtil.parseUrl((String) properties.get("iconclose"));
    }

    public String getIconLeaf() {
        return CssUtil.parseUrl((String) properties.get("iconleaf"));
    }


    public double getMarkOpacity(double defalt) {
        return StringUtil.parseDouble(
                (String) properties.get("mark-opacity"), defalt);
    }
    public double getMarkCurrentOpacity(double defalt) {
        return StringUtil.parseDouble(
                (String) properties.get("mark-current-opacity"), defalt);
    }
    public int getMarkColor(int defalt) {
        return CssUtil.parseColorValue((String) properties.get("mark-color"), defalt,
                true);
    }
    public int getMarkCurrentColor(int defalt) {
        return CssUtil.parseColorValue((String) properties.get("mark-current-color"), defalt,
                true);
    }
    public String getPptIcon(){
        return CssUtil.parseUrl((String) properties
                .get("ppt_icon"));
    }
    public String getIcon() {
        return CssUtil.parseUrl((String) properties.get("icon"));
    }

    public String getClickIcon() {
        return CssUtil.parseUrl((String) properties.get("clickicon"));
    }

    public String getSelectIcon() {
        return CssUtil.parseUrl((String) properties.get("select-icon"));
    }

    public String getIconTopOverlay() {
        return CssUtil.parseUrl((String) properties
                .get("icon-top-overlay"));
    }

    public String getIconTopClickOverlay() {
        return CssUtil.parseUrl((String) properties
                .get("icon-top-click-overlay"));
    }

    public String getIconBottomOverlay() {
        return CssUtil.parseUrl((String) properties
                .get("icon-bottom-overlay"));
    }

    public String getOverlayClick() {
        return CssUtil.parseUrl((String) properties
                .get("overlay-click"));
    }

    public String getBackIcon() {
        return CssUtil.parseUrl((String) properties
                .get("back-icon"));
    }

    public String getTabBackgroundImage() {
        return CssUtil.parseUrl((String) properties
                .get("tab-background-image"));
    }

    public String getTabBackgroundCurrentImage() {
        return CssUtil.parseUrl(
                (String) properties.get("tab-background-current-image"));
    }

    public String getCellBackgroundImage() {
        return CssUtil.parseUrl(
                (String) properties.get("cell-background-image"));
    }

    public String getCellBackgroundClickImage() {
        return CssUtil.parseUrl((String) properties
                .get("cell-background-click-image"));
    }

    public String getCellBackgroundCurrentImage() {
        return CssUtil.parseUrl((String) properties
                .get("cell-background-current-image"));
    }

    /**
     * Text that is not a number is ignored and defalt is kept. The value is not limited to 0..1,
     * so "1.5" returns 1.5.
     */
    public double getCellBackgroundOpacity(double defalt) {
        String res = (String) properties.get("cell-background-opacity");
        double result = defalt;
        if (res != null && res.length() > 0) {
            try {
                result = Double.parseDouble(res);
            } catch (NumberFormatException ex) {
            }
        }
        return result;
    }
   

    /**
     * defalt is the percentage base and -1 is the fallback, so an unset cell-width returns -1.
     * Example: "25%" with defalt 400 gives 100.
     */
    public int getCellWidth(int defalt) {
        return parseLength((String) properties.get("cell-width"), defalt, -1,
                true);
    }

    /**
     * Same as getCellWidth, including the width rules and the width cap, even though this value is
     * a height.
     */
    public int getCellHeight(int defalt) {
        return parseLength((String) properties.get("cell-height"), defalt, -1,
                true);
    }

    /**
     * Every path converts through dipToPixels, including the unset case: with defalt 4, an unset
     * cell-padding gives dipToPixels(4).
     */
    public int getCellPadding(int defalt) {
        String result = (String) properties.get("cell-padding");
        int value = defalt;
        if (result != null) {
            int i = result.indexOf("dp");
            // "dp" is cut off only when text comes before it. The parse fallback is 1, not defalt.
            if (i > 0) {
                result = result.substring(0, i);
            }
            value = StringUtil.parseInt(result, 1);
            return StringUtil.dipToPixels(value);
        }
        return StringUtil.dipToPixels(value);
    }

    public int getCellBackgroundColor(int defalt) {
        return CssUtil.parseColorValue((String) properties
                .get("cell-background-color"), defalt, true);
    }

    public int getCellBackgroundClickColor(int defalt) {
        return CssUtil.parseColorValue((String) properties
                .get("cell-background-click-color"), defalt, true);
    }

    public int getCellBackgroundCurrentColor(int defalt) {
        return CssUtil.parseColorValue((String) properties
                .get("cell-background-current-color"), defalt, true);
    }

    public String getCol() {
        return (String) properties.get("col");
    }

    /**
     * Same argument order as getRIconWidth: defalt is the percentage base and total is returned
     * when icon-width is unset.
     */
    public int getIconWidth(int total, int defalt) {
        return parseLength((String) properties.get("icon-width"), defalt, total, 
        		true);
    }

    /**
     * Reads iconheight with the height rules. defalt is the base and total is the fallback.
     */
    public int getIconHeight(int total, int defalt) {
        return parseLength((String) properties.get("iconheight"), defalt, total, 
        		false);
    }

    /**
     * Reads iconwidth, with no hyphen, where getIconWidth reads icon-width. Otherwise the two work
     * the same.
     */
    public int getIconWidthOr(int total, int defalt) {

        return parseLength((String) properties.get("iconwidth"), defalt, total,
        		true);
    }
    
    /**
     * Unlike the icon width getters, total is the base here and defalt is the fallback.
     */
    public int getOverlayWidth(int total, int defalt) {
        return parseLength((String) properties.get("overlay-width"), total,
                defalt,
        		true);
    }

    public int getFontWeight(int defalt) {
        String res = (String) properties.get("font-weight");
        // Only the word "bold" is recognised; numeric weights such as "700" return defalt.
        if (res != null && res.length() > 0 && res.equalsIgnoreCase("bold")) {
            return FONT_WEIGHT_BOLD;
        } else {
            return defalt;
        }
    }
    public String getTipFontWeight(){
        return (String) properties.get("tip-font-weight");
    }
    public int getFontStyleFlag(){
        String res = (String) properties.get("font-style");
        if (res != null && res.length() > 0 && (res.equalsIgnoreCase("oblique") 
                || res.equalsIgnoreCase("italic")) ) {
            return IS_ITALIC_ITALIC;
        } else {
            return IS_ITALIC_NORMAL;
        }
    }
    /**
     * Goes through CssUtil.parseLength, not this class's parseLength, so the unit handling and
     * screen cap here are not applied.
     */
    public int getFontSize(int total, int defalt) {
        return CssUtil.parseLength((String) properties.get("font-size"), total,
                defalt);
    }

    public int getFontSizeScaled(int defalt,boolean needFontSizeScaled) {
        return CssUtil.parseSize((String) properties.get("font-size"), defalt,
                needFontSizeScaled);
    }

    public int getButtonFontSize(int defalt,boolean isScale) {
        return CssUtil.parseSize((String) properties.get("button-font-size"), defalt,
                isScale);
    }

    public int getSelectBackgroundColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("select-background-color"), defalt, containAlpha);
    }

    public int getSelectBorderColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("select-border-color"), defalt, containAlpha);
    }

    public int getSelectButtonBackgroundColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("select-button-background-color"), defalt, containAlpha);
    }

    public int getOnBackgroundColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("on-background-color"), defalt, containAlpha);
    }

    public int getOffBackgroundColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("off-background-color"), defalt, containAlpha);
    }

    public int getButtonColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("button-color"), defalt, containAlpha);
    }

    public int getButtonBackgroundColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("button-background-color"), defalt, containAlpha);
    }

    /**
     * Reads the same key as getButtonBackgroundColor.
     */
    public int getButtonBgColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("button-background-color"), defalt, containAlpha);
    }

    public int getButtonBackgroundClickColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("button-background-click-color"),
                defalt, containAlpha);
    }

    public int getButtonClickColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("button-click-color"), defalt, containAlpha);
    }

    public int getPromptColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("prompt-color"), defalt, containAlpha);
    }

    public String getLayout() {
        return (String) properties.get("layout");
    }

    public int getSndFontSize(int defalt,boolean isVisibale) {
        return CssUtil.parseSize(
                (String) properties.get("sndfont-size"), defalt, isVisibale);
    }
    
    public int getTipFontSize(int dCSize,boolean isVisibale) {
        return CssUtil.parseSize(
                (String) properties.get("tip-font-size"), dCSize, isVisibale);
    }
    public int getTipBackgroundColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("tip-background-color"), defalt, containAlpha);
    }
    public String getTipBackgroundImage() {
        // Turns a null or empty parseUrl result into "" so callers never get null.
        String res = CssUtil.parseUrl((String) properties.get("tip-background-image"));
        if (res == null || res.length() <= 0) {
            return "";
        }
        return res;
    }
    public String getTipOverlay() {
        return CssUtil.parseUrl((String) properties.get("tip-overlay"));
    }
    public int getTipColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("tip-color"), defalt, containAlpha);
    }
    public int getTipBorderSize(int defalt){
        return parseLength((String) properties.get("tip-border-size"), 0, defalt,
                true);
    }
    public int getTipBorderColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("tip-border-color"), defalt, containAlpha);
    }
    /**
     * The tip padding getters work like the padding getters but read tip-padding, with the screen
     * width as the percentage base.
     */
    public int getTipPaddingTop(int defalt) {
        String res = (String) properties.get("tip-padding");
        int tmp[] = new int[4];
        if (parseBoxValues(res, AppConfig.getInstance().getScreenWidth(), tmp)) {
            return tmp[0];
        }
        return defalt;
    }
    public int getTipPaddingLeft(int defalt) {
        String res = (String) properties.get("tip-padding");
        int tmp[] = new int[4];
        if (parseBoxValues(res, AppConfig.getInstance().getScreenWidth(), tmp)) {
            return tmp[3];
        }
        return defalt;
    }
    public int getTipPaddingRight(int defalt) {
        String res = (String) properties.get("tip-padding");
        int tmp[] = new int[4];
        if (parseBoxValues(res, AppConfig.getInstance().getScreenWidth(), tmp)) {
            return tmp[1];
        }
        return defalt;
    }
    public int getTipPaddingBottom(int defalt) {
        String res = (String) properties.get("tip-padding");
        int tmp[] = new int[4];
        if (parseBoxValues(res, AppConfig.getInstance().getScreenWidth(), tmp)) {
            return tmp[2];
        }
        return defalt;
    }
    

    /**
     * Reads the url(...) wrapper here rather than through CssUtil.parseUrl. A value without "url("
     * is returned as it is, untrimmed. A value with no ")" returns "".
     */
    public String getPreviewBackgroundUrl() {
        String preurl = (String) properties.get("previewbackground-image");
        if (preurl == null || preurl.trim().length() <= 0) {
            return "";
        }
        int index = preurl.indexOf("url(");
        if (index == -1) {
            return preurl;
        }
        index += 4;
        // The first ")" in the text ends the address.
        int last = preurl.indexOf(")");
        if (last == -1) {
            return "";
        }
        // Quotes are removed only when both ends carry the same kind. Example: "url('a.png')"
        // gives index 5 and last 10, so the result is "a.png".
        if (preurl.charAt(index) == '\'' && preurl.charAt(last-1) == '\''
            || preurl.charAt(index) == '\"' && preurl.charAt(last-1) == '\"' ) {
            index ++;
            last --;
        }
        preurl = preurl.substring(index, last);
        return preurl;
    }
    public int getPreviewBackgroundColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("previewbackground-color"), defalt, containAlpha);
    }

    public float getBackgroundOpacity(float defalt) {
        return StringUtil.parseFloat((String) properties.get("background-opacity"), defalt);
    }
    public int getPenColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("pen-color"), defalt, containAlpha);
    }
    /**
     * An unset fill mode returns 1 whatever defalt is. Otherwise the text goes to
     * StringUtil.parseFillMode.
     */
    public int getbackgroundFillMode(int defalt){
        String fillMode = (String) properties.get("background-fillmode");
        if (fillMode == null || fillMode.length() <= 0) {
            return 1;
        }
        return StringUtil.parseFillMode(fillMode);
    }
    public int getBorderCurrentColor(int defalt) {
        return CssUtil.parseColorValue((String) properties.get("border-current-color"), defalt,
                true);
    }
    public int getBorderColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("border-color"), defalt, containAlpha);
    }
    public boolean isGradually(boolean defalt){
        String cycleGradually = (String) properties.get("gradually");
        if(cycleGradually == null || cycleGradually.length() <= 0) {
            return defalt;
        }else{
            // Only "false", in any case, gives false. Any other non-empty text, such as "no",
            // gives true.
            return cycleGradually.equalsIgnoreCase("false")? false : true;
        }
    }

   

    public int getButtonLocation(int defaltLoc) {
        String buttonLocation = (String) properties.get("button-location");
        return StyleValues.parseAlign(
                buttonLocation, defaltLoc);
    }
    /**
     * Recognises only "left" (0) and "right" (100); "center" or any other value returns defalt.
     */
    public int getButtonLocationValue(int defalt){
        String value = (String) properties.get("button-location");
        
        if (value != null && value.length() > 0) {
            if (value.equalsIgnoreCase("left")) {
                return CssStyle.BG_POSITION_X_LEFT;
            } else if (value.equalsIgnoreCase("right")) {
                return CssStyle.BG_POSITION_X_RIGHT;
            }
        }
        return defalt;
    }
    /**
     * Removes every "dp", parses the rest and converts it from dp: "8dp" gives dipToPixels(8). An
     * unset value returns defalt unconverted, but text that fails to parse converts defalt.
     */
    public int getBackBorderRadius(int defaltRad) {
        String showType = (String) properties.get("back-border-radius");
        int result = defaltRad;
        if (showType != null && showType.length() > 0) {
            showType = showType.replaceAll("dp", "");
            result = StringUtil.parseInt(showType, defaltRad);
            return StringUtil.dipToPixels(result);
        }
        return result;
    }
    public int getBorderRadius(int defaltRad) {
        String showType = (String) properties.get("border-radius");
        int result = defaltRad;
        if (showType != null && showType.length() > 0) {
            showType = showType.replaceAll("dp", "");
            result = StringUtil.parseInt(showType, defaltRad);
            return StringUtil.dipToPixels(result);
        }
        return result;
    }
    public int getBackgroundRadius(int defaltRad) {
        String showType = (String) properties.get("background-radius");
        int result = defaltRad;
        if (showType != null && showType.length() > 0) {
            showType = showType.replaceAll("dp", "");
            result = StringUtil.parseInt(showType, defaltRad);
            return StringUtil.dipToPixels(result);
        }
        return result;
    }
    /**
     * Parses the raw value with no removal of "dp" and no pixel conversion.
     */
    public int getBackgroundRadiusPx() {
        return StringUtil.parseInt((String) properties.get("background-radius"), 0);
    }

    /**
     * Unlike the other radius getters, an unset value also converts defalt through dipToPixels.
     */
    public int getTipBorderRadius(int defaltRad) {
        String showType = (String) properties.get("tip-border-radius");
        int result = defaltRad;
        if (showType != null && showType.length() > 0) {
            showType = showType.replaceAll("dp", "");
            result = StringUtil.parseInt(showType, defaltRad);
            return StringUtil.dipToPixels(result);
        }
        return StringUtil.dipToPixels(result);
    }

    public int getSelectBorderRadius(int defaltRad) {
        String showType = (String) properties.get("select-border-radius");
        int result = defaltRad;
        if (showType != null && showType.length() > 0) {
            showType = showType.replaceAll("dp", "");
            result = StringUtil.parseInt(showType, defaltRad);
            return StringUtil.dipToPixels(result);
        }
        return result;
    }

    public int getCellBackgroundRadius(int defaltRad) {
        String showType = (String) properties.get("cell-background-radius");
        int result = defaltRad;
        if (showType != null && showType.length() > 0) {
            showType = showType.replaceAll("dp", "");
            return StringUtil.dipToPixels(StringUtil.parseInt(showType, defaltRad));
        }
        return result;
    }
    
    /**
     * A null or empty result from parseUrl gives defalt. getBackgroundType calls this with "" to
     * test for an image.
     */
    public String getBackgroundImageOr(String defalt) {
        String res = CssUtil.parseUrl((String) properties.get("background-image"));
        if (res == null || res.length() <= 0) {
            return defalt;
        }
        return res;
    }
    
    public int getStartColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("startcolor"), defalt, containAlpha);
    }

    public int getEndColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("endcolor"), defalt, containAlpha);
    }
    
    public int getSndColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("sndcolor"), defalt, containAlpha);
    }

    public String getDocIcon() {
        return CssUtil.parseUrl((String) properties
                .get("doc_icon"));
    }

    public String getZipIcon() {
        return CssUtil.parseUrl((String) properties
                .get("zip_icon"));
    }

    public String getFolderIcon() {
        return CssUtil.parseUrl((String) properties
                .get("folder_icon"));
    }

    public String getTxtIcon() {
        return CssUtil.parseUrl((String) properties
                .get("txt_icon"));
    }

    public String getPicIcon() {
        return CssUtil.parseUrl((String) properties
                .get("pic_icon"));
    }

    public String getOtherIcon() {
        return CssUtil.parseUrl((String) properties
                .get("other_icon"));
    }

    public String getXlsIcon() {
        return CssUtil.parseUrl((String) properties
                .get("xls_icon"));
    }

    public String getPdfIcon() {
        return CssUtil.parseUrl((String) properties
                .get("pdf_icon"));
    }

    public String getAudioIcon() {
        return CssUtil.parseUrl((String) properties
                .get("audio_icon"));
    }

    public String getVideoIcon() {
        return CssUtil.parseUrl((String) properties
                .get("video_icon"));
    }

    public String getShowType() {
        return (String) properties.get("showtype");
    }

    public String getTabType() {
        return (String) properties.get("tabtype");
    }
    
    /**
     * Same pattern as getBackgroundImageOr, applied to setting-background-image.
     */
    public String getSettingBackgroundImageOr(String defalt){
        String res = CssUtil.parseUrl((String) properties.get("setting-background-image"));
        if (res == null || res.length() <= 0) {
            return defalt;
        }
        return res;
    }
    public String getMenuBackgroundImage() {
        return CssUtil.parseUrl((String) properties.get("menu-background-image"));
    }
    public String getMenuBackgroundClickImage(){
        return CssUtil.parseUrl((String) properties.get("menu-background-click-image"));
    }
    public String getMenuBackgroundCurrentImage(){
        return CssUtil.parseUrl((String) properties.get("menu-background-current-image"));
    }
    /**
     * Same pattern as getBackgroundImageOr, applied to pattern-background-image.
     */
    public String getPatternBackgroundImageOr(String defalt){
        String res = CssUtil.parseUrl((String) properties.get("pattern-background-image"));
        if (res == null || res.length() <= 0) {
            return defalt;
        }
        return res;
    }
    
    public int getBackButtonBackgroundColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("back-button-background-color"), defalt, containAlpha);
    }
    public int getBackBorderColor(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("back-border-color"), defalt, containAlpha);
    }
    
    public int getBorderColorFocus(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("border-color-focus"), defalt, containAlpha);
    }
    public int getColorFocus(int defalt,boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("color-focus"), defalt, containAlpha);
    }

    public String getBackgroundImage() {
        return getBackgroundImageOr("");
    }

    public String getBackgroundImage(String defalt) {
        return getBackgroundImageOr(defalt);
    }

    /**
     * Returns the live map, as getProperties does.
     */
    public HashMap getStyleMap() {
        return getProperties();
    }

    public String getFontName() {
        return (String) properties.get("font-family");
    }

    public String getMenuLayout() {
        return getLayout();
    }

    public String getMenuCellType() {
        return (String) properties.get("cell-type");
    }

    public String getStartImageUrl() {
        return CssUtil.parseUrl((String) properties.get("start-image"));
    }

    public String getCenterImageUrl() {
        return CssUtil.parseUrl((String) properties.get("center-image"));
    }

    public String getEndImageUrl() {
        return CssUtil.parseUrl((String) properties.get("end-image"));
    }

    public String getEdgeImageUrl() {
        return CssUtil.parseUrl((String) properties.get("edge-image"));
    }

    /** Text colours of the message box's title, message and buttons. */
    public int getTitleX(int defalt, boolean containAlpha) {
        return getTitleColor(defalt, containAlpha);
    }

    public int getMessageX(int defalt, boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("message-color"), defalt, containAlpha);
    }

    public int getButtonX(int defalt, boolean containAlpha) {
        return getButtonColor(defalt, containAlpha);
    }

    public int getMessageFontSize(int dCSize, boolean isVisibale) {
        return CssUtil.parseSize(
                (String) properties.get("message-font-size"), dCSize, isVisibale);
    }

    public int getDialogBackgroundColor(int defalt, boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("dialog-background-color"), defalt, containAlpha);
    }

    public int getButtonAreaBackgroundColor(int defalt, boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("button-area-background-color"), defalt, containAlpha);
    }

    public int getDividerColor(int defalt, boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("divider-color"), defalt, containAlpha);
    }

    /**
     * Base 0, so a percentage gives 0; the height rules and height cap apply.
     */
    public int getDividerWidth(int defalt) {
        return parseLength((String) properties.get("divider-width"), 0, defalt,
                false);
    }

    public int getCornerRadius(int defaltRad) {
        return getBorderRadius(defaltRad);
    }

    /**
     * Opacity in percent; a number that does not parse gives defalt.
     */
    public int getOpacity(int defalt) {
        return StringUtil.parseInt((String) properties.get("opacity"), defalt);
    }

    public int getHeaderColor(int defalt, boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("header-color"), defalt, containAlpha);
    }

    public int getHintColor(int defalt, boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("hint-color"), defalt, containAlpha);
    }

    public int getInputTextColor(int defalt, boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("input-color"), defalt, containAlpha);
    }

    public int getInputBgColor(int defalt, boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("input-background-color"), defalt, containAlpha);
    }

    public int getInputBorderColor(int defalt) {
        return CssUtil.parseColorValue(
                (String) properties.get("input-border-color"), defalt, true);
    }

    public int getSelectedColor(int defalt, boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("selected-color"), defalt, containAlpha);
    }

    public int getSelectedBgColor(int defalt, boolean containAlpha) {
        return getBackgroundSelectedColor(defalt, containAlpha);
    }

    public int getOnColor(int defalt, boolean containAlpha) {
        return getOnBackgroundColor(defalt, containAlpha);
    }

    public int getOffColor(int defalt, boolean containAlpha) {
        return getOffBackgroundColor(defalt, containAlpha);
    }

    public int getSwitchColor(int defalt, boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("switch-color"), defalt, containAlpha);
    }

    public int getFrameColor(int defalt, boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("frame-color"), defalt, containAlpha);
    }

    public int getStrokeColor(int defalt, boolean containAlpha) {
        return CssUtil.parseColorValue(
                (String) properties.get("stroke-color"), defalt, containAlpha);
    }

    /**
     * The overall stroke, border and shadow sizes use base 0 and the width rules.
     */
    public int getStrokeWidth(int defalt) {
        return parseLength((String) properties.get("stroke-width"), 0, defalt,
                true);
    }

    public float getStrokeWidth(float defalt) {
        String res = (String) properties.get("stroke-width");
        // An unset value returns the float defalt exactly, so 1.5 stays 1.5. A set value goes to
        // the int overload with defalt truncated, so its result is always a whole number.
        return res == null || res.length() == 0 ? defalt : getStrokeWidth((int) defalt);
    }

    public int getBorderWidth(int defalt) {
        return parseLength((String) properties.get("border-width"), 0, defalt,
                true);
    }

    public int getLineWidth(int defalt) {
        return getLineSize(defalt);
    }

    public int getShadowSize(int defalt) {
        return parseLength((String) properties.get("shadow-size"), 0, defalt,
                true);
    }

    /**
     * The first value of "padding", the one for the top.
     */
    public int getPadding(int defalt) {
        return getPaddingTop(defalt);
    }

    /**
     * "inset" takes top, right, bottom and left values as "padding" does.
     */
    public int getTopInset(int defalt) {
        return getInset(0, defalt);
    }

    public int getRightInset(int defalt) {
        return getInset(1, defalt);
    }

    public int getBottomInset(int defalt) {
        return getInset(2, defalt);
    }

    public int getLeftInset(int defalt) {
        return getInset(3, defalt);
    }

    /**
     * side indexes the parsed array: 0 is top, 1 right, 2 bottom, 3 left. Percentages are of the
     * screen width.
     */
    private int getInset(int side, int defalt) {
        int tmp[] = new int[4];
        if (parseBoxValues((String) properties.get("inset"),
                AppConfig.getInstance().getScreenWidth(), tmp)) {
            return tmp[side];
        }
        return defalt;
    }

    /**
     * Another name for getFontSize(total, defalt).
     */
    public int getTextSize(int total, int defalt) {
        return getFontSize(total, defalt);
    }

    /**
     * font-size of this style, else of base, else defalt (getFontSize takes the default first,
     * then the size an em is).
     */
    public int getTextSize(int defalt, CssStyle base) {
        return getFontSize(base != null ? base.getFontSize(defalt, defalt) : defalt, defalt);
    }

    /**
     * Share of the screen width, such as 0.7.
     */
    public float getWidthRatio(float defalt) {
        return StringUtil.parseFloat((String) properties.get("width-ratio"), defalt);
    }

    public boolean isGradient(boolean defalt) {
        String res = (String) properties.get("gradient");
        if (res == null || res.length() <= 0) {
            return defalt;
        }
        // Same rule as isGradually: only "false", in any case, turns the flag off.
        return !res.equalsIgnoreCase("false");
    }

    /**
     * The control's index in the built-in control table.
     */
    public int getInt(int defalt) {
        return StringUtil.parseInt((String) properties.get("index"), defalt);
    }

    public void put(String name, String value) {
        setProperty(name, value);
    }

    public void putProperty(String name, String value) {
        setProperty(name, value);
    }

    public void applyStyleMap(HashMap hm) {
        putProperties(hm);
    }

    /**
     * Copies every property of other into this style, over the ones of the same name.
     */
    public void merge(CssStyle other) {
        // A null other is ignored. Values from other replace same-name entries here, and other
        // itself is not changed.
        if (other != null) {
            putProperties(other.properties);
        }
    }

    public String getImagePath(String defalt) {
        return getBackgroundImageOr(defalt);
    }

    public String getClickImageUrl() {
        return getBackgroundClickImage();
    }

    public String getCurrentImageUrl() {
        return getBackgroundCurrentImage();
    }

    public int getFontStyle() {
        return getFontStyleFlag();
    }

    /**
     * 1 when "display" is "none" in any case, 0 for any other value, defalt when it is unset.
     */
    public int getDisplayFlag(int defalt) {
        // Unlike getDisplayMode, "block", "inline" and any other word except "none" all give 0
        // here.
        String res = (String) properties.get("display");
        if (res == null || res.length() == 0) {
            return defalt;
        }
        return res.equalsIgnoreCase("none") ? 1 : 0;
    }

    public int getDisplay(int defalt) {
        return getDisplayFlag(defalt);
    }

    public int getTabIndex(int defalt) {
        return StringUtil.parseInt((String) properties.get("tabindex"), defalt);
    }

    /**
     * The font size at a page's zoom: font-size as CssUtil.parseSize reads it, times zoom; defalt,
     * already at that zoom, when it is unset.
     */
    public int getFontSize(int defalt, double zoom) {
        String res = (String) properties.get("font-size");
        if (res == null || res.length() == 0) {
            return defalt;
        }
        // Math.round returns a long, which the cast narrows to int. If parseSize gives 12, a zoom
        // of 1.5 gives 18.
        return (int) Math.round(CssUtil.parseSize(res, defalt, true) * zoom);
    }

    /**
     * Side of the square items of a menu (item-size) and of the box each is drawn in (item-box);
     * percentages are of total.
     */
    public int getItemSize(int defalt, int total) {
        // Takes defalt before total, while getItemBoxSize takes total first; both pass total as
        // the percentage base.
        return parseLength((String) properties.get("item-size"), total, defalt, true);
    }

    public int getItemBoxSize(int total, int defalt) {
        return parseLength((String) properties.get("item-box"), total, defalt, true);
    }

    /** The zoom level a map opens at (zoom) and the furthest it zooms out (max-zoom). */
    public int getDefaultZoom(int defalt) {
        // Zoom levels are parsed as plain integers with no unit handling.
        return StringUtil.parseInt((String) properties.get("zoom"), defalt);
    }

    public int getMaxZoom(int defalt) {
        return StringUtil.parseInt((String) properties.get("max-zoom"), defalt);
    }

}
