/*
 * Holds one row of the "Templates" table: a name, a project, title and message, a default flag, a
 * sort order, parent and relation ids and timestamps. The constructor registers each column with
 * the Entity base, and each accessor reads or writes one column by name. Unlike PostEntity and
 * TagEntity, it also has setId for writing the id column.
 */
package net.calretor.scrappost.entities;

import net.calretor.framework.app.data.entity.Entity;

public class TemplatesEntity extends Entity {

    public static final String TABLE_NAME = "Templates";
    public static final String COL_ID = "auto_no";
    public static final String COL_NAME = "name";
    public static final String COL_PROJECT = "project";
    public static final String COL_TITLE = "title";
    public static final String COL_MESSAGE = "message";
    /**
     * The stored column name is "default_template", which differs from the constant's name.
     */
    public static final String COL_DEFAULT = "default_template";
    public static final String COL_SORT_ORDER = "sort_order";
    public static final String COL_CREATED = "created";
    public static final String COL_MODIFIED = "modified";
    public static final String COL_PARENT_ID = "parentId";
    public static final String COL_RELATION_ID = "relationId";

    /**
     * COL_ID alone passes the extra true argument to add. The sort order is an integer column
     * here, whereas PostEntity and TagEntity register theirs as text.
     */
    public TemplatesEntity() {
        super(TABLE_NAME);
        super.add(COL_ID, TYPE_TEXT, true);
        super.add(COL_NAME, TYPE_TEXT);
        super.add(COL_PROJECT, TYPE_TEXT);
        super.add(COL_TITLE, TYPE_TEXT);
        super.add(COL_MESSAGE, TYPE_TEXT);
        super.add(COL_DEFAULT, TYPE_INTEGER);
        super.add(COL_SORT_ORDER, TYPE_INTEGER);
        super.add(COL_CREATED, TYPE_INTEGER);
        super.add(COL_MODIFIED, TYPE_INTEGER);
        super.add(COL_PARENT_ID, TYPE_INTEGER);
        super.add(COL_RELATION_ID, TYPE_INTEGER);
    }





    /**
     * Returns a new, empty entity with the same columns the constructor registers.
     */
    @Override
    public Entity getInstance() {
        return new TemplatesEntity();
    }

    public String getId() {

        return getValue(COL_ID);
    }
    /**
     * Lets a caller assign the id column directly.
     */
    public void setId(String value) {
        setValue(COL_ID, value);
    }


    public String getName() {

        return getValue(COL_NAME);
    }
    public void setName(String value) {
        setValue(COL_NAME, value);
    }


    public Long getParentID() {
        return getLongValue(COL_PARENT_ID);
    }
    public void setParentID(Long value) {
        setValue(COL_PARENT_ID, value);
    }

    public Long getRelationID() {
        return getLongValue(COL_RELATION_ID);
    }

    public void setRelationID(Long value) {
        setValue(COL_RELATION_ID, value);
    }

    public String getTitle() {

        return getValue(COL_TITLE);
    }

    public String getProject() {

        return getValue(COL_PROJECT);
    }


    public void setProject(String value) {
        setValue(COL_PROJECT, value);
    }

    public void setTitle(String value) {
        setValue(COL_TITLE, value);
    }

    public String getMessage() {

        return getValue(COL_MESSAGE);
    }

    public void setMessage(String value) {
        setValue(COL_MESSAGE, value);
    }
    /**
     * Read through getIntValue, matching the INTEGER registration of this column.
     */
    public Integer getSort_order() {

        return getIntValue(COL_SORT_ORDER);
    }
    /**
     * The Integer is unboxed, so a null value throws NullPointerException; setDefault behaves the
     * same.
     */
    public void setSort_order(Integer value) {

        setValue(COL_SORT_ORDER, value.intValue());
    }

    public Integer getDefault() {

        return getIntValue(COL_DEFAULT);
    }
    public void setDefault(Integer value) {
        setValue(COL_DEFAULT, value.intValue());
    }


    public Long getCreated() {

        return getLongValue(COL_CREATED);
    }

    public void setCreated(Long value) {
        setValue(COL_CREATED, value);
    }
    public Long getModified() {

        return getLongValue(COL_MODIFIED);
    }

    public void setModified(Long value) {
        setValue(COL_MODIFIED, value);
    }




}
