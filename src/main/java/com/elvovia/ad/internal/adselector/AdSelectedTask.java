/*
 * Runs on the selector handler's thread after an ad is prepared. It opens an OMID session when the
 * ad has an OMID resource, builds the AdContext from the prepared ad and the load context, and
 * passes it to the controller's onLoad.
 */
package com.elvovia.ad.internal.adselector;

import com.elvovia.ad.AdController;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.context.AdLoadContext;
import com.elvovia.ad.internal.context.PreparedAd;
import com.elvovia.ad.internal.omid.OmidErrorReporter;
import com.elvovia.ad.internal.omid.OmidSession;

// Finishes a load on the main thread: builds the loaded ad's context and hands it to onLoad.
public class AdSelectedTask implements Runnable {
    public final AdSelector selector;
    public final PreparedAd preparedAd;
    public final AdLoadContext loadContext;
    public final AdController controller;

    public AdSelectedTask(AdSelector selector, PreparedAd preparedAd, AdLoadContext loadContext,
            AdController controller) {
        this.selector = selector;
        this.preparedAd = preparedAd;
        this.loadContext = loadContext;
        this.controller = controller;
    }

    @Override
    public void run() {
        // An ad without an OMID resource gets a null session, which AdContext stores as is.
        OmidSession omidSession = preparedAd.ad.omidResource == null ? null
                : OmidSession.create(controller.context, preparedAd.ad.omidResource,
                        new OmidErrorReporter(controller.dependencies.logger),
                        controller.dependencies.logger);
        // fromCache is true when the slot does not use an ad request. The load time is the
        // milliseconds since the load's request time: a request at 1,000 and a run at 1,250 gives
        // 250.
        AdContext adContext = new AdContext(preparedAd.ad, loadContext.slotContext,
                loadContext.slotConfig, preparedAd, loadContext.mediaConfig.adConfig,
                selector.environment.storage, !loadContext.slotConfig.useAdRequest, omidSession,
                System.currentTimeMillis() - loadContext.requestTime);
        controller.onLoad(adContext);
    }
}
