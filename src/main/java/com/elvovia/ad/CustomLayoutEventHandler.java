package com.elvovia.ad;

import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutEvent;

public class CustomLayoutEventHandler implements CustomLayoutView.EventListener {
    public final AdController controller;

    public CustomLayoutEventHandler(AdController controller) {
        this.controller = controller;
    }

    @Override
    public void handleEvent(CustomLayoutEvent clevent, int position) {
        // Dispatch depends on the declaration order of the action enum, so reordering its
        // constants changes which branch runs. Ordinal 0 and unlisted values do nothing.
        switch (clevent.action.ordinal()) {
            case 1: {
                controller.togglePause();
                break;
            }
            case 2: {
                controller.onClick();
                break;
            }
            case 3: {
                // this is currently not supported. simulate a click action listener event instead.
                controller.dependencies.logger.log("PLAY_IN_FULLSCREEN feature is currently not supported (AdController).");
                controller.onClick();
                break;
            }
            case 4: {
                controller.setSoundEnabled(!controller.isSoundEnabled());
                break;
            }
            case 5: {
                CreativeView assetController = controller.assetController;
                // Replays from the current playback position, or from 0 when there is no asset
                // controller.
                controller.replay(assetController == null ? 0 : assetController.getPosition(), true);
                break;
            }
            case 6: {
                controller.onClose(position);
                break;
            }
            case 7: {
                String url = clevent.url;
                // An event without a URL is ignored.
                if (url == null) {
                    break;
                }
                controller.openUrl(url);
                break;
            }
            default:
                break;
        }
    }
}
