package com.evberix.android.oplayer;

/**
 * Plain data holder; Type takes one of the TYPE_ constants below, with TYPE_UNKNOWN at -1 so zero
 * means audio.
 */
public class TrackInfo {
	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_AUDIO = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_TEXT = 2;
	public static final int TYPE_META = 3;
	public int Type;                 /* Track type */
	public int Height;               /* Video Height */
	public int Width;                /* Video Width */
	public int Samplerate;           /* Audio Samplerate */
	public float Framerate;          /* Video Framerate */
	public int Channels;             /* Audio channels */
	public String Language;          /* Track Language */
	public String Codec;             /* Codec used */
	public int Id;                   /* Track Id */
	/**
	 * Length, like the metadata strings below, may be unset: nothing here fills any field.
	 */
	public long Length;              /* item Length */
	/* File Metadata */
	public String Title;             /* Track Title */
	public String Artist;
	public String Genre;
	public String Album;
	public String ArtworkURL;
}
