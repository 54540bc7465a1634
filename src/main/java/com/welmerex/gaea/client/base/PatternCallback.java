package com.welmerex.gaea.client.base;

import com.way.locus.SetPatternActivity;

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
    // Runs only when a callback name and caller are both set.
    if (SetPatternActivity.callbackName != null && SetPatternActivity.caller != null)
    {
      if (SetPatternActivity.caller.script != null)
      {
        SetPatternActivity.caller.script.callJSFunction(
            SetPatternActivity.callbackName, new Object[] { SetPatternActivity.result });
        // Clearing the shared state makes a second run a no-op; the result is reset to false.
        SetPatternActivity.callbackName = null;
        SetPatternActivity.caller = null;
        SetPatternActivity.result = Boolean.FALSE;
        return;
      }
    }
  }

  final GaeaAndroid owner;
}
