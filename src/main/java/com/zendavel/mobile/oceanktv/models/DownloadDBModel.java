/*
 * A plain mutable record of one downloaded song: id, name, artist, total time, two audio paths, a
 * video path, a guide track and a solo-track flag. It is reached only through getters and setters
 * that do no validation. Until set, fields hold 0, null or false.
 */
package com.zendavel.mobile.oceanktv.models;

public class DownloadDBModel {

  private int songId;
  private int totalTime;
  private String songName;
  private String artisName;
  private String audioPath;
  /**
   * A second audio path stored apart from audioPath. The class reads neither path, it only stores
   * whatever the caller sets.
   */
  private String audioPath1;
  private String videoPath;
  private String guideTrack;
  /**
   * Exposed through isSoloTrack and setSoloTrack, the bean naming for a boolean.
   */
  private boolean isSoloTrack;

  public boolean isSoloTrack() {
    return isSoloTrack;
  }

  public void setSoloTrack(boolean soloTrack) {
    isSoloTrack = soloTrack;
  }

  public String getGuideTrack() {
    return guideTrack;
  }

  public void setGuideTrack(String guideTrack) {
    this.guideTrack = guideTrack;
  }

  public String getAudioPath1() {
    return audioPath1;
  }

  public void setAudioPath1(String audioPath1) {
    this.audioPath1 = audioPath1;
  }

  public String getAudioPath() {
    return audioPath;
  }

  public void setAudioPath(String audioPath) {
    this.audioPath = audioPath;
  }

  public int getSongId() {
    return songId;
  }

  public void setSongId(int songId) {
    this.songId = songId;
  }

  public String getSongName() {
    return songName;
  }

  public void setSongName(String songName) {
    this.songName = songName;
  }

  public int getTotalTime() {
    return totalTime;
  }

  public void setTotalTime(int totalTime) {
    this.totalTime = totalTime;
  }

  public String getVideoPath() {
    return videoPath;
  }

  public void setVideoPath(String videoPath) {
    this.videoPath = videoPath;
  }

  public String getArtisName() {
    return artisName;
  }

  public void setArtisName(String artisName) {
    this.artisName = artisName;
  }
}
