/*
 * Simple XML mapping of one FileItem element, with one string field and one getter and setter for
 * each child element. Instances are filled when a Datalist is parsed. Because the class is
 * Serializable, an item can be put in an Intent extra or a Bundle.
 */
package com.zendavel.mobile.oceanktv.models;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The element name must be exactly "FileItem" for the inline list in DataList to pick these up.
 */
@Root(name = "FileItem")
public class FileItemModel implements Serializable {
    /**
     * Each field is optional, so a FileItem lacking that child still parses and the field is left
     * null; getters can return null for any property.
     */
    @Element(required = false)
    private String AddToDbTime;
    @Element(required = false)
    private String cFilename;
    @Element(required = false)
    private String ColorLevel;
    @Element(required = false)
    private String comment;
    @Element(required = false)
    private String cPictureTitle;
    @Element(required = false)
    private String DateCreated;
    @Element(required = false)
    private String DateModified;
    @Element(required = false)
    private String dateTime;
    @Element(required = false)
    private String Duration;
    @Element(required = false)
    private String id;
    /**
     * Sizes, dimensions, duration and rating are kept as the raw element text, so callers parse
     * them and must handle null.
     */
    @Element(required = false)
    private String iFileSize;
    @Element(required = false)
    private String iHeight;
    @Element(required = false)
    private String ImportYearMonthDay;
    @Element(required = false)
    private String iWidth;
    @Element(required = false)
    private String keywords;
    @Element(required = false)
    private String mask;
    @Element(required = false)
    private String MediaType;
    @Element(required = false)
    private String mime;
    /**
     * "new" is a Java keyword and can't be a field name, so the element is mapped to newtag
     * through the name attribute.
     */
    @Element(name = "new", required = false)
    private String newtag;
    @Element(required = false)
    private String Orientation;
    @Element(required = false)
    private String prefix;
    @Element(required = false)
    private String rating;
    @Element(required = false)
    private String status;
    @Element(required = false)
    private String TranscodeStatus;
    @Element(required = false)
    private String uid;
    @Element(required = false)
    private String V240P;
    @Element(required = false)
    private String V360P;
    @Element(required = false)
    private String V720P;
    @Element(required = false)
    private String YearMonth;
    @Element(required = false)
    private String YearMonthDay;

    public String getAddToDbTime() {
        return AddToDbTime;
    }

    /**
     * The parameter differs from the field only in case, so the assignment needs no "this" to
     * reach the field.
     */
    public void setAddToDbTime(String addToDbTime) {
        AddToDbTime = addToDbTime;
    }

    /**
     * Getter names keep the field's lowercase first letter, giving getcFilename rather than
     * getCFilename.
     */
    public String getcFilename() {
        return cFilename;
    }

    public void setcFilename(String cFilename) {
        this.cFilename = cFilename;
    }

    public String getColorLevel() {
        return ColorLevel;
    }

    public void setColorLevel(String colorLevel) {
        ColorLevel = colorLevel;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getcPictureTitle() {
        return cPictureTitle;
    }

    public void setcPictureTitle(String cPictureTitle) {
        this.cPictureTitle = cPictureTitle;
    }

    public String getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(String dateCreated) {
        DateCreated = dateCreated;
    }

    public String getDateModified() {
        return DateModified;
    }

    public void setDateModified(String dateModified) {
        DateModified = dateModified;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getiFileSize() {
        return iFileSize;
    }

    public void setiFileSize(String iFileSize) {
        this.iFileSize = iFileSize;
    }

    public String getiHeight() {
        return iHeight;
    }

    public void setiHeight(String iHeight) {
        this.iHeight = iHeight;
    }

    public String getImportYearMonthDay() {
        return ImportYearMonthDay;
    }

    public void setImportYearMonthDay(String importYearMonthDay) {
        ImportYearMonthDay = importYearMonthDay;
    }

    public String getiWidth() {
        return iWidth;
    }

    public void setiWidth(String iWidth) {
        this.iWidth = iWidth;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getMediaType() {
        return MediaType;
    }

    public void setMediaType(String mediaType) {
        MediaType = mediaType;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    /**
     * Returns the text of the "new" element.
     */
    public String getNewtag() {
        return newtag;
    }

    public void setNewtag(String newtag) {
        this.newtag = newtag;
    }

    public String getOrientation() {
        return Orientation;
    }

    public void setOrientation(String orientation) {
        Orientation = orientation;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTranscodeStatus() {
        return TranscodeStatus;
    }

    public void setTranscodeStatus(String transcodeStatus) {
        TranscodeStatus = transcodeStatus;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getV240P() {
        return V240P;
    }

    public void setV240P(String v240P) {
        V240P = v240P;
    }

    public String getV360P() {
        return V360P;
    }

    public void setV360P(String v360P) {
        V360P = v360P;
    }

    public String getV720P() {
        return V720P;
    }

    public void setV720P(String v720P) {
        V720P = v720P;
    }

    public String getYearMonth() {
        return YearMonth;
    }

    public void setYearMonth(String yearMonth) {
        YearMonth = yearMonth;
    }

    public String getYearMonthDay() {
        return YearMonthDay;
    }

    public void setYearMonthDay(String yearMonthDay) {
        YearMonthDay = yearMonthDay;
    }
}
