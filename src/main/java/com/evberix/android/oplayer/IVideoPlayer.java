package com.evberix.android.oplayer;

/**
 * Interface for the LibCorePlayer video player module.
 */
public interface IVideoPlayer {

   /**
    * Sets the visible part of the texture
    *
    * @param hPosition horizontal position
    * @param vPosition vertical position
    * @param hVisible  horizontal visible
    * @param vVisible  vertical visible
    */
   void setSurfaceSize(int hPosition, int vPosition, int hVisible, int vVisible);
}
