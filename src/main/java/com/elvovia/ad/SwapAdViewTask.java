package com.elvovia.ad;

// Swaps a dismissed full screen ad to its expanded view, unless it was closed meanwhile.
public class SwapAdViewTask extends MainThreadTask {
    public final FullscreenController controller;

    public SwapAdViewTask(FullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        if (!controller.closed.get()) {
            controller.recreateAdView();
        }
    }
}
