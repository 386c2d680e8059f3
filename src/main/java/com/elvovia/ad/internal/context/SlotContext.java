/*
 * Holds a slot's id, its ad format and whether the native API is used, each fixed by the
 * constructor.
 */
package com.elvovia.ad.internal.context;

import com.elvovia.ad.FiveAdFormat;

public class SlotContext {
    public final String slotId;
    public final FiveAdFormat format;
    public final boolean isNativeApi;

    public SlotContext(String slotId, FiveAdFormat format, boolean isNativeApi) {
        this.slotId = slotId;
        this.format = format;
        this.isNativeApi = isNativeApi;
    }
}
