/*
 * Prepares the controller's secondary ad view and adds it to the controller's root layout.
 */
package com.elvovia.ad;

// Attaches the expanded view that recreateAdView built.
public class SecondaryAdViewTask extends MainThreadTask {
    public final FullscreenController controller;

    public SecondaryAdViewTask(FullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        FullscreenAdView view = controller.secondaryAdView;
        // A null secondary view leaves the layout unchanged.
        if (view != null) {
            view.prepare();
            controller.rootLayout.addView(view);
        }
    }
}
