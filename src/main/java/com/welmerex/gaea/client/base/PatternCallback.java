package com.welmerex.gaea.client.base;

import com.way.locus.SetPatternActivity;
import com.welmerex.gaea.client.html.HtmlPage;

import org.mozilla.javascript.Function;

/**
 * Reports the pattern result to the waiting script callback once.
 */
final class PatternCallback implements Runnable
{
  /**
   * Keeps the activity that posted this callback.
   */
  PatternCallback(final GaeaAndroid core)
  {
    owner = core;
  }

  @Override public void run()
  {
    // Runs only when a callback and the page that set it are both there.
    if (SetPatternActivity.callback != null && SetPatternActivity.page != null)
    {
      if (((HtmlPage) SetPatternActivity.page).jsEngine != null)
      {
        ((HtmlPage) SetPatternActivity.page).jsEngine.callJSFunction(
            (Function) SetPatternActivity.callback, new Object[] { SetPatternActivity.result });
        // Clearing the shared state makes a second run a no-op; the result is reset to false.
        SetPatternActivity.callback = null;
        SetPatternActivity.page = null;
        SetPatternActivity.result = Boolean.FALSE;
        return;
      }
    }
  }

  final GaeaAndroid owner;
}
