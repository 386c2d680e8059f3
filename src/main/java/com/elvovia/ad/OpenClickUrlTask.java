/*
 * Handles an ad click: builds the click URL from the beacon, then on the controller's main handler
 * acts on the ad's click action by opening a browser, an in-app browser dialog or an app link, or
 * by just sending the beacon. The beacon's validClick flag is cleared first and set to true only
 * on the paths that send the beacon here. Unless notifyView is set, a ClickNotifyTask is then
 * posted on the main thread poster's handler.
 */
package com.elvovia.ad;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.elvovia.ad.internal.ClickNotifyTask;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ViewUpdater;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.ClickAction;
import com.elvovia.ad.internal.beacon.Beacon;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.util.ActivityResult;
import com.elvovia.ad.internal.view.BrowserDialogFragment;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

public class OpenClickUrlTask extends MainThreadTask {
    public final AdController controller;
    public final Beacon beacon;
    public final AdContext context;
    public final boolean notifyView;

    public OpenClickUrlTask(AdController controller, Beacon beacon, AdContext context, boolean notifyView) {
        this.controller = controller;
        this.beacon = beacon;
        this.context = context;
        this.notifyView = notifyView;
    }

    @Override
    public void execute() {
        // Cleared before the URL is built, so the URL comes from a beacon with validClick false.
        this.beacon.validClick = false;
        String url = this.controller.dependencies.urlBuilder.buildUrl(this.beacon);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed because the intent may be started from the controller's context,
        // which need not be an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        controller.mainHandler.post(new MainThreadTask() {
            @Override
            public void execute() {
                Ad ad = context.ad;
                if (ad.clickAction == ClickAction.REDIRECT_IN_BROWSER) {
                    startActivitySafely(controller.context, i);
                } else if (ad.clickAction == ClickAction.REDIRECT_IN_WEBVIEW) {
                    // The in-app browser needs an Activity for its fragment manager; without one
                    // the click falls back to the browser intent.
                    ActivityResult r = controller.getActivityResult();
                    if (r.isOk) {
                        Activity activity = (Activity) r.value;
                        DialogFragment b = new BrowserDialogFragment();
                        Bundle arguments = new Bundle();
                        arguments.putString(BrowserDialogFragment.URL_KEY, url);
                        b.setArguments(arguments);
                        b.show(activity.getFragmentManager(), BrowserDialogFragment.TAG);
                    } else {
                        startActivitySafely(controller.context, i);
                    }
                } else if (ad.clickAction == ClickAction.BEACON) {
                    beacon.validClick = true;
                    controller.sendBeacon(beacon);
                } else if (ad.clickAction == ClickAction.REDIRECT_TO_APP) {
                    // Without an app URL the click goes to the browser; with one, the beacon is
                    // sent before the app is launched, so it is sent even if launching fails.
                    String appUrl = ad.appUrl;
                    if (appUrl == null) {
                        startActivitySafely(controller.context, i);
                    } else {
                        beacon.validClick = true;
                        controller.sendBeacon(beacon);
                        try {
                            Intent appIntent = Intent.parseUri(appUrl, Intent.URI_INTENT_SCHEME);
                            // The parsed intent is narrowed: it must be browsable, any explicit
                            // component and selector are dropped and URI permission grants are
                            // removed, so it opens only through normal resolution and grants no
                            // URI access.
                            appIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            appIntent.setComponent(null);
                            appIntent.setSelector(null);
                            appIntent.setFlags(appIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivitySafely(controller.context, appIntent);
                        } catch (Exception e) {
                            ErrorCode errorCode = ErrorCode.AD_CONTROLLER_FAIL_TO_OPEN_APP_URL;
                            String information = "failed to open appUrl: " + appUrl + ", fallback to redirect in browser...";
                            controller.dependencies.logger.log(
                                    String.format("DetailedErrorCode: %s, information: %s, exception: %s, cause: %s",
                                            errorCode.name(), String.valueOf(information), Log.getStackTraceString(e),
                                            "null"));
                            // fall back to the browser
                            startActivitySafely(controller.context, i);
                        }
                    }
                }

                // Runs after the click action has been started, only when notifyView is false.
                if (! notifyView) {
                    ViewUpdater poster = controller.mainThreadPoster;
                    poster.handler.post(new ClickNotifyTask(poster));
                }
            }

            // A null intent is skipped; otherwise BrandSafetyUtils sees the intent before the
            // activity is started. Exceptions from startActivity go to the caller.
            private void startActivitySafely(Context context, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                BrandSafetyUtils.detectAdClick(intent, "com.elvovia.ad");
                context.startActivity(intent);
            }
        });
    }
}
