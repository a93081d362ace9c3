// Stand-in for the LibsDisguises API's FlagWatcher: a disguise's pose flags.
package me.libraryaddict.disguise.disguisetypes;

public class FlagWatcher {
    private boolean sneaking, invisible;
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public boolean isSneaking() { return sneaking; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isInvisible() { return invisible; }
}
