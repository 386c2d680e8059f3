/*
 * Shows a rewarded video ad for one slot. The constructor builds a VIDEO_REWARD slot context from
 * the shared SDK environment and wraps it in an AdController, and show hands a loaded ad to the
 * main thread for display.
 */
package com.elvovia.ad;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ViewUpdater;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.context.SlotContext;
import com.elvovia.ad.internal.util.ActivityResult;

public class RewardAdLauncher {

    public static final FiveAdFormat REWARD_FORMAT = FiveAdFormat.VIDEO_REWARD;

    @NonNull public final SlotContext context;
    @NonNull public final AdController controller;

    public RewardAdLauncher(
            @NonNull final Activity activity,
            @NonNull final String slotId,
            @Nullable final ViewUpdater viewUpdater) {
        final SdkDependencies appEnv = AdEnvironmentHolder.getInstance().environment;
        this.context = appEnv.slotContextFactory.create(slotId, REWARD_FORMAT, false);
        this.controller = new AdController(activity, appEnv, this.context, null, viewUpdater);
    }

    public boolean show(@Nullable final Activity activity) {
        // Returns false without posting anything unless the ad is LOADED and both the ad context
        // and a format config with a full screen setting are present.
        if (this.controller.getState() != FiveAdState.LOADED) {
            return false;
        }

        final AdContext adContext = this.controller.adContextRef.get();
        final FormatConfig formatConfig = this.controller.getFormatConfig();
        if ((adContext == null) || (formatConfig == null) || (formatConfig.fullscreenSetting == null)) {
            return false;
        }

        // Get valid activity. If the user provides an activity, use that. If not, get the activity
        // handled by FiveAd.
        final Activity fullscreenActivity;
        if (activity != null) {
            fullscreenActivity = activity;
        } else {
            final ActivityResult getActivity = this.controller.getActivityResult();
            // When the controller cannot provide an activity, the error's description is logged
            // and show returns false.
            if (!getActivity.isOk) {
                AdLogger logger = this.controller.dependencies.logger;
                AdError error = getActivity.error;
                logger.log(error.describe());
                return false;
            }
            fullscreenActivity = (Activity) getActivity.value;
        }
        // A result of true means FullscreenShowTask was queued on the controller's main handler,
        // not that the ad is already on screen.
        this.controller.mainHandler.post(
                new FullscreenShowTask(this.controller, fullscreenActivity, adContext, formatConfig));
        return true;
    }
}
