// Stand-in for the LibsDisguises API's Disguise.
package me.libraryaddict.disguise.disguisetypes;

public abstract class Disguise {
    private boolean replaceSounds;
    public abstract FlagWatcher getWatcher();
    public Disguise setReplaceSounds(boolean replace) { replaceSounds = replace; return this; }
}
