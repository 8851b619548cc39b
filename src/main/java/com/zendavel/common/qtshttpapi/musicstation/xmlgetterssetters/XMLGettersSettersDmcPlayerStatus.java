/*
 * Builds a single DmcPlayerStatus from a player-status reply in XML. Each closing element's local
 * name is matched without regard to case, and its text goes to the matching setter on the one
 * DmcPlayerStatus created with this object. parserStartElement does nothing. The status element is
 * also kept in a field of its own, which getStatus returns.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.qtshttpapi.musicstation.DmcPlayerStatus;

public class XMLGettersSettersDmcPlayerStatus implements BaseSaxXMLParser {
	
	private String status = "";
	/**
	 * Created once per parser object and handed out by getDmcPlayerStatus. If this object parses a
	 * second reply, the same instance is overwritten.
	 */
	private DmcPlayerStatus dmcPlayerStatus = new DmcPlayerStatus();

	@Override
	public void parserStartElement(String uri, String localName, String qName, String elementValue) {
	}

	@Override
	public void parserEndElement(String uri, String localName, String qName, String elementValue) {
		// localName must not be null, because equalsIgnoreCase is called on it directly.
		// elementValue is not checked, so a null text reaches the setter as null. Repeated
		// elements overwrite earlier values, and unknown names are ignored.
		if(localName.equalsIgnoreCase("status")) {
			// Stored in two places so that getStatus can report it without going through the
			// DmcPlayerStatus object.
			status = elementValue;
			dmcPlayerStatus.setStatus(elementValue);
		} else if(localName.equalsIgnoreCase("deviceName")) {
			this.dmcPlayerStatus.setDeviceName(elementValue);
		} else if(localName.equalsIgnoreCase("playerType")) {
			this.dmcPlayerStatus.setPlayerType(elementValue);
		} else if(localName.equalsIgnoreCase("playerState")) {
			this.dmcPlayerStatus.setPlayerState(elementValue);
		} else if(localName.equalsIgnoreCase("playMode")) {
			this.dmcPlayerStatus.setPlayMode(elementValue);
		} else if(localName.equalsIgnoreCase("playlistTitle")) {
			this.dmcPlayerStatus.setPlaylistTitle(elementValue);
		} else if(localName.equalsIgnoreCase("appType")) {
			this.dmcPlayerStatus.setAppType(elementValue);
		} else if(localName.equalsIgnoreCase("trackType")) {
			this.dmcPlayerStatus.setTrackType(elementValue);
		} else if(localName.equalsIgnoreCase("trackContentType")) {
			this.dmcPlayerStatus.setTrackContentType(elementValue);
		} else if(localName.equalsIgnoreCase("trackContent")) {
			this.dmcPlayerStatus.setTrackContent(elementValue);
		} else if(localName.equalsIgnoreCase("currTrack")) {
			this.dmcPlayerStatus.setCurrTrack(elementValue);
		} else if(localName.equalsIgnoreCase("totalTracks")) {
			this.dmcPlayerStatus.setTotalTracks(elementValue);
		} else if(localName.equalsIgnoreCase("currTime")) {
			this.dmcPlayerStatus.setCurrTime(elementValue);
		} else if(localName.equalsIgnoreCase("totalTime")) {
			this.dmcPlayerStatus.setTotalTime(elementValue);
		} else if(localName.equalsIgnoreCase("volume")) {
			this.dmcPlayerStatus.setVolume(elementValue);
		} else if(localName.equalsIgnoreCase("repeatmode")) {
			this.dmcPlayerStatus.setRepeatMode(elementValue);
		} else if(localName.equalsIgnoreCase("msg")) {
			this.dmcPlayerStatus.setMsg(elementValue);
		}
	}

	public String getStatus() {
		return status;
	}

	public DmcPlayerStatus getDmcPlayerStatus() {
		return dmcPlayerStatus;
	}
}
