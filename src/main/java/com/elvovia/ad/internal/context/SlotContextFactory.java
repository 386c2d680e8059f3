/*
 * Builds a SlotContext from the three given values, passing each through unchanged.
 */
package com.elvovia.ad.internal.context;

import com.elvovia.ad.FiveAdFormat;

public class SlotContextFactory {
    public SlotContext create(String slotId, FiveAdFormat format, boolean isNativeApi) {
        return new SlotContext(slotId, format, isNativeApi);
    }
}
