package com.elvovia.ad.internal.context;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.beacon.PlayerType;

// An ad ready to show; inUse while a controller shows it, guarded by this object's lock.
public class PreparedAd {
    public final Ad ad;
    public final PlayerType playerType;
    public boolean inUse;

    public PreparedAd(Ad ad, PlayerType playerType) {
        this.ad = ad;
        this.playerType = playerType;
    }
}
