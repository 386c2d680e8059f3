/*
 * Translates custom layout events into AdController calls, one action per event; the position
 * argument is used only for closing, while refresh reads the position from the controller's asset
 * controller.
 */
package com.elvovia.ad;

import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutEvent;

public class CustomLayoutEventHandler implements CustomLayoutView.EventListener {
    public final AdController controller;

    public CustomLayoutEventHandler(AdController controller) {
        this.controller = controller;
    }

    @Override
    public void handleEvent(CustomLayoutEvent event, int position) {
        // NONE and the actions not listed here do nothing.
        switch (event.action) {
            case TOGGLE_PAUSE: {
                controller.togglePause();
                break;
            }
            case FULLSCREEN_DISMISS_AD: {
                controller.onClick();
                break;
            }
            case FULLSCREEN_EXPAND_AD: {
                // this is currently not supported. simulate a click action listener event instead.
                controller.dependencies.logger.log("PLAY_IN_FULLSCREEN feature is currently not supported (AdController).");
                controller.onClick();
                break;
            }
            case FULLSCREEN_TOGGLE_VOLUME: {
                // Toggles by writing the inverse of the current sound state back to the
                // controller.
                controller.setSoundEnabled(!controller.isSoundEnabled());
                break;
            }
            case FULLSCREEN_REFRESH_AD: {
                CreativeView assetController = controller.assetController;
                // Replays from the current position, or from 0 when no asset controller is
                // attached.
                controller.replay(assetController == null ? 0 : assetController.getPosition(), true);
                break;
            }
            case FULLSCREEN_CLOSE_AD: {
                controller.onClose(position);
                break;
            }
            case FULLSCREEN_OPEN_URL: {
                String url = event.url;
                // An open-URL event without a URL is ignored rather than passed to openUrl.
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
