/*
 * Base for list rows: each entity keeps the id given at construction and supplies its name, row
 * layout and view setup.
 */
package se.tellatix.app;

import android.view.View;

public abstract class WorldEntity {
    private long entityId;
    
    public WorldEntity(long entityId) {
        this.entityId = entityId;
    }

    public long getEntityId() {
        return entityId;
    }

    public abstract String getName();
    
    public abstract int getViewResourceId();

    public abstract void configureView(View rowView, boolean editMode, int value);
}
