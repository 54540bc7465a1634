/*
 * Plain data holder for a view's title, text, hint, padding, colours, type and child styles, where
 * the padding fields default to ColorConst.DEFAULT_VALUE, text and border to black, and background
 * to white.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.common.ColorConst;

import java.util.ArrayList;

/**
 * 应用元数据结构定义ViewStyle
 *
 */
public class ViewStyle2 {
public String title; //视图标题
public String text = "";//视图标出文字
public int paddingLeft = ColorConst.DEFAULT_VALUE;//视图左空白距离
public int paddingTop = ColorConst.DEFAULT_VALUE;//视图上空白距离
public int paddingRight = ColorConst.DEFAULT_VALUE;//视图右空白距离
public String hint = "";//视图提示文字
public String textColor = "#000000";//标出文字颜色
public String borderColor = "#000000";//视图边框颜色
public String backgroundColor = "#FFFFFF";//视图背景颜色
public int type;//类型
public ArrayList children = new ArrayList(0);//附属ViewStyles数组

}
