// Stand-in helper: an EntityEvent that can be cancelled (the API repeats this in each event).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

abstract class CancellableEntityEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;
    CancellableEntityEvent(Entity entity) { super(entity); }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
