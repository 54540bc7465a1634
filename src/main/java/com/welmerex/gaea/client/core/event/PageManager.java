/*
 * Routes input, paint, navigation and dialog events for the client's page stacks. A PageManager
 * keeps an ordered list of WindowManager2 stacks, one per app id, and currentIndex picks the stack
 * that gets most events, with -1 meaning none. handleEvent switches on the event type and hands
 * each event to loadPage or openStack, to the current stack's dispatch methods, to an embedded
 * browser page, or to ServiceManager. Popup, dialog and float views sit in ViewHolder lists, and
 * those belonging to the current stack's top page are refreshed before a page loads into an
 * existing stack. Standalone alerts are kept in dialogs so later loads can re-create them on the
 * app context and showDialog can hold back duplicates.
 */
package com.welmerex.gaea.client.core.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welmerex.gaea.client.common.AlertType;
import com.welmerex.gaea.client.config.AppConfig;
import com.welmerex.gaea.client.common.PageNode;
import com.welmerex.gaea.client.common.Point3;
import com.welmerex.gaea.client.common.Rect2;
import com.welmerex.gaea.client.common.ResUtil;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaManager;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.core.action.AlertInfo;
import com.welmerex.gaea.client.core.action.ClickEvent;
import com.welmerex.gaea.client.core.event.ClientUpdateMessage;
import com.welmerex.gaea.client.core.event.ClosePageRequest;
import com.welmerex.gaea.client.core.event.DragEvent;
import com.welmerex.gaea.client.core.engine.EventDispatcher;
import com.welmerex.gaea.client.core.action.FlingEvent;
import com.welmerex.gaea.client.core.event.FlingEvent2;
import com.welmerex.gaea.client.core.action.KeyEvent2;
import com.welmerex.gaea.client.core.action.LoadEvent;
import com.welmerex.gaea.client.core.action.LoadPageEvent;
import com.welmerex.gaea.client.core.event.MoveEvent;
import com.welmerex.gaea.client.core.event.NavigationEvent;
import com.welmerex.gaea.client.core.event.OpenDataRequest;
import com.welmerex.gaea.client.core.event.OpenPageRequest;
import com.welmerex.gaea.client.core.message.OpenUrlRequest;
import com.welmerex.gaea.client.core.action.PaintEvent;
import com.welmerex.gaea.client.core.event.PointerEvent;
import com.welmerex.gaea.client.core.action.ScrollEvent;
import com.welmerex.gaea.client.core.event.TouchDownEvent;
import com.welmerex.gaea.client.core.event.ViewRequest;
import com.welmerex.gaea.client.core.event.AppPaths;
import com.welmerex.gaea.client.core.action.DisplayMode;
import com.welmerex.gaea.client.core.event.DrawContext;
import com.welmerex.gaea.client.core.action.BaseView;
import com.welmerex.gaea.client.core.message.PushCloseEvent;
import com.welmerex.gaea.client.core.message.UpdateEvent;
import com.welmerex.gaea.client.core.action.KillTimeLevel;
import com.welmerex.gaea.client.core.message.CloseStackEvent;
import com.welmerex.gaea.client.core.message.PageCloseEvent;
import com.welmerex.gaea.client.core.message.OpenExternalEvent;
import com.welmerex.gaea.client.core.message.CloseViewEvent;
import com.welmerex.gaea.client.core.message.KillEvent;
import com.welmerex.gaea.client.core.message.KeyCloseEvent;
import com.welmerex.gaea.client.core.message.AppCloseEvent;
import com.welmerex.gaea.client.core.message.RefreshViewEvent;
import com.welmerex.gaea.client.core.factory.CoreFactory;
import com.welmerex.gaea.client.apps.DownloadManager;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.view.PageHost;
import com.welmerex.gaea.client.html.view.BrowserPageView;
import com.welmerex.gaea.client.html.view.DrawableLoader;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.EmbeddedBrowser;
import com.welmerex.gaea.client.html.view.ViewController;
import com.welmerex.gaea.client.view.ViewHolder;
import com.welmerex.gaea.client.view.ViewManager;
import com.welmerex.gaea.client.view.ServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Event handler for module id 0 that owns the page stacks and the side views attached to their
 * pages.
 */
public class PageManager extends BaseView {
	/**
	 * Empty array used only as a monitor; in this class it guards the add and remove methods of
	 * the three ViewHolder lists.
	 */
	public byte[] lock = new byte[0];
	public PageHost rootView;
	public DisplayMode viewMode;
	/**
	 * Raw list whose elements are always cast to WindowManager2; its order is the stack order, and
	 * the last entry is usually the newest app.
	 */
	public ArrayList stacks = new ArrayList(0);
	/**
	 * Index into stacks of the stack receiving input and paint events; -1 when there is none, and
	 * callers bounds-check it before use.
	 */
	public int currentIndex = -1;
	/**
	 * Private and written only by markBusy, so once true it stays true for this instance.
	 */
	private boolean pending = false;
	/**
	 * Next value handed out by nextId, kept in the range 0 to 999999.
	 */
	private int counter = 0;
	public ArrayList<ViewHolder> popupViews = new ArrayList<ViewHolder>();
	public ArrayList<ViewHolder> dialogViews = new ArrayList<ViewHolder>();
	public ArrayList<ViewHolder> floatViews = new ArrayList<ViewHolder>();
	/**
	 * AlertCustomDialog instances shown by showDialog; loadPage re-creates those not on the main
	 * activity and then empties the list.
	 */
	public ArrayList dialogs = new ArrayList();

	public ArrayList getStacks() {
		return stacks;
	}
 

	/**
	 * Registers a popup view once, comparing by identity, so repeated calls for the same view add
	 * no second holder.
	 */
	public void addPopupView(PageView popupView) {
		synchronized (lock) {
			boolean exists = false;
			for (int i = 0; i < popupViews.size(); i++) {
				ViewHolder holder = popupViews.get(i);
				if (holder.view == popupView) {
					exists = true;
					break;
				}
			}

			if (!exists) {
				ViewHolder holder = new ViewHolder();
				holder.view = popupView;
				popupViews.add(holder);
			}
		}
	}

	public void addDialogView(PageView dialogView) {
		synchronized (lock) {
			boolean exists = false;
			for (int i = 0; i < dialogViews.size(); i++) {
				ViewHolder holder = dialogViews.get(i);
				if (holder.view == dialogView) {
					exists = true;
					break;
				}
			}

			if (!exists) {
				ViewHolder holder = new ViewHolder();
				holder.view = dialogView;
				dialogViews.add(holder);
			}
		}
	}

	/**
	 * Same identity check as the other add methods, so a float view is registered at most once.
	 */
	public void addFloatView(PageView floatView) {
		synchronized (lock) {
			boolean exists = false;

			for (int i = 0; i < floatViews.size(); i++) {
				ViewHolder holder = floatViews.get(i);
				if (holder.view == floatView) {
					exists = true;
				}
			}

			if (!exists) {
				ViewHolder holder = new ViewHolder();
				holder.view = floatView;
				floatViews.add(holder);
			}
		}
	}

