/*
 * Sends GET requests through Command, or through Command_SSL when isSSL is true, and returns the
 * String array from execute. The four Command_Execution overloads differ in parameter order and in
 * whether they are static. They also differ in the logger they use, in whether the logged URL is
 * cut at "&id=", and in whether a Server is passed to Command_SSL. The class also has helpers that
 * count XML tags, read a node's text and read a JSON string field.
 */
package com.zendavel.common.qtshttpapi.photostation;

import android.content.Context;
import android.util.Log;

import com.zendavel.common.debug.DebugLog;
import com.zendavel.common.qtshttpapi.CommandResultController;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.util.Command;
import com.zendavel.common.qtshttpapi.util.Command_SSL;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HelperFunction{
	
	/**
	 * target_url is reassigned only for the log line, so execute still sends the full request the
	 * Command object built. For example, "a?x=1&id=9" is logged as "a?x=1" but is still requested
	 * with its id.
	 */
	public String [] Command_Execution(String target_url, CommandResultController cmdResultController, boolean isSSL, Context contex, int connTimeout){
		String [] result = new String[]{};

		if(isSSL){
			Command_SSL auth_SSL = new Command_SSL(contex,target_url,connTimeout);
			
			target_url = auth_SSL.getCommand();
			if(target_url.contains("&id=")) {
				int comma_pos = target_url.indexOf("&id=");			
				target_url =target_url.substring(0,comma_pos);
			}
			
			DebugLog.log("command-ssl result:"+target_url);
			result = auth_SSL.execute("GET", cmdResultController);
		}else{
			Command auth = new Command(contex,target_url,connTimeout);

			target_url = auth.getCommand();
			if(target_url.contains("&id=")) {
				int comma_pos = target_url.indexOf("&id=");			
				target_url =target_url.substring(0,comma_pos);
			}
			
			DebugLog.log("command result:"+target_url);
			result = auth.execute("GET", cmdResultController);
		}

		return result;
	}	
		
	/**
	 * Static variant of the instance overload with connTimeout as the second argument. It likewise
	 * drops everything from the first "&id=" onward, but only in the log.
	 */
	public static String [] Command_Execution(String target_url,int connTimeout, CommandResultController cmdResultController, boolean isSSL, Context contex){
		String [] result = new String[]{};

		if(isSSL){
			Command_SSL auth_SSL = new Command_SSL(contex,target_url,connTimeout);
			
			target_url = auth_SSL.getCommand();
			if(target_url.contains("&id=")) {
				int comma_pos = target_url.indexOf("&id=");			
				target_url =target_url.substring(0,comma_pos);
			}
			
			DebugLog.log("command-ssl result:"+target_url);
			result = auth_SSL.execute("GET", cmdResultController);
		}else{
			Command auth = new Command(contex,target_url,connTimeout);

			target_url = auth.getCommand();
			if(target_url.contains("&id=")) {
				int comma_pos = target_url.indexOf("&id=");			
				target_url =target_url.substring(0,comma_pos);
			}
			
			DebugLog.log("command result:"+target_url);
			result = auth.execute("GET", cmdResultController);
		}

		return result;
	}
	
	/**
	 * Static overload that logs the full command URL through android Log instead of DebugLog, with
	 * no "&id=" trimming.
	 */
	public static String [] Command_Execution(String target_url, boolean isSSL, Context contex, int connTimeout, CommandResultController cmdResultController){
		String [] result = new String[]{};

		if(isSSL){
			Command_SSL auth_SSL = new Command_SSL(contex,target_url,connTimeout);
			
			target_url = auth_SSL.getCommand();
			
			Log.i("command-ssl","result:"+target_url);
			result = auth_SSL.execute("GET", cmdResultController);
		}else{
			Command auth = new Command(contex,target_url,connTimeout);

			target_url = auth.getCommand();
			
			Log.i("command","result:"+target_url);
			result = auth.execute("GET", cmdResultController);
		}

		return result;
	}
	
	/**
	 * Counts elements with the given tag name anywhere in doc, and returns 0 if
	 * getElementsByTagName yields null.
	 */
	private int xmlNodeCount(Document doc, String nodeName) {
		NodeList nList =  null;
		int nodeCount=0;
		nList = doc.getElementsByTagName(nodeName); 		
		if (nList!= null) {
			nodeCount = nList.getLength();
		}
		return nodeCount;
	}
	
	/**
	 * Only the nodes in nodeList are checked, not their descendants. Each matching node with a
	 * non-empty first-child value overwrites the result with that trimmed value, so the last match
	 * wins, and "" is returned when nothing matches. For example, <a>x</a><a> y </a> gives "y".
	 */
	public static String getNodeValuebyName(NodeList nodeList, String name)
	{
    	String nodeValue = "";  
		for (int nodeLoop=0;nodeLoop<nodeList.getLength();nodeLoop++)
		{
			Node node = nodeList.item(nodeLoop);				                        							  						
			if (node.getNodeName().equals(name))	
			{										  
				// A matching node with no children would make getFirstChild return null, so it is
				// skipped.
				if (!node.hasChildNodes()) continue;
  				if(node.getFirstChild().getNodeValue() != null && node.getFirstChild().getNodeValue().length() != 0)
    				nodeValue = node.getFirstChild().getNodeValue().trim();
			}
		}
		return nodeValue;	    		
    }
	
	/**
	 * Returns the string stored under objName, or "" when the key is absent or getString throws
	 * JSONException.
	 */
	private String jsonParser(JSONObject jsonobj, String objName) {
		String value = "";
		try {
			
			if(jsonobj.has(objName))
				value = jsonobj.getString(objName);
			else
				value = "";
		} catch (JSONException e) {
		}
		return value;
	}
	
	/**
	 * Same as the static five-argument overload, except that mServer is passed to Command_SSL. The
	 * plain Command path does not use mServer.
	 */
	public static String [] Command_Execution(String target_url, boolean isSSL, Context contex, int connTimeout, CommandResultController cmdResultController, Server mServer){
		String [] result = new String[]{};

		if(isSSL){
			Command_SSL auth_SSL = new Command_SSL(contex,target_url,connTimeout,mServer);
			
			target_url = auth_SSL.getCommand();
			
			Log.i("command-ssl","result:"+target_url);
			result = auth_SSL.execute("GET", cmdResultController);
		}else{
			Command auth = new Command(contex,target_url,connTimeout);

			target_url = auth.getCommand();
			
			Log.i("command","result:"+target_url);
			result = auth.execute("GET", cmdResultController);
		}

		return result;
	}	
}
