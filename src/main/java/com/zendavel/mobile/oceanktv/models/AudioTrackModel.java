/*
 * Holds an audio track's index and its stream data string; the getter is getStreamData and the
 * setter setStream_data, both for one field.
 */
package com.zendavel.mobile.oceanktv.models;

public class AudioTrackModel {
    int index;
    String stream_data;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getStreamData() {
        return stream_data;
    }

    public void setStream_data(String stream_data) {
        this.stream_data = stream_data;
    }
}
