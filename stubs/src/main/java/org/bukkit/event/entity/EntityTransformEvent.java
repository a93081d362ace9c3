// Stand-in for the Paper API's org.bukkit.event.entity.EntityTransformEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityTransformEvent extends CancellableEntityEvent {
    /**
     * Paper's TransformReason has more values than these.
     */
    public enum TransformReason { DROWNED, CURED, INFECTION, LIGHTNING }

    private final TransformReason reason;
    public EntityTransformEvent(Entity entity, TransformReason reason) { super(entity); this.reason = reason; }
    public TransformReason getTransformReason() { return reason; }
}