	/**
	 * Clears the holder's view reference before removing it, then stops at the first match; a view
	 * not in the list is ignored.
	 */
	public void removeFloatView(PageView floatView) {
		synchronized (lock) {
			for (int i = 0; i < floatViews.size(); i++) {
				ViewHolder holder = floatViews.get(i);
				if (holder.view == floatView) {
					holder.view = null;
					floatViews.remove(i);
					break;
				}
			}
		}
	}

	public void removePopupView(PageView popupView) {
		synchronized (lock) {
			for (int i = 0; i < popupViews.size(); i++) {
				ViewHolder holder = popupViews.get(i);
				if (holder.view == popupView) {
					holder.view = null;
					popupViews.remove(i);
					break;
				}
			}
		}
	}

	public void removeDialogView(PageView dailogView) {
		synchronized (lock) {
			for (int i = 0; i < dialogViews.size(); i++) {
				ViewHolder holder = dialogViews.get(i);
				if (holder.view == dailogView) {
					holder.view = null;
					dialogViews.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Paints the root view over validRect with a fresh DrawContext and no parent; does nothing
	 * until event type 1 has created rootView.
	 */
	private void dispatchLayout(Rect2 validRect, Context ctx) {
		if (rootView != null) {
			DrawContext drawCtx = new DrawContext();
			rootView.paint(null, validRect, ctx, drawCtx);
		}
	}

	/**
	 * Refreshes the dialog views bound to htmlPage, or to the current stack's top page when
	 * htmlPage is null; returns early when no stack or top page exists.
	 */
	public void refreshCurrent(HtmlPage htmlPage) {
		if (dialogViews.size() > 0) {
			WindowManager2 window = currentStack();
			if (window == null || window.getTopPage() == null) {
				return;
			}

			if (htmlPage == null) {
				htmlPage = window.getTopPage();
			}

			for (int i = 0; i < dialogViews.size(); i++) {
				// Every entry in dialogViews is cast to NativeComponentView, so only views of that
				// type may be added through addDialogView.
				NativeComponentView view = (NativeComponentView) dialogViews.get(i).view;
				if (view.getPage() == htmlPage) {
					view.refresh();
				}
			}
		}
	}

	/**
	 * Like refreshCurrent but for float views, and only those whose isFloatView flag is set are
	 * refreshed.
	 */
	public void refreshFloatViews(HtmlPage htmlPage) {
		if (floatViews.size() <= 0 || currentStack() == null) {
			return;
		}
		WindowManager2 window = currentStack();
		if (window == null || window.getTopPage() == null) {
			return;
		}
		if (htmlPage == null) {
			htmlPage = window.getTopPage();
		}

		for (int i = 0; i < floatViews.size(); i++) {
			PageView view = (PageView) floatViews.get(i).view;
			if (view.getPage() == htmlPage) {
				if (view.isFloatView) {
					view.refresh();
				}
			}
		}
	}

	/**
	 * Resumes native components of the dialog views that belong to htmlPage; unlike the refresh
	 * methods it does not fall back to the top page, so a null htmlPage matches only views whose
	 * page is null.
	 */
	public void refreshViews(HtmlPage htmlPage) {
		if (dialogViews.size() <= 0) {
			return;
		}
		for (int i = 0; i < dialogViews.size(); i++) {
			NativeComponentView view = (NativeComponentView) dialogViews.get(i).view;
			if (view != null) {
				if (view.getPage() == htmlPage) {
					view.resumeNative();
				}
			}
		}
	}

	/**
	 * Counterpart of refreshViews: pauses the native components of dialog views whose page is
	 * htmlPage, skipping holders whose view was cleared.
	 */
	public void clearViewsFor(HtmlPage htmlPage) {
		if (dialogViews.size() <= 0) {
			return;
		}
		for (int i = 0; i < dialogViews.size(); i++) {
			NativeComponentView view = (NativeComponentView) dialogViews.get(i).view;
			if (view != null) {
				if (view.getPage() == htmlPage) {
					view.pauseNative();
				}
			}

		}
	}

	/**
	 * Refreshes popup views, each cast to BrowserPageView, for htmlPage or the current top page
	 * when htmlPage is null.
	 */
	public void refreshPopups(HtmlPage htmlPage) {
		if (popupViews.size() <= 0) {
			return;
		}
		WindowManager2 window = currentStack();
		if (window == null || window.getTopPage() == null) {
			return;
		}

		if (htmlPage == null) {
			htmlPage = window.getTopPage();
		}

		for (int i = 0; i < popupViews.size(); i++) {
			BrowserPageView view = (BrowserPageView) popupViews.get(i).view;
			if (view.getPage() == htmlPage) {
				view.refresh();
			}
		}
	}

	/**
	 * The currentIndex parameter is a request code, not the field; the first dialog view whose
	 * requestCode matches gets the result and true is returned, otherwise false.
	 */
	public boolean dispatchActivityResult(int currentIndex, Intent data) {
		if (dialogViews.size() > 0) {
			for (int i = 0; i < dialogViews.size(); i++) {
				NativeComponentView view = (NativeComponentView) dialogViews
						.get(i).view;
				if (view.requestCode == currentIndex) {
					view.onActivityResult(currentIndex, data);
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Closes every page whose lastKeyCode equals the event's key code, then drops stacks left
	 * empty unless they are the home stack. Stacks and pages are walked from the end so removals
	 * do not shift entries still to be visited. Always returns true.
	 */
	private boolean removeEmptyStacks(KeyCloseEvent closeEvent, Context ctx) {
		boolean result = true;
		for (int i = stacks.size() - 1; i >= 0; i--) {
			WindowManager2 window = (WindowManager2) stacks.get(i);
			ArrayList page_list = window.getPageStack();

			for (int j = page_list.size() - 1; j >= 0; j--) {
				HtmlPage htmlPage = (HtmlPage) page_list.get(j);
				if (htmlPage.lastKeyCode == closeEvent.keyCode) {
					ClosePageRequest cpr = new ClosePageRequest();
					cpr.page = htmlPage;
					cpr.returnValue = closeEvent.returnValue;
					window.closePage(cpr);
				}
			}
			// Example: with three stacks and currentIndex 2, removing one gives currentIndex 1 and
			// then size minus one, which is also 1; when a single stack remains the index keeps
			// its decremented value.
			if (window.getPageStack().size() <= 0 && !window.isHomePage()) {
				AppCloseEvent sde = new AppCloseEvent(window.appId);
				aSend(3, sde, ctx);
				stacks.remove(window);
				currentIndex--;
				if (stacks.size() > 1) {
					currentIndex = stacks.size() - 1;
				}
			}
		}
		return result;
	}

	/**
	 * Only checks that currentIndex is non-negative, then casts the event to FlingEvent for the
	 * current stack's dispatchInputEvent; returns false when there is no stack.
	 */
	public boolean dispatchStackEvent(AppPaths stackEvent) {
		boolean result = true;
		if (currentIndex >= 0) {
			FlingEvent arrowEvent = (FlingEvent) stackEvent;
			result = ((WindowManager2) stacks.get(currentIndex))
					.dispatchInputEvent(arrowEvent);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns false when currentIndex is out of range, so the caller sees the event as unhandled.
	 */
	public boolean dispatchToStack(AppPaths stackEvent) {
		boolean result = false;
		if (currentIndex >= 0 && currentIndex < stacks.size()) {
			result = ((WindowManager2) stacks.get(currentIndex))
					.dispatchCancelEvent(stackEvent);
		}
		return result;
	}

	/**
	 * Unlike dispatchToStack, reports true when there is no current stack.
	 */
	private boolean dispatchToCurrent(AppPaths stackEvent) {
		boolean result = true;
		if (currentIndex >= 0 && currentIndex < stacks.size()) {
			result = ((WindowManager2) stacks.get(currentIndex))
					.dispatchCustomEvent(stackEvent);
		}
		return result;
	}

	/**
	 * Asks the current stack to refresh its top page; used for event type 67.
	 */
	public void resetCurrent() {
		if (currentIndex >= 0) {
			((WindowManager2) stacks.get(currentIndex)).refreshTopPage();
		}
	}

	/**
	 * Case-insensitive match on appId returning the first stack found; a null or empty id, or no
	 * match, gives null.
	 */
	public WindowManager2 findStack(String appid) {
		WindowManager2 retWindow = null;
		if (appid != null && appid.length() > 0) {
			for (int i = 0; i < stacks.size(); i++) {
				WindowManager2 window = (WindowManager2) stacks.get(i);
				if (window.appId.equalsIgnoreCase(appid)) {
					retWindow = window;
					break;
				}
			}
		}
		return retWindow;
	}

	/**
	 * Null when currentIndex is -1 or past the end of stacks, so callers must check for null.
	 */
	public WindowManager2 currentStack() {
		return currentIndex >= 0 && currentIndex < stacks.size() ? (WindowManager2) stacks
				.get(currentIndex) : null;
	}

	public WindowManager2 getCurrentWindow() {
		return currentStack();
	}

	/**
	 * Whether back has no page left to go back to: the first stack shows its first page.
	 */
	public boolean isAtRoot() {
		WindowManager2 window = currentStack();
		// With no current stack the window is null, so the result depends only on currentIndex
		// being 0 or less.
		return currentIndex <= 0 && (window == null || window.getTopIndex() <= 0);
	}

	/**
	 * Tears down every stack from the last one back, finishing each page's host Activity from the
	 * top page down, then releases the stack and removes it.
	 */
	public void finishAll(Context ctx) {
		while (stacks.size() >= 1) {

			WindowManager2 w = ((WindowManager2) stacks.get(stacks.size() - 1));
			// Host contexts are cast to Activity; a failure for one page is printed and the loop
			// moves on to the next page.
			for (int i = w.getPageStack().size() - 1; i >= 0; i--) {
				try {
					((Activity) ((HtmlPage) w.getPageStack().get(i)).hostContext)
							.finish();

					GaeaManager.popActivity(
							(Activity) ((HtmlPage) w.getPageStack().get(i)).hostContext);

					// After each pop, a DeskTopActivity left on top becomes the app context again.
					Activity currentA = GaeaManager.getTopActivity();
					if (currentA instanceof DeskTopActivity) {
						GaeaManager.setAppContext((Context) currentA);
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			 
			w.releaseResources(false);

			stacks.remove(w);
		}

		// The while loop only ends once stacks is empty, so this leaves currentIndex at -1.
		if (stacks.size() >= 1) {
			currentIndex = 0;
		} else {
			currentIndex = -1;
		}

		// Unfinished downloads are cleared once every stack is gone.
		DownloadManager.getInstance(null).clearUnfinished(ctx);
	}

	/**
	 * Accepts every scheme without acting on it.
	 */
	public boolean handleScheme(String scheme, Context ctx) {
		return true;
	}

	/**
	 * Closes every page above the first one in the current stack, sending a PageCloseEvent for
	 * each and then stopping and destroying it, highest index first. Always returns false, even
	 * after pages were closed.
	 */
	public boolean popToRoot() {
		if (currentIndex >= 0 && currentIndex < stacks.size()) {
			WindowManager2 w = (WindowManager2) stacks.get(currentIndex);
			int size = w.getPageCount();
			ArrayList page_list = w.getPageStack();
			for (int i = size - 1; i >= 1; i--) {
				HtmlPage htmlPage = (HtmlPage) page_list.get(i);
				aSend(3,
						new PageCloseEvent(w.appId, htmlPage.sessionKey), GaeaManager
								.getAppContext());
				htmlPage.onStop2(false);
				htmlPage.onDestroy2();
				page_list.remove(i);
			}

			// When one page is left it becomes the top again and is restarted; an empty stack gets
			// top index -1.
			if (page_list.size() == 1) {
				w.setTopIndex(0);
				HtmlPage htmlPage = w.getTopPage();
				if (htmlPage != null) {
					htmlPage.onStart2(2, false);
				}
			} else {
				w.setTopIndex(-1);
			}

			// A NavigationEvent with a null target tells GaeaManager to switch to whatever page is
			// now current.
			NavigationEvent evt = new NavigationEvent();
			evt.target = null;
			GaeaManager.getInstance().switchPage(evt);
		}
		
		return false;
	}

	/**
	 * Closes, in every stack, the pages whose pushIdentifier equals the event identifier ignoring
	 * case, then fixes each stack's top index or removes the stack once it is empty.
	 */
	public void closeByName(PushCloseEvent close) {
		for (int i = stacks.size() - 1; i >= 0; i--) {
			WindowManager2 w = (WindowManager2) stacks.get(i);
			ArrayList page_list = w.getPageStack();
			Context hostContext = null;
			int size = page_list.size();
			for (int j = size - 1; j >= 0; j--) {
				HtmlPage htmlPage = (HtmlPage) page_list.get(j);
				// Because pages are visited from the top down, hostContext ends up holding the
				// context of the stack's bottom page.
				hostContext = htmlPage.hostContext;
				if (htmlPage.pushIdentifier != null
						&& htmlPage.pushIdentifier
								.equalsIgnoreCase(close.identifier)) {
					htmlPage.onStop2(false);
					htmlPage.onDestroy2();
					page_list.remove(j);
				}
			}

			// The remaining last page becomes the top, whether or not it was the top before.
			if (page_list.size() > 0) {
				w.setTopIndex(page_list.size() - 1);
			} else {
				stacks.remove(i);
				currentIndex--;
				// When the last stack disappears its host Activity is finished and the method
				// returns without the page switch below.
				if (hostContext != null && stacks.size() <= 0) {
					((Activity) hostContext).finish();
					GaeaManager.popActivity((Activity) hostContext);

					Activity currentA = GaeaManager.getTopActivity();
					if (currentA instanceof DeskTopActivity) {
						GaeaManager.setAppContext((Context) currentA);
					}
					return;

				}

			}

		}
		NavigationEvent evt = new NavigationEvent();
		evt.target = null;
		GaeaManager.getInstance().switchPage(evt);
	}

	/**
	 * Packs the alert arguments into an AlertInfo and sends it through the EventDispatcher with
	 * target 0; always returns 0.
	 */
	public int postOpenRequest(AlertType type, String title, String message,
			String commandText, JsCallBack callback, String url, Context ctx,
			boolean dismissable) {
		AlertInfo dialog_event = new AlertInfo(type, title, message,
				commandText, url, callback);
		dialog_event.dismissable = dismissable;
		EventDispatcher.getInstance().sendEvent(0, dialog_event, ctx);
		return 0;
	}

	/**
	 * With newStack set, a new WindowManager2 is appended and opened, and the result stays 0
	 * whatever the open returned; otherwise the current stack opens the page.
	 */
	public int openStack(OpenPageRequest request, Context ctx) {
		int result = 0;
		if (request.newStack) {
			String issubapp = request.appId;
			StringUtil.setCurrentApp(issubapp, ctx);

			WindowManager2 w = new WindowManager2(request.appId, false);
			stacks.add(w);
			w.openPageWithRequest(request, ctx);
			// The index is incremented rather than set to the last position, so it points at the
			// new stack only when the previous current stack was the last one.
			currentIndex += 1;
		} else {
			if (currentIndex >= 0) {
				result = ((WindowManager2) stacks.get(currentIndex))
						.openPageWithRequest(request, ctx);
			}
		}
		return result;
	}

	/**
	 * Loads a page either into a new stack for the request's app or into the current stack.
	 * Returns -1 for every new-stack request and the stack's openPage result otherwise;
	 * handleEvent skips invalidation only for -1000.
	 */
	public int loadPage(OpenDataRequest request, Context ctx) {

		// Re-create open dialogs whose context is no longer the main activity
		if (dialogs != null && dialogs.size() > 0) {
			for (int i = 0; i < dialogs.size(); i++) {
				try {
					AlertCustomDialog dialog = (AlertCustomDialog) dialogs
							.get(i);

					// The replacement dialog is built on the app context, and a SendClickListener
					// is wired to both the new and the cancelled dialog.
					if (!StringUtil.isMainActivity(dialog.context)) {
						AlertCustomDialog new_dia = new AlertCustomDialog(
								GaeaManager.getAppContext(), dialog.type,
								dialog.message, dialog.title, dialog.styleName);
						new_dia.styleName = dialog.styleName;
						dialog.cancel();
						new_dia.show();
						new_dia.setClickListener(new SendClickListener(this, new_dia, dialog));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dialogs.clear();
		}

		// With a default app configured, requests whose sourceType is 18 leave pending unset;
		// without one, every load marks the manager busy.
		if( !isPending() ){
			if(AppConfig.getInstance().defaultAppId.length() > 0){
				
				if(request.sourceType != 18)
					markBusy();
			}else{
				markBusy();
			}
		}
		
		// This runs before the promotion below, so setCurrentApp is called only for requests that
		// arrived with newStack already set.
		if (request.newStack) {
			String appid = request.appId;
			StringUtil.setCurrentApp(appid, ctx);
		}

		// A null or empty requestKey gets a freshly generated key, so every request leaves here
		// with a non-empty key.
		if (request.requestKey == null) {
			request.requestKey = StringUtil.createRequestKey();
		} else if (request.requestKey != null && request.requestKey.length() <= 0) {
			request.requestKey = StringUtil.createRequestKey();
		}

		// Open a new stack when no non-home stack exists for this app
		if (request.appId != null
				&& request.appId.compareTo(AppConfig.homeAppId) != 0
				&& !request.newStack
				&& request.appId.length() > 0) {
			boolean newStack = true;
			for (int i = 0; i < stacks.size(); i++) {
				WindowManager2 window = (WindowManager2) stacks.get(i);
				if (!window.isHomePage()
						&& window.appId.equalsIgnoreCase(request.appId)) {
					newStack = false;
					break;
				}
			}

			if (newStack) {
				request.newStack = true;
			}
		}

		// Requests with openMode 1 or 2 create no stack here and just return -1.
		if (request.newStack) {
			if (request.openMode == 1 || request.openMode == 2) {
			} else {
				String appid = request.appId;
				WindowManager2 w = new WindowManager2(appid, false);
				stacks.add(w);
				// The new stack becomes current before it opens, so its page loads as the active
				// one.
				if (stacks.size() > 0) {
					currentIndex = stacks.size() - 1;
				}
				int result = w.openPage(request, ctx);
				// An open result of -1 or -1000 undoes the new stack; if it was the only one, a
				// toast built from the exmobi_add_xml_error string is shown and ctx, cast to
				// Activity, is finished.
				if (result == -1 || result == -1000) {
					stacks.remove(w);
					currentIndex--;

					if (stacks.size() == 0) {
						String message = ResUtil.getString("exmobi_add_xml_error",
								ctx);
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT)
								.show();
						((Activity) ctx).finish();
					}

					return -1;
				}

				// When this is the first stack, a DeskTopCloseRunnable for the desktop activity is
				// posted to the main handler with a 1000 ms delay.
				if (stacks.size() == 1) {
					DeskTopActivity desktopActivity = GaeaManager
							.getDeskTopActivity();
					if (desktopActivity != null) {
						StringUtil.mainHandler.postDelayed(
								new DeskTopCloseRunnable(this,
										desktopActivity), 1000);
					}
				}
			}

			return -1;
		} else {
			if (currentIndex >= 0 && currentIndex < stacks.size()) {
				WindowManager2 w = (WindowManager2) stacks.get(currentIndex);
				// Requests loaded into the home stack take the home app id whatever id they
				// carried.
				if (w.isHomePage()) {
					request.appId = AppConfig.homeAppId;

				}
				// The side views of the current top page are refreshed before the new page opens
				// on top of it.
				refreshPopups(null);
				refreshCurrent(null);
				refreshFloatViews(null);
				return w.openPage(request, ctx);
			}
			return -1;
		}
	}

	/**
	 * Delivers loaded data to the page that requested it, searching stacks with a matching appId
	 * from the top page down. A page counts as the requester when its sessionKey matches and it,
	 * or one of its HtmlPage2 main, left or right sub-pages, is the request page, or when any
	 * sub-page carries the request's sessionKey.
	 */
	private boolean saveResource(ViewRequest curRequest) {
		boolean result = false;
		WindowManager2 w;
		ArrayList page_list;
		for (int i = 0; i < stacks.size(); i++) {
			boolean validHost = false;
			w = (WindowManager2) stacks.get(i);
			if (w.appId.equalsIgnoreCase(curRequest.appId)) {
				// A matching stack with no top page ends the search with false.
				if (w.getTopIndex() < 0) {
					return result;
				}
				page_list = w.getPageStack();
				// Search stops at the first matching page, but later stacks with the same appId
				// are still visited.
				for (int j = page_list.size() - 1; j >= 0; j--) { 
					HtmlPage page = (HtmlPage) page_list.get(j);

					if (page.sessionKey.compareTo(curRequest.sessionKey) == 0) {
						if (page == curRequest.page) {
							validHost = true;
						} else if (page instanceof HtmlPage2) {
							HtmlPage2 xpage = (HtmlPage2) page;
							if (xpage.mainPage == curRequest.page 
									|| xpage.leftPage == curRequest.page) {
								validHost = true;
							}

							if (!validHost
									&& xpage.rightPage == curRequest.page) {
								validHost = true;
							}
						}
					} else {
						if (page instanceof HtmlPage2) {
							HtmlPage2 xpage = (HtmlPage2) page;
							if (xpage.mainPage != null
									&& xpage.mainPage.sessionKey
											.compareTo(curRequest.sessionKey) == 0) {
								validHost = true;
							}

							if (!validHost
									&& xpage.leftPage != null
									&& xpage.leftPage.sessionKey
											.compareTo(curRequest.sessionKey) == 0) {
								validHost = true;
							}

							if (!validHost
									&& xpage.rightPage != null
									&& xpage.rightPage.sessionKey
											.compareTo(curRequest.sessionKey) == 0) {
								validHost = true;
							}

						}
					}

					if (validHost) {
						break;
					}
				}

				// Nothing happens unless a requesting page was found and the request has a target.
				if (validHost) {
					if (curRequest.target != null) {
						if (curRequest.target.saveToFile) {
							// Data saved to a file goes to imageCachePath under a name derived
							// from the url; empty or null data returns false.
							if (curRequest.data != null
									&& curRequest.data.length > 0) {
								String fileName = StringUtil
										.toFileName(FileUtil.getFileName(
												curRequest.url));
								String filePath = AppPaths.imageCachePath
										+ fileName;

								File fDir = new File(AppPaths.imageCachePath);
								if (!fDir.exists()) {
									if (!fDir.mkdirs()) {
									}
								}

								File f = new File(filePath);
								FileOutputStream os = null;
								try {
									os = new FileOutputStream(
											f);
									os.write(curRequest.data);
									os.close();
									curRequest.data = null;
								} catch (Exception e) {
									// A failed write closes the stream and returns false, so the
									// drawable is not registered.
									FileUtil.close(os);
									return result;
								}
								
								// Once written, the file is registered with DrawableLoader and a
								// ReleasePageRunnable for the request is posted to the main
								// handler.
								DrawableLoader.getInstance().register(fileName, filePath);

								StringUtil.mainHandler
										.post(new ReleasePageRunnable(
												this, curRequest));
							} else {
								return result;
							}
						} else {
							// Without saveToFile, the target gets the raw data, mime type, status
							// code and headers directly.
							curRequest.target.onDataReceived(curRequest.data,
									curRequest.mimeType, curRequest.statusCode,
									curRequest.headers);
						}
					}
				}
			}
		}
		// Reaches true both after delivery and when no stack matched the request.
		return true;
	}

	public PageManager() {

	}

	@Override
	public short getModuleId() {
		return 0;
	}

	/**
	 * Dispatches each event by type and returns the handler's result, true when the case sets
	 * none. In ShowNcView mode every event refreshes the active time, and types 4 and 13 go
	 * straight to loadPage and openStack.
	 */
	@Override
	public boolean handleEvent(AppPaths event, Context ctx) {
		boolean result = true;
		int type = event.getType();
		if (viewMode == DisplayMode.ShowNcView) {

			StringUtil.refreshActiveTime();
		}

		// A result of -1000 skips invalidation of the root view; any other result repaints it.
		if (viewMode == DisplayMode.ShowNcView && 4 == type) {
			int ret = loadPage((OpenDataRequest) event, ctx);
			if (ret == -1000) {
			} else {
				rootView.invalidate();
			}
			return result;
		} else if (viewMode == DisplayMode.ShowNcView && 13 == type) {
			int ret = openStack((OpenPageRequest) event, ctx);
			if (ret == -1000) {
			} else {
				rootView.invalidate();
			}
			return result;
		}

		switch (type) {
		// Type 1 creates rootView and sets normal mode; later cases such as LoadPageEvent call
		// rootView directly, so this event must arrive first.
		case 1:
			isFullScreen();

			rootView = new PageHost(null);

			viewMode = DisplayMode.ShowNormal;
			CoreFactory.init(ctx);

			DownloadManager.getInstance(null).loadLocalFiles(ctx);

			break;
		// Alerts go to the download-manager dialog, to the current stack, or, for detached alerts
		// or when no stack exists, to a standalone dialog or a url request.
		case AlertInfo.TYPE: {
			if( !isPending()  ){ 
				markBusy();
			}
			AlertInfo info = (AlertInfo) event;
			// An alert leaves ShowNcView mode and repaints the root view before it is shown.
			if (viewMode == DisplayMode.ShowNcView) {
				viewMode = DisplayMode.ShowNormal;
				rootView.invalidate();
			}

			if (viewMode == DisplayMode.ShowDownLoadManager) {
				showDownloadAlert(info.type,
						info.title, info.message, info.commandText, info.callback,
						info.url, ctx);
			} else {
				if (currentIndex >= 0 && currentIndex < stacks.size()
						&& !info.detached) {
					WindowManager2 w = (WindowManager2) stacks
							.get(currentIndex);
					if (w != null) {
						result = w.showAlertDialog(info.type, info.title, info.message,
								info.commandText, info.callback, info.url,
								ctx, info.dismissable);
					}

				} else {
					try {
						if (info.message != null && info.message.length() > 0) {
							AlertCustomDialog old_dia = null;
							boolean isClose = false;

							// When the new alert is not close-on-touch, the first existing
							// close-on-touch dialog is noted so it can be replaced.
							if (!info.closeOnTouch) {
								if (dialogs != null && dialogs.size() > 0) {
									for (int i = 0; i < dialogs.size(); i++) {
										if (dialogs.get(i) != null	&& ((AlertCustomDialog) dialogs.get(i)).closeOnTouch) {
											old_dia = ((AlertCustomDialog) dialogs.get(i));
											isClose = true;
											break;
										}
									}
								}
							}
							showDialog(info);
							// Re-show the replaced close-on-touch dialog after the new one
							if (isClose) {
								dialogs.remove(old_dia);
								old_dia.cancel();
								AlertInfo new_info = new AlertInfo(
										old_dia.type,
										old_dia.title,
										old_dia.message, old_dia.subtext,
										old_dia.hint, null);
								new_info.styleName = old_dia.styleName;
								new_info.closeOnTouch = old_dia.closeOnTouch;
								new_info.dismissable = old_dia.dismissable;
								showDialog(new_info);
							}
						} else if (info.commandText != null && info.commandText.length() > 0) {
							OpenUrlRequest curRequest = new OpenUrlRequest();
							curRequest.url = info.commandText;
							curRequest.styleName = info.styleName;
							aSend(2, curRequest, GaeaManager.appContext);
						}
					} catch (Exception e) {
					}
					 
				}
			} 
			break;
		}
		case OpenDataRequest.TYPE:
			StringUtil.refreshActiveTime();
			loadPage((OpenDataRequest) event, ctx);
			break;
		case OpenExternalEvent.TYPE: {
			OpenExternalEvent currentEvent = (OpenExternalEvent) event;
			String url = currentEvent.url;
			openExternal(url, ctx);
			break;
		}
		case CloseStackEvent.TYPE: {
			CloseStackEvent event1 = (CloseStackEvent) event;
			// An index outside stacks sets the result to false and closes nothing.
			if (event1.index < stacks.size() && stacks.size() > 0
					&& event1.index >= 0) {
				WindowManager2 window = (WindowManager2) stacks
						.get(event1.index);
				AppCloseEvent evt = new AppCloseEvent(window.appId);
				evt.closeType = event1.closeType;
				aSend(3, evt, ctx);
				// The app close event is sent before the stack's resources are released and the
				// stack is removed.
				window.releaseResources(event1.restart);
				stacks.remove(event1.index);
				// Keeps currentIndex inside the shrunken list; removing the last stack leaves it
				// at -1.
				if (currentIndex >= stacks.size()) {
					currentIndex = stacks.size() - 1;
				}

				// A restart shows the welcome page of the stack just removed.
				if (event1.restart) {
					window.showWelcomePage(ctx);
				} else {
					// When no stacks remain and the top activity is the main one, the root view is
					// released and the app activity is finished and popped; otherwise the display
					// switches to the current page.
					if (stacks.size() == 0
							&& StringUtil
									.isMainActivity(GaeaManager
											.getTopActivity())) { 
						PageManager pm = (PageManager) EventDispatcher
								.getInstance().getHandler(0);
						if (pm.rootView != null) {
							pm.rootView.release();
						}
						((GaeaAndroid) GaeaManager.appContext)
								.finish();

						GaeaManager.popActivity((Activity) GaeaManager
								.appContext);

					} else {
						NavigationEvent nvEvent = new NavigationEvent();
						nvEvent.target = null;
						GaeaManager.getInstance().switchPage(nvEvent);
					}
					result = false;
				}
			} else {
				result = false;
			}
			break;
		}
		// The menu is hidden before the current stack handles the back press.
		case LoadPageEvent.TYPE:
			rootView.hideMenu();
			if (currentIndex >= 0) {
				LoadPageEvent backEvent = (LoadPageEvent) event;
				result = ((WindowManager2) stacks.get(currentIndex))
						.handleBackPress(backEvent);
			}
			break;
		case FlingEvent2.TYPE:
			if (currentIndex >= 0) {
				FlingEvent2 keyevent = (FlingEvent2) event;
				((WindowManager2) stacks.get(currentIndex))
						.dispatchTextEvent(keyevent);
			}
			break;
		case LoadEvent.TYPE:
			if (stacks.size() > 0 && currentIndex >= 0) {
				LoadEvent focusEvent = (LoadEvent) event;
				((WindowManager2) stacks.get(currentIndex))
						.dispatchFocusEvent(focusEvent);
			}

			break;
		case 67:
			resetCurrent();
			break;
		case OpenPageRequest.TYPE: {
			if (viewMode != DisplayMode.ShowDownLoadManager) {
				openStack((OpenPageRequest) event, ctx);
			}
		}
			break;
		case ClientUpdateMessage.TYPE:
			ClientUpdateMessage newGaeaMessage = (ClientUpdateMessage) event;
			result = ServiceManager.getInstance().handleClientUpdate(newGaeaMessage);
			break;
		case UpdateEvent.TYPE:
			UpdateEvent updateEvent = (UpdateEvent) event;
			result = ServiceManager.getInstance().handleUpdate(updateEvent);
			break;
		case KillEvent.TYPE:
			KillEvent killevent = (KillEvent) event;
			result = ServiceManager.getInstance().handleKill(killevent);
			break;
		// Clicks are ignored in ShowNcView mode and reported unhandled while the download manager
		// is shown.
		case ClickEvent.TYPE:
			if (viewMode == DisplayMode.ShowNcView) {

			} else if (viewMode == DisplayMode.ShowDownLoadManager) {
				result = false;
			} else {
				if (currentIndex >= 0 && currentIndex < stacks.size()) {
					ClickEvent keyEvent = (ClickEvent) event;

					result = ((WindowManager2) stacks.get(currentIndex))
							.dispatchPointerEvent(keyEvent, ctx);
				}
			}

			break;
		case KeyEvent2.TYPE: {
			if (viewMode == DisplayMode.ShowNcView) {
				rootView.onKey((KeyEvent2) event, ctx);
			} else {
				if (currentIndex >= 0 && currentIndex < stacks.size()) {
					KeyEvent2 keyEvent = (KeyEvent2) event;
					result = ((WindowManager2) stacks.get(currentIndex))
							.dispatchClickEvent(keyEvent, ctx);
				}

			}
		}
			break;
		case KeyCloseEvent.TYPE: {
			KeyCloseEvent closeEvent = (KeyCloseEvent) event;
			result = removeEmptyStacks(closeEvent, ctx);
		}
			break;
		case 65:
			result = dispatchToStack(event);
			break;
		case 3:
			clearStacks();
			break;
		case 60: 
			result = dispatchToCurrent(event);
			break;
		case DragEvent.TYPE:
			DragEvent cde = (DragEvent) event;
			result = dispatchInput(cde);
			break;
		case 70:
			result = dispatchStackEvent(event);
			break;
		case ScrollEvent.TYPE:
			if (currentIndex >= 0 && currentIndex < stacks.size()) {
				ScrollEvent ge = (ScrollEvent) event;
				result = ((WindowManager2) stacks.get(currentIndex))
						.dispatchGestureEvent(ge);
			}
			break;
		case TouchDownEvent.TYPE: {
			if (viewMode == DisplayMode.ShowNcView) {
				TouchDownEvent tde = (TouchDownEvent) event;
				rootView.onTouchDown(tde);
			} else {
				if (currentIndex >= 0 && currentIndex < stacks.size()) {
					TouchDownEvent tde = (TouchDownEvent) event;
					WindowManager2 window = (WindowManager2) stacks
							.get(currentIndex);
					PageNode browserPage = GaeaManager.currentPage;

					// A current page of view type 100 is treated as an EmbeddedBrowser; a touch
					// inside its bounds goes to the browser, and any other touch goes to the
					// current stack.
					boolean dispatchedToBrowser = false;
					if (browserPage != null && browserPage.getViewType() == 100) {
						boolean isInBrowser = ((EmbeddedBrowser) browserPage)
								.contains(new Point3(tde.x, tde.y));
						if (isInBrowser) {
							result = ((EmbeddedBrowser) browserPage)
									.dispatchTouchDown(tde);
							dispatchedToBrowser = true;
						}
					}

					if (!dispatchedToBrowser) {
						result = window.dispatchKeyUpEvent(tde);
					}
				}

			}
		}
			break;
		case PointerEvent.TYPE: {
			if (viewMode == DisplayMode.ShowNcView) {
				PointerEvent ged = (PointerEvent) event;
				rootView.onPointer(ged);
			} else {
				if (currentIndex >= 0 && currentIndex < stacks.size()) {
					PointerEvent ged = (PointerEvent) event;
					WindowManager2 window = (WindowManager2) stacks
							.get(currentIndex);
					PageNode browserPage = GaeaManager.currentPage;
					boolean dispatchedToBrowser = false;
					if (browserPage != null && browserPage.getViewType() == 100) {
						boolean isInBrowser = ((EmbeddedBrowser) browserPage)
								.contains(new Point3(ged.x, ged.y));
						if (isInBrowser) {
							result = ((EmbeddedBrowser) browserPage).dispatchPointer(ged);
							dispatchedToBrowser = true;
						}
					}

					if (!dispatchedToBrowser) {
						result = window.dispatchTouch(ged, ctx);
					}
				}
			}
		}
			break;
		case MoveEvent.TYPE: {
			if (currentIndex >= 0 && currentIndex < stacks.size()) {
				MoveEvent ged = (MoveEvent) event;
				WindowManager2 window = (WindowManager2) stacks
						.get(currentIndex);
				PageNode browserPage = GaeaManager.currentPage;

				boolean dispatchedToBrowser = false;
				if (browserPage != null && browserPage.getViewType() == 100) {
					boolean isInBrowser = ((EmbeddedBrowser) browserPage)
							.contains(new Point3(ged.x, ged.y));
					if (isInBrowser) {
						result = ((EmbeddedBrowser) browserPage).dispatchMove(ged);
						dispatchedToBrowser = true;
					}
				}

				if (!dispatchedToBrowser) {
					result = window.dispatchScrollEvent(ged);
				}
			}
		}
			break;
		case PaintEvent.TYPE: {
			PaintEvent pe = (PaintEvent) event;
			if (!pe.skip) { 
				// In ShowNcView mode, before the root view is drawn, nothing is painted until
				// pending is set; once it is, the root view is laid out over the full screen.
				if (viewMode == DisplayMode.ShowNcView && !rootView.drawn) {
					if (!isPending()) {
						return result;
					}
 
					Rect2 validRect = new Rect2(0, 0,
							StringUtil.getScreenWidth(), StringUtil
									.getScreenHeight());
					dispatchLayout(validRect, ctx);
				}
				// The current stack draws first, then an embedded browser page of view type 100 is
				// repainted on top.
				if (currentIndex >= 0) {
					WindowManager2 currentWindow = (WindowManager2) stacks
							.get(currentIndex);

					 
					currentWindow.handleDrawEvent(pe, ctx);

					PageNode browserPage = GaeaManager.currentPage;
					if (browserPage != null && browserPage.getViewType() == 100) {
						((EmbeddedBrowser) browserPage).repaint();
					}
				}
			}
		}
			break;
		case 68:
			result = handleRefresh(event);
			break;
		// Type 5 hides the keyboard, sends a kill at the all-normal-time level, then closes the
		// top page or the whole app stack, depending on where the current stack stands.
		case 5: {
			 
			GaeaManager.hideKeyboard();
			KillEvent be = new KillEvent(0,
					KillTimeLevel.KILLTIMELEVEL_KILLALLNORMALTIME);
			ServiceManager.getInstance().handleKill(be);

			// This branch covers stacks after the first; a stack with more than one page closes
			// its top page after sending a PageCloseEvent.
			if (currentIndex > 0 && currentIndex < stacks.size()) {

				WindowManager2 w = (WindowManager2) stacks
						.get(currentIndex);
				if (w.getTopIndex() > 0) {
					HtmlPage currentPage = w.getTopPage();
					if (currentPage != null) {
						aSend(3,
								new PageCloseEvent(w.appId, currentPage.sessionKey),
								ctx);
					}
					result = w.closePage((ClosePageRequest) event);
				} else { 
					// When the stack belongs to the configured default app or home app, the client
					// is asked to run script:exit instead of closing the stack.
					if ((AppConfig.getInstance().defaultAppId.length() > 0
							&& AppConfig.getInstance().defaultAppId.equalsIgnoreCase(w.appId)) ||
							(AppConfig.homeAppId.length() > 0 && AppConfig.homeAppId
									.equalsIgnoreCase(w.appId))) {
						OpenUrlRequest request = new OpenUrlRequest();
						request.url = "script:exit";
						aSend(2, request, ctx);
					} else {
						AppCloseEvent sde = new AppCloseEvent(w.appId);
						aSend(3, sde, ctx);
						HtmlPage homePage = w.getTopPage();
						// Whether the page below should restart is decided from the closing
						// stack's top page before it is stopped.
						boolean showHtmlPage = StringUtil.shouldShowPage(homePage);
						if (homePage != null) {
							homePage.onStop2(false);
						}
						w.releaseResources(false);
						if (homePage != null) {
							homePage.releaseResources();
						}
						stacks.remove(w);
						// Example: with three stacks and currentIndex 2, removal gives 1, then
						// size minus one is also 1; with currentIndex 1 it becomes 0 and is then
						// reset to 1.
						currentIndex -= 1;
						if (stacks.size() > 1) {
							currentIndex = stacks.size() - 1;
						}

						WindowManager2 currentWindow = (WindowManager2) stacks
								.get(currentIndex);
						if (currentWindow != null) {
							HtmlPage currentPage = currentWindow
									.getTopPage();
							if (currentPage != null) {
								if (showHtmlPage) {
									currentPage.onStart2(2, false);
								}
							}
							StringUtil.setCurrentApp(currentWindow.appId, ctx);
						}
 
						NavigationEvent nvEvent = new NavigationEvent();
						nvEvent.target = null;
						GaeaManager.getInstance().switchPage(nvEvent);
					}
				}

			} else {
				// For the first stack with a default or home app configured, a page above the
				// first is closed and the first page leads to script:exit.
				if (currentIndex == 0) {
					if ((AppConfig.getInstance().defaultAppId != null && AppConfig.getInstance().defaultAppId.length() > 0)
							|| (AppConfig.homeAppId != null && AppConfig.homeAppId
									.trim().length() > 0)) {

						WindowManager2 w = this.currentStack();
						boolean hasCustomRect = false;
						if (w.getTopIndex() > 0) {
							HtmlPage topPage = w.getTopPage();

							if (topPage.hasCustomRect) {
								hasCustomRect = true;
							} else if (topPage.lastKeyCode == 11) {
								hasCustomRect = true;
							}

							if (w.getTopIndex() <= 0 && !hasCustomRect) {
								if (w.getTopIndex() == 0
										&& !AppConfig.homeAppId
												.equalsIgnoreCase("home_exmobi@welmerex")) {
									result = false;
								} else {
									OpenUrlRequest request = new OpenUrlRequest();
									request.url = "script:exit";
									aSend(2, request, ctx);
								}
							} else {
								w.closePage((ClosePageRequest) event);
							}
						} else {
							// Home page of the start app: exit the client
							OpenUrlRequest request = new OpenUrlRequest();
							request.url = "script:exit";
							aSend(2, request, ctx);
						}
					} else {

						// Without a configured start app, closing the last page of the first stack
						// also finishes ctx as an Activity and returns to normal display mode.
						if (stacks.size() > 0) {

							WindowManager2 w = (WindowManager2) stacks
									.get(currentIndex);

							if (w.getTopIndex() > 0) {
								result = w.closePage((ClosePageRequest) event);
							} else { 

								AppCloseEvent sde = new AppCloseEvent(w.appId);
								aSend(3, sde, ctx);
								HtmlPage homePage = w.getTopPage();
								homePage.onStop2(false);
								w.releaseResources(false);
								if (homePage != null) {
									homePage.releaseResources();
								}

								stacks.remove(w);
								currentIndex -= 1;
								((Activity) ctx).finish();

								viewMode = DisplayMode.ShowNormal;

							}
						}

					}
				}
			}
		}
			break;
		case 62:
			result = popToRoot();
			break;
		case 31:
			finishAll(ctx);
			break;
		case PushCloseEvent.TYPE:
			closeByName((PushCloseEvent) event);
			break;
		case ViewRequest.TYPE:
			result = saveResource((ViewRequest) event);
			break;
		case 75:
			result = handleCloseView(event);
			break;
		}
		return result;
	}

	/**
	 * Closes the view only if ViewManager still tracks it, passing the event data to closeView;
	 * always returns true.
	 */
	private boolean handleCloseView(AppPaths event) {
		CloseViewEvent closeViewEvent = (CloseViewEvent) event;
		if (closeViewEvent.view != null) {
			if (ViewManager.getInstance().contains(closeViewEvent.view)) {
				ViewController vc = (ViewController) closeViewEvent.view;
				vc.closeView(closeViewEvent.data);
			}
			
		}
		return true;
	}

	/**
	 * Reloads the view only if ViewManager still tracks it; always returns true.
	 */
	public boolean handleRefresh(AppPaths event) {
		RefreshViewEvent rvc = (RefreshViewEvent) event;
		if (rvc.view != null) {
			if (ViewManager.getInstance().contains(rvc.view)) {
				ViewController vc = (ViewController) rvc.view;
				vc.reload();
			}
		}
		return true;
	}

	/**
	 * With a page set, the event goes to that page wherever it sits in any stack, matched by
	 * identity; without one, to the current stack's top page. Returns false when no page receives
	 * it.
	 */
	public boolean dispatchInput(DragEvent event) {
		if (event.page != null) {
			for (int i = stacks.size() - 1; i >= 0; i--) {
				WindowManager2 window = (WindowManager2) stacks.get(i);
				ArrayList page_list = window.getPageStack();
				for (int j = page_list.size() - 1; j >= 0; j--) {
					HtmlPage htmlPage = (HtmlPage) page_list.get(j);
					if (htmlPage == event.page) {
						boolean result = htmlPage.dispatchToRoot(event);
						return result;
					}
				}
			}

		} else {
			// This path calls getTopPage on currentStack directly, so it needs a current stack to
			// exist.
			WindowManager2 currentWindow = this.currentStack();
			HtmlPage htmlPage = currentWindow.getTopPage();
			if (htmlPage != null) {
				boolean result = htmlPage.dispatchToRoot(event);
				return result;
			}
		}
		return false;
	}

	public boolean isTransparent() {
		return false;
	}

	/**
	 * Sets the busy flag that gates the first ShowNcView layout in paint handling.
	 */
	public void markBusy() {
		pending = true;
	}

	public boolean isPending() {
		return pending;
	}

	public boolean isFullScreen() {
		return false;
	}

	public int getStackCount() {
		return stacks.size();
	}

	/**
	 * Releases every stack without sending close events, then empties the list and resets
	 * currentIndex to -1.
	 */
	private void clearStacks() {
		if (stacks != null) {
			for (int i = 0; i < stacks.size(); i++) {
				WindowManager2 w = (WindowManager2) stacks.get(i);
				w.releaseResources(false);
			}
			stacks.clear();
		}

		currentIndex = -1;

	}

	public void openExternal(String url, Context ctx) {
		StringUtil.openUrl(url, ctx);
	}

	/**
	 * While the download manager is shown, an alert opens as a dialog over it.
	 */
	private void showDownloadAlert(AlertType type, String title, String message,
			String commandText, JsCallBack callback, String url, Context ctx) {
		AlertInfo info = new AlertInfo(type, title, message, commandText, url, callback);
		showDialog(info);
	}

	/**
	 * Builds an AlertCustomDialog on the app context from the alert info, then shows it unless a
	 * conflicting dialog is already open.
	 */
	private void showDialog(AlertInfo dialog_event) {
		final AlertCustomDialog dialog = new AlertCustomDialog(
				GaeaManager.appContext, dialog_event.type,
				dialog_event.message, dialog_event.title,
				dialog_event.styleName);
		dialog.styleName = dialog_event.styleName;
		dialog.closeOnTouch = dialog_event.closeOnTouch;
		dialog.setSubtext(dialog_event.commandText);
		dialog.setDismissable(dialog_event.dismissable);
		boolean isSameDailog = false;

		// An open dialog whose subtext is script:gosetting, or a dismissable open dialog when the
		// new one is also dismissable, keeps the new dialog from showing.
		for (int i = 0; i < dialogs.size(); i++) {
			AlertCustomDialog active_dia = (AlertCustomDialog) dialogs.get(i);
			if (active_dia.subtext != null) {
				if (active_dia.subtext.equals("script:gosetting")) {
					isSameDailog = true;
					break;
				}
			}

			if (dialog_event.dismissable && active_dia.dismissable) {
				isSameDailog = true;
				break;
			}
		}

		// Only shown dialogs are tracked in dialogs and get a CancelClickListener tied to their
		// alert info.
		if (!isSameDailog) {
			dialog.show();
			dialogs.add(dialog);
			dialog.setClickListener(new CancelClickListener(this, dialog,
					dialog_event));
		}
	}

	/**
	 * Returns the current counter and then advances it; example: at 999999 it returns 999999, the
	 * counter reaches 1000000 and wraps to 0, so ids stay within 0 to 999999.
	 */
	public int nextId() {
		int tid = counter;
		counter += 1;
		if (counter > 999999) {
			counter = 0;
		}
		return tid;
	}
}
