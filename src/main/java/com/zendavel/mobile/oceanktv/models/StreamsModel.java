/*
 * Holds the metadata of one media stream as read from JSON; Gson binds each field to the key in
 * its @SerializedName, so JSON keys and Java names can differ. Gson fills the private fields
 * directly, and the getters and setters only expose them. Keys missing from the JSON leave the int
 * and long fields at zero and the strings and the disposition object at null.
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

public class StreamsModel {

    /**
     * Plain int; a JSON value here that is not an integer, or is outside int range, makes Gson
     * fail the whole parse rather than just this field.
     */
    @SerializedName("index")
    private int index;

    @SerializedName("codec_name")
    private String codecName;

    @SerializedName("codec_long_name")
    private String codecLongName;

    @SerializedName("codec_type")
    private String codecType;

    /**
     * Times, rates and ratios arrive as strings and are stored unparsed, so a caller that needs a
     * number must parse the text itself and handle null when the key is absent.
     */
    @SerializedName("start_time")
    private String startTime;

    @SerializedName("time_base")
    private String timeBase;

    /**
     * Kept as int, unlike durationTs, so a start timestamp beyond int range cannot be read into
     * it.
     */
    @SerializedName("start_pts")
    private int startPts;

    @SerializedName("width")
    private int width;

    @SerializedName("coded_width")
    private int codedWidth;

    @SerializedName("height")
    private int height;

    @SerializedName("coded_height")
    private int codedHeight;

    /**
     * Declared long so large timestamp counts fit; a value of 3,000,000,000 is beyond int range
     * but is read here without error.
     */
    @SerializedName("duration_ts")
    private long durationTs;

    @SerializedName("duration")
    private String duration;

    @SerializedName("bit_rate")
    private String bitRate;

    @SerializedName("bits_per_raw_sample")
    private String bitsPerRawSample;

    @SerializedName("codec_tag_string")
    private String codecTagString;

    @SerializedName("codec_tag")
    private String codecTag;

    @SerializedName("sample_aspect_ratio")
    private String sampleAspectRatio;

    @SerializedName("display_aspect_ratio")
    private String displayAspectRatio;

    /**
     * The JSON key pix_fmt maps to the longer field name pixFormat; JSON built by hand for this
     * model must use the key, not the field name.
     */
    @SerializedName("pix_fmt")
    private String pixFormat;

    @SerializedName("level")
    private int level;

    @SerializedName("chroma_location")
    private String chromaLocation;

    /**
     * Bound to has_b_frames; the value is stored exactly as the JSON gives it, with no counting
     * done here.
     */
    @SerializedName("has_b_frames")
    private int bFramesCount;

    /**
     * Bound to r_frame_rate; its accessors are named getrFrameRate and setrFrameRate, with the
     * lowercase r kept after get and set.
     */
    @SerializedName("r_frame_rate")
    private String rFrameRate;

    /**
     * Bound to refs and renamed to reference in Java.
     */
    @SerializedName("refs")
    private int reference;

    /**
     * Stored as a string, not a boolean, so the JSON text is kept unchanged.
     */
    @SerializedName("is_avc")
    private String isAvc;

    @SerializedName("nal_length_size")
    private String nalLengthSize;

    @SerializedName("avg_frame_rate")
    private String avgFrameRate;

    @SerializedName("profile")
    private String profile;

    @SerializedName("codec_time_base")
    private String codecTimeBase;

    /**
     * Also a string, so an absent count reads as null rather than zero, unlike the int fields.
     */
    @SerializedName("nb_frames")
    private String nbFrames;

    /**
     * Nested object under the disposition key, read into a DispositionModel in the same Gson pass;
     * null when the key is absent.
     */
    @SerializedName("disposition")
    private DispositionModel dispositionModel;

    public String getAvgFrameRate() {
        return avgFrameRate;
    }

    public void setAvgFrameRate(String avgFrameRate) {
        this.avgFrameRate = avgFrameRate;
    }

    public String getBitRate() {
        return bitRate;
    }

    public void setBitRate(String bitRate) {
        this.bitRate = bitRate;
    }

    public String getBitsPerRawSample() {
        return bitsPerRawSample;
    }

    public void setBitsPerRawSample(String bitsPerRawSample) {
        this.bitsPerRawSample = bitsPerRawSample;
    }

    public String getChromaLocation() {
        return chromaLocation;
    }

    public void setChromaLocation(String chromaLocation) {
        this.chromaLocation = chromaLocation;
    }

    public String getCodecLongName() {
        return codecLongName;
    }

    public void setCodecLongName(String codecLongName) {
        this.codecLongName = codecLongName;
    }

    public String getCodecName() {
        return codecName;
    }

    public void setCodecName(String codecName) {
        this.codecName = codecName;
    }

    public String getCodecTag() {
        return codecTag;
    }

    public void setCodecTag(String codecTag) {
        this.codecTag = codecTag;
    }

    public String getCodecTagString() {
        return codecTagString;
    }

    public void setCodecTagString(String codecTagString) {
        this.codecTagString = codecTagString;
    }

    public String getCodecTimeBase() {
        return codecTimeBase;
    }

    public void setCodecTimeBase(String codecTimeBase) {
        this.codecTimeBase = codecTimeBase;
    }

    public String getCodecType() {
        return codecType;
    }

    public void setCodecType(String codecType) {
        this.codecType = codecType;
    }

    public int getCodedHeight() {
        return codedHeight;
    }

    public void setCodedHeight(int codedHeight) {
        this.codedHeight = codedHeight;
    }

    public int getCodedWidth() {
        return codedWidth;
    }

    public void setCodedWidth(int codedWidth) {
        this.codedWidth = codedWidth;
    }

    public String getDisplayAspectRatio() {
        return displayAspectRatio;
    }

    public void setDisplayAspectRatio(String displayAspectRatio) {
        this.displayAspectRatio = displayAspectRatio;
    }

    /**
     * Returns the nested object itself, so changes made through it show up in this model.
     */
    public DispositionModel getDispositionModel() {
        return dispositionModel;
    }

    public void setDispositionModel(DispositionModel dispositionModel) {
        this.dispositionModel = dispositionModel;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getDurationTs() {
        return durationTs;
    }

    public void setDurationTs(long durationTs) {
        this.durationTs = durationTs;
    }

    public int getbFramesCount() {
        return bFramesCount;
    }

    public void setbFramesCount(int bFramesCount) {
        this.bFramesCount = bFramesCount;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getIsAvc() {
        return isAvc;
    }

    public void setIsAvc(String isAvc) {
        this.isAvc = isAvc;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getNalLengthSize() {
        return nalLengthSize;
    }

    public void setNalLengthSize(String nalLengthSize) {
        this.nalLengthSize = nalLengthSize;
    }

    public String getNbFrames() {
        return nbFrames;
    }

    public void setNbFrames(String nbFrames) {
        this.nbFrames = nbFrames;
    }

    public String getPixFormat() {
        return pixFormat;
    }

    public void setPixFormat(String pixFormat) {
        this.pixFormat = pixFormat;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public int getReference() {
        return reference;
    }

    public void setReference(int reference) {
        this.reference = reference;
    }

    public String getSampleAspectRatio() {
        return sampleAspectRatio;
    }

    public void setSampleAspectRatio(String sampleAspectRatio) {
        this.sampleAspectRatio = sampleAspectRatio;
    }

    public int getStartPts() {
        return startPts;
    }

    public void setStartPts(int startPts) {
        this.startPts = startPts;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTimeBase() {
        return timeBase;
    }

    public void setTimeBase(String timeBase) {
        this.timeBase = timeBase;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Accessors do no validation or conversion, and serializing with Gson writes this value back
     * under the r_frame_rate key.
     */
    public String getrFrameRate() {
        return rFrameRate;
    }

    public void setrFrameRate(String rFrameRate) {
        this.rFrameRate = rFrameRate;
    }

}
