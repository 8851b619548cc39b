package com.zendavel.common.qtshttpapi.photostation;

/**
 * Holds a date and a count as strings, both "" when empty.
 */
public class XMLDateItem {

    private String mDate = "";
    private String mCount = "";
    
    public XMLDateItem() {
    }
    
    /**
     * Copies both fields from src, which must not be null.
     */
    public XMLDateItem(XMLDateItem src) {
        mDate = src.mDate;
        mCount = src.mCount;
    }

    /**
     * Resets both fields to "", the same state a new item starts in.
     */
    public void clean() {
        mDate = "";
        mCount = "";
    }
    
    /**
     * Returns the currently set Create date.
     *
     * @return the date value
     */
    public String getDate() {
        return mDate;
    }

    /**
     *  Sets the current Create date.
     *
     *@param date the date value
     */
    public void setDate(String date) {
        this.mDate = date;
    }

    public String getCount() {
        return mCount;
    }
    
    public void setCount(String count) {
        mCount = count;
    }
}
