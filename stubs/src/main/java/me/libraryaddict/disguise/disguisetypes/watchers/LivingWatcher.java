// Stand-in for the LibsDisguises API's LivingWatcher: raised hands.
package me.libraryaddict.disguise.disguisetypes.watchers;

import me.libraryaddict.disguise.disguisetypes.FlagWatcher;

public class LivingWatcher extends FlagWatcher {
    private boolean mainHandRaised, offhandRaised;
    public void setMainHandRaised(boolean raised) { mainHandRaised = raised; }
    public boolean isMainHandRaised() { return mainHandRaised; }
    public void setOffhandRaised(boolean raised) { offhandRaised = raised; }
    public boolean isOffhandRaised() { return offhandRaised; }
}
