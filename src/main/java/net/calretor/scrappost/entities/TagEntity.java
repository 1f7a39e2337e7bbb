/*
 * Holds one row of the "Tags" table, with a name, a value, a sort order, a target type and
 * timestamps, and formats the name as a hashtag. getTag turns a row into "#name" and
 * getTagWithSplit adds a leading space so the tag can be appended to text.
 */
package net.calretor.scrappost.entities;

import net.calretor.framework.app.data.entity.Entity;

public class TagEntity extends Entity {


    public static final String TABLE_NAME = "Tags";
    public static final String COL_ID = "auto_no";
    public static final String COL_NAME = "name";
    public static final String COL_VALUE = "value";
    public static final String COL_ORDER = "sort_order";
    public static final String COL_SNS_TYPE = "sns_type";
    public static final String COL_CREATED = "created";
    public static final String COL_MODIFIED = "modified";

    public TagEntity() {
        super(TABLE_NAME);
        super.add(COL_ID, TYPE_TEXT, true);
        super.add(COL_NAME, TYPE_TEXT);
        super.add(COL_VALUE, TYPE_TEXT);
        super.add(COL_ORDER, TYPE_TEXT);
        super.add(COL_SNS_TYPE, TYPE_INTEGER);
        super.add(COL_CREATED, TYPE_INTEGER);
        super.add(COL_MODIFIED, TYPE_INTEGER);
    }



    @Override
    public Entity getInstance() {
        return new TagEntity();
    }

    public String getName() {

        return getValue(COL_NAME);
    }

    public void setName(String value) {
        setValue(COL_NAME, value);
    }

    /**
     * This no-argument overload returns the value column; the base's getValue(String) still reads
     * any column by name.
     */
    public String getValue() {

        return getValue(COL_VALUE);
    }

    public void setValue(String value) {
        setValue(COL_VALUE, value);
    }

    public String getOrder() {

        return getValue(COL_ORDER);
    }

    public void setOrder(String value) {
        setValue(COL_ORDER, value);
    }
    public Long getCreated() {

        return getLongValue(COL_CREATED);
    }

    public void setCreated(Long value) {
        setValue(COL_CREATED, value);
    }

    public Integer getSnsType() {

        return getIntValue(COL_SNS_TYPE);
    }
    /**
     * The Integer is unboxed, so a null value throws NullPointerException; setModified works the
     * same way.
     */
    public void setSnsType(Integer value) {
        setValue(COL_SNS_TYPE, value.intValue());
    }
    public Integer getModified() {

        return getIntValue(COL_MODIFIED);
    }
    public void setModified(Integer value) {
        setValue(COL_MODIFIED, value.intValue());
    }
    /**
     * The value column only gates the result and is not part of it: name "work" with any non-empty
     * value gives "#work", and an empty name or value gives "".
     */
    public String getTag() {
        if (getName().equals("") || getValue().equals("")) {
            return "";
        }
        return "#" + getName();
    }
    /**
     * Example: "#work" becomes " #work"; "" stays "", so nothing is appended.
     */
    public String getTagWithSplit() {
        String tag = getTag();
        if (tag.equals("")) {
            return "";
        }
        return " " + tag;
    }
    public String getId() {
        return getValue(COL_ID);
    }


}
