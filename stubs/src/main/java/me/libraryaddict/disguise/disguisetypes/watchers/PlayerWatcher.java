// Stand-in for the LibsDisguises API's PlayerWatcher.
package me.libraryaddict.disguise.disguisetypes.watchers;

public class PlayerWatcher extends LivingWatcher {}
