/*
 * Declares the forms table with only an auto-numbered integer key, id; getInstance gives
 * DataAccesser blank copies to fill.
 */
package net.calretor.scrappost.entities;

import net.calretor.framework.app.data.entity.Entity;

/**
 * One row of the forms table.
 */
public class FormsEntity extends Entity {

    public static final String TABLE_NAME = "forms";
    public static final String COL_ID = "id";

    public FormsEntity() {
        super(TABLE_NAME);
        super.add(COL_ID, TYPE_INTEGER, true);
    }

    @Override
    public Entity getInstance() {
        return new FormsEntity();
    }
}
