// Stand-in for the LibsDisguises API's PlayerDisguise: looks like the player of that name.
package me.libraryaddict.disguise.disguisetypes;

import me.libraryaddict.disguise.disguisetypes.watchers.PlayerWatcher;

public class PlayerDisguise extends Disguise {
    private final String name;
    private final PlayerWatcher watcher = new PlayerWatcher();
    private boolean nameVisible = true, displayedInTab;

    public PlayerDisguise(String name) { this.name = name; }
    public String getName() { return name; }
    @Override public PlayerWatcher getWatcher() { return watcher; }
    public PlayerDisguise setNameVisible(boolean visible) { nameVisible = visible; return this; }
    public boolean isNameVisible() { return nameVisible; }
    public PlayerDisguise setDisplayedInTab(boolean shown) { displayedInTab = shown; return this; }
}
