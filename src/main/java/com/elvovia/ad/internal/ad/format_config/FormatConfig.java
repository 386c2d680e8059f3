/*
 * Binds one FiveAdFormat to the slot ids it covers and to the settings used to show the ad in it:
 * what follows completion, the custom layout's controls and HTML, and the full screen layouts. All
 * five fields are final and set only by the constructor.
 */
package com.elvovia.ad.internal.ad.format_config;

import com.elvovia.ad.FiveAdFormat;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;
import com.elvovia.ad.internal.ad.fullscreen.FullscreenSetting;

import java.util.List;

// How an ad shows in one format; slotIds null means every slot.
public class FormatConfig {
    public final FiveAdFormat format;
    public final List<String> slotIds;
    public final CompletionConfig completion;
    public final CustomLayoutConfig customLayoutConfig;
    public final FullscreenSetting fullscreenSetting;

    public FormatConfig(FiveAdFormat format, List<String> slotIds, CompletionConfig completion,
            CustomLayoutConfig customLayoutConfig, FullscreenSetting fullscreenSetting) {
        this.format = format;
        this.slotIds = slotIds;
        this.completion = completion;
        this.customLayoutConfig = customLayoutConfig;
        this.fullscreenSetting = fullscreenSetting;
    }
}
