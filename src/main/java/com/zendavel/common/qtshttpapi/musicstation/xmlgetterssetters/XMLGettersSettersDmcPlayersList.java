/*
 * Turns a player-list reply in XML into a list of DmcPlayersList entries, together with the
 * reply's status and player count. parserStartElement starts a new entry at each player element.
 * The closing renderID and deviceName tags fill that entry, and the closing player tag appends it
 * to playersList.
 */
package com.zendavel.common.qtshttpapi.musicstation.xmlgetterssetters;

import com.zendavel.common.parser.BaseSaxXMLParser;
import com.zendavel.common.qtshttpapi.musicstation.DmcPlayersList;

import java.util.ArrayList;

public class XMLGettersSettersDmcPlayersList implements BaseSaxXMLParser{
	
	private String status = "";
	private String playerCount = "";
	private ArrayList<DmcPlayersList> playersList = new ArrayList<DmcPlayersList>();
	/**
	 * The entry being filled. It stays null until the first player element opens, so renderID and
	 * deviceName must appear inside a player element, since their setters are called on it with no
	 * null check.
	 */
	private DmcPlayersList playerInfo = null;

	@Override
	public void parserStartElement(String uri, String localName, String qName, String elementValue) {
		if(localName.equalsIgnoreCase("player")) {
			playerInfo = new DmcPlayersList();
		}
	}

	@Override
	public void parserEndElement(String uri, String localName, String qName, String elementValue) {
		if(localName.equalsIgnoreCase("status")) {
			status = elementValue;
		} else if(localName.equalsIgnoreCase("playerCount")) {
			// Kept as the reply's text and never compared with the size of playersList.
			playerCount = elementValue;
		} else if(localName.equalsIgnoreCase("player")) {
			// Appends the current entry. The next player start creates a new object, so the
			// entries in the list stay distinct.
			playersList.add(playerInfo);
		} else if(localName.equalsIgnoreCase("renderID")) {
			playerInfo.setRenderID(elementValue);
		} else if(localName.equalsIgnoreCase("deviceName")) {
			playerInfo.setDeviceName(elementValue);
		}
	}

	public String getStatus() {
		return status;
	}

	public String getPlayerCount() {
		return playerCount;
	}

	public ArrayList<DmcPlayersList> getPlayersList() {
		return playersList;
	}
}
