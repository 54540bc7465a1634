package com.welmerex.gaea.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlParser;
import com.welmerex.gaea.client.html.dom.TagIds;
import com.welmerex.gaea.client.html.view.ContainerElement;
import com.welmerex.gaea.client.html.view.PageSwitchBar;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.ViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

	/**
	 * A page with a menu bar, menus, an animation menu and a page switch bar opens; a tap on a bar
	 * item, on a menu, on a menu's popup item and on an opened animation menu's item follows its
	 * link, the switch bar's next button opens its url's next page, and its page number's list of
	 * pages opens the page chosen in it.
	 */
	@Test
	public void menusFollowTheirLinksAndTheSwitchBarTurnsPages() throws Exception {
		GaeaAndroid main = Start.launch("menus");
		HtmlPage page = StringUtil.getCurrentPage();
		assertEquals("Menus", page.title);
		for (String tag : new String[] { "menubar", "menu" }) {
			Start.tap(main, (PageView) page.getElementsByTag(tag).get(0));
			assertEquals(tag, "Second", StringUtil.getCurrentPage().title);
			back(main, page);
		}
		// the second menu's popup draws its item in the popup's rect; a tap where it is drawn opens
		// its page, and the popup leaves the stack (back comes to the menus)
		Start.tap(main, (PageView) page.getElementsByTag("menu").get(1));
		HtmlPage popup = StringUtil.getCurrentPage();
		Rect2 item = new Rect2(((PageView) popup.getElementsByTag("a").get(0)).bounds);
		item.x += popup.screenRect.x;
		item.y += popup.screenRect.y;
		Bitmap screen = Start.screen(main);
		boolean words = false;
		for (int x = item.x; x < item.right(); x++) {
			int c = screen.getPixel(x, item.y + item.height / 2);
			words |= Color.blue(c) - Color.red(c) > 60;
		}
		assertTrue("the item's words where it is drawn", words);
		Start.tap(main, item.x + item.width / 2, item.y + item.height / 2);
		assertEquals("Second", StringUtil.getCurrentPage().title);
		back(main, page);
		// the animation menu below the menu bar: its button (at its left) opens it, and its item
		// (at its right end) opens its page
		PageView menu = (PageView) page.getElementsByTag("animationmenu").get(0);
		int middle = menu.bounds.y + menu.bounds.height / 2;
		Start.tap(main, menu.bounds.x + menu.bounds.height / 2, middle);
		Start.tap(main, menu.bounds.right() - 20, middle);
		assertEquals("Second", StringUtil.getCurrentPage().title);
		back(main, page);
		// the bar's buttons: first, previous, the page number, next, last
		PageSwitchBar bar = (PageSwitchBar) page.getElementsByTag("pageswitch").get(0);
		assertEquals(5, bar.items.size());
		Start.tap(main, bar.bounds.x + bar.bounds.width * 7 / 10, bar.bounds.y + bar.bounds.height / 2);
		assertEquals(2, bar.currentPage);
		Start.settle();
		assertEquals("Second", StringUtil.getCurrentPage().title);
		assertEquals("2", StringUtil.getCurrentPage().resourceCache.get("currentpage"));
		back(main, page);
		// the page number lists the pages in a popup over the page; a tap on the third row opens it
		Start.tap(main, bar.bounds.x + bar.bounds.width / 2, bar.bounds.y + bar.bounds.height / 2);
		popup = StringUtil.getCurrentPage();
		PageView list = (PageView) popup.getElementsByTag("option").get(0);
		Start.tap(main, popup.screenRect.x + list.bounds.x + list.bounds.width / 2,
				popup.screenRect.y + list.bounds.y + list.bounds.height * 5 / 6);
		assertEquals("Second", StringUtil.getCurrentPage().title);
		assertEquals("3", StringUtil.getCurrentPage().resourceCache.get("currentpage"));
	}

	/**
	 * A popup a script opens (window.open or openData with popup "true", as the Pop and PopData
	 * buttons do) lies over the page that opened it: the page shows dimmed by the grey of the
	 * popup's scale (0.7) around it, the popup undimmed in its rect, and back comes to the page.
	 * openData's markup without popup (the Data button) opens as a page of its own.
	 */
	@Test
	public void aScriptsPopupLiesOverItsDimmedPage() throws Exception {
		GaeaAndroid main = Start.launch("menus");
		HtmlPage page = StringUtil.getCurrentPage();
		// open's popup from a file, openData's from markup
		for (String button : new String[] { "Pop", "PopData" }) {
			Start.tap(main, Start.input(page, button));
			HtmlPage popup = StringUtil.getCurrentPage();
			assertEquals("Pop", popup.title);
			Rect2 rect = popup.screenRect;
			Bitmap screen = Start.screen(main);
			// the page's #e4e8ec under 70% of #404040, below the popup; the popup's #ffd84a in it
			assertNear(0x717273, screen.getPixel(rect.x / 2, (rect.bottom() + screen.getHeight()) / 2));
			assertNear(0xffd84a, screen.getPixel(rect.x + 4, rect.bottom() - 4));
			back(main, page);
		}
		// openData without popup opens its markup as the next page, over the whole screen
		Start.tap(main, Start.input(page, "Data"));
		assertEquals("Data", StringUtil.getCurrentPage().title);
		Bitmap screen = Start.screen(main);
		assertNear(0xffd84a, screen.getPixel(4, screen.getHeight() - 4));
		back(main, page);
	}

	/** A popup sized in pixels ("150px*120px") takes that size on the screen. */
	@Test
	public void aPopupSizedInPixelsTakesThatSize() throws Exception {
		GaeaAndroid main = Start.launch("menus");
		Start.tap(main, Start.input(StringUtil.getCurrentPage(), "PopPx"));
		HtmlPage popup = StringUtil.getCurrentPage();
		assertEquals("Pop", popup.title);
		assertEquals(150, popup.screenRect.width);
		assertEquals(120, popup.screenRect.height);
	}

	private static void assertNear(int rgb, int pixel) {
		for (int shift = 0; shift <= 16; shift += 8) {
			assertTrue(Integer.toHexString(pixel), Math.abs((rgb >> shift & 0xff) - (pixel >> shift & 0xff)) <= 2);
		}
	}

	private static void back(GaeaAndroid main, HtmlPage page) throws InterruptedException {
		Start.back(main);
		assertSame(page, StringUtil.getCurrentPage());
	}

	/**
	 * The page collects the views of tag types 0 to 34 but 16 as containers: each of those tags
	 * is built as one, and the menu bar, which is none, is 16.
	 */
	@Test
	public void containerTypesAreBuiltAsContainers() throws Exception {
		Start.launch("menus");
		assertEquals(16, TagIds.getTagId("menubar"));
		for (int type = 0; type <= 34; type++) {
			String name = TagIds.getTagName(type);
			if (type == 16 || name.length() == 0) {
				continue;
			}
			HtmlParser parser = new HtmlParser(StringUtil.getCurrentPage());
			parser.parse("<" + name + "/>");
			PageView view = ViewFactory.create(parser.getRoot());
			assertTrue(name, view == null || view instanceof ContainerElement);
		}
	}
}
