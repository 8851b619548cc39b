/*
 * Static helpers that read and write text files, check for and create directories, copy files and
 * turn a DOM Document into an XML string. Three storage places are used: paths under the external
 * storage root, the app cache directory, and the app's private files through Context. The
 * cache-directory read and write both replace "/" with "-", so a name such as "a/b" maps to the
 * same flat file "a-b" in both directions. The Server variant of write puts the file in a
 * subfolder named by the SHA-256 hex of the server ID, created through checkDirectory. The class
 * holds no state.
 */
package com.zendavel.common.qtshttpapi.loginmanager;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import com.zendavel.common.util.HashUtil;
import com.zendavel.common.debug.DebugLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class FileController{
	public FileController(){	
	}
	
	/**
	 * True only when the state equals MEDIA_MOUNTED, so a read-only mount returns false.
	 */
	public static boolean checkExternalStorageMount(){
    	String state = Environment.getExternalStorageState();
    	if (state.equals(Environment.MEDIA_MOUNTED)) {
    		return true;
    	} else {
    		return false;
    	}
    }
	
	/**
	 * Writes an XML declaration with UTF-8 and standalone true, then serializes the tree below the
	 * root element through dealNode. Nodes outside the root element are not visited. Any exception
	 * from the serializer setup or the end of the document is wrapped in a RuntimeException.
	 */
	public static String xmltoStr(Document doc) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			Element root = doc.getDocumentElement();
			dealNode(root,serializer);
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
    /**
     * Recursive walk: text, comment and CDATA nodes are written as they are, and any other node is
     * written as a tag. Its attributes come first, because XmlSerializer accepts attributes only
     * directly after startTag, then its children in order, then the end tag.
     */
    private static void dealNode(Node root,XmlSerializer serializer) {
    	try {
			if(root.getNodeType() == Node.TEXT_NODE){
				serializer.text(root.getNodeValue());
			}
			else if(root.getNodeType() == Node.COMMENT_NODE){
				serializer.comment(root.getNodeValue());
			}
			else if(root.getNodeType() == Node.CDATA_SECTION_NODE){
				serializer.cdsect(root.getNodeValue());
			}
			else{
				serializer.startTag("", root.getNodeName());
				String b = root.getNodeValue();
				if(b != null){
					serializer.text(b);
				}
				NamedNodeMap namemap = root.getAttributes();
				// DOM returns a non-null attribute map for element nodes, so children and the
				// closing tag of an element are written inside this branch even when it has no
				// attributes.
				if(namemap != null){
					for(int i=0; i < namemap.getLength(); i++){
						Node namenode = namemap.item(i);
						String name = namenode.getNodeName();
						String attribute = namenode.getNodeValue();
						serializer.attribute("", name, attribute);
					}
					NodeList aNodes = root.getChildNodes();
					for(int i =0;i<aNodes.getLength(); i++){
						Node a = aNodes.item(i);
						dealNode(a,serializer);
					}
					
					serializer.endTag("", root.getNodeName());
				}
				
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
	/**
	 * The name is resolved against the external storage root, for example "Qphoto/tmp" becomes
	 * "<root>/Qphoto/tmp". It is true for directories as well as files.
	 */
	public static boolean isFileExist(String file){
		File sdCardFile = android.os.Environment.getExternalStorageDirectory();

		File saveFile = new File(sdCardFile, file);

		if (saveFile.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The path is used as given, with no storage root prepended.
	 */
	public static boolean isPathFileExist(String file){
		File saveFile = new File(file);

		if (saveFile.exists()) {
			return true;
		} else {
			return false;
		}
	}
	

	
    /**
     * The result is false only when an exception is thrown; the boolean returned by File.mkdir is
     * not checked. Only one directory level is created.
     */
    public static boolean mkdir(String name){
    	boolean result = true;
    	File sdCardFile = android.os.Environment.getExternalStorageDirectory();
    	File saveFile = new File(sdCardFile, name);
    	try{
    		if(!saveFile.exists())
    		{
    			saveFile.mkdir();
    		}    		
    	}catch (Exception e) {
    		e.printStackTrace();
    		result = false;
		}
    	return result;
    }    
    
    /**
     * The same directory that createTempDirectory makes, returned without a trailing slash.
     */
    public static String getTempDirectory(){
    	return android.os.Environment.getExternalStorageDirectory().getPath()+"/Qphoto/tmp";  	
    }
    
    /**
     * Returns the result of mkdir, which creates only the last level, so "<root>/Qphoto" has to
     * exist already for this to succeed.
     */
    public static boolean createTempDirectory(){
    	String name = "Qphoto/tmp/";
    	boolean result = true;
    	File sdCardFile = android.os.Environment.getExternalStorageDirectory();
    	File file = new File(sdCardFile, name);
    	if(file.exists()){
    		result = true;
    	}else{
    		result = new File(sdCardFile, name).mkdir();
    	}
    	return result;
    }
	
    /**
     * Returns false on not-found and IO errors, which are logged; the streams are not closed
     * when a read or write throws.
     */
    public static boolean copyFile(String relativePath, File srcFile){
    	// The target is relative to the external storage root. FileOutputStream replaces any
    	// existing file there.
    	File sdCardFile = android.os.Environment.getExternalStorageDirectory();
    	try{
    	      File targetFile = new File(sdCardFile, relativePath);

    	      InputStream in = new FileInputStream(srcFile);
    	      OutputStream out = new FileOutputStream(targetFile);

    	      byte[] buf = new byte[8192];
    	      int len;
    	      // The loop ends when read returns -1 at end of stream. A return of 0 can only occur
    	      // with an empty buffer.
    	      while ((len = in.read(buf)) > 0) {
    	        out.write(buf, 0, len);
    	      }
    	      in.close();
    	      out.close();
    	}  catch (FileNotFoundException ex){
    		DebugLog.log("File Not Found Exception: " +  ex.toString());
    		return false;
    	}
    	catch (IOException e){
    		DebugLog.log("IO Exception: " + e.toString());
    		return false;
    	}
    	return true;
    }
    

	
	/**
	 * Reads a text file from the app cache directory line by line and appends the platform line
	 * separator after every line. A file holding "a\nb" therefore comes back as "a\nb\n". The
	 * method returns "" when the file is missing, is a directory, or fails to read.
	 */
	public static String read(String filename, Context ct) {
		String result = "";
		// Slashes become dashes, as in write, so "a/b" is looked up as "a-b".
		filename = filename.replace("/", "-");
		File sdCardFile = ct.getCacheDir();
		File saveFile = new File(sdCardFile.getAbsolutePath()+"/" + filename);
		if (!saveFile.isDirectory() && saveFile.exists()){
			StringBuffer contents = new StringBuffer();// 定义结果接受类
			BufferedReader reader = null;// 定义读取流，先定义空，后面再实例化
			try {
				reader = new BufferedReader(new FileReader(
						sdCardFile.getAbsolutePath()+"/" + filename));// 实例化，括号地方是要读取的文件。
				String text = null;// 定义读取行
				// 循环读取文件
				while ((text = reader.readLine()) != null) {
					contents.append(text).append(
							System.getProperty("line.separator"));// 追加读取文件字符
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return result;
			} catch (IOException e) {
				e.printStackTrace();
				return result;
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			result = contents.toString();// 设置返回值
		}
		return result;
	}
	
	/**
	 * Writes only when the cache directory reports canWrite. IO errors are printed, and result is
	 * never changed, so the return value is true whether or not anything was written.
	 */
	public static boolean write(String filename, String message, Context ct) {
		boolean result = true;
		File sdCardFile = ct.getCacheDir();
		filename = filename.replace("/", "-");
        if (sdCardFile.canWrite()){
            try {
            	File xmlFile = new File(sdCardFile, filename);
            	DebugLog.log("file path: " + xmlFile.getAbsolutePath());
            	FileWriter fileWriter = new FileWriter(xmlFile);
            	BufferedWriter bw = new BufferedWriter(fileWriter);
            	bw.write(message);
            	bw.flush();
            	bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }	
        }		
		return result;
	}
	
	/**
	 * Looks in the app's private files directory, not external storage or the cache. The file
	 * counts as existing when openFileInput succeeds.
	 */
	public static boolean isFileExist(Context context, String filename){
		boolean result = true;
		try {
			context.openFileInput(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Each byte is cast to a char in the range 0–255. Re-encoding the string as ISO-8859-1
	 * restores the original bytes, which are then decoded as UTF-8. For example, the stored bytes
	 * C3 A9 become the chars U+00C3 U+00A9, then the bytes C3 A9 again, and finally "é". On any
	 * error the result is "".
	 */
	public static String read(Context context, String filename){
		String result = "";
		try {
    		FileInputStream in = context.openFileInput(filename);
    		StringBuffer sb = new StringBuffer ();
    		int ch;
    		while((ch = in.read()) != -1){
    			sb.append((char)ch);
    		}
    		in.close ();
    		String temp = sb.toString(); 
    		result = new String(temp.getBytes("ISO-8859-1"),"UTF-8");
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
    		e.printStackTrace();
    	}
		return result;
	}
	
	/**
	 * MODE_PRIVATE replaces any existing content. getBytes uses the default charset, which is
	 * UTF-8 on Android and matches the decoding in read(Context, String). The result is true only
	 * after close succeeds.
	 */
	public static boolean write(Context context,String filename, String xmlstr){
		boolean result = false;
		try {
    		FileOutputStream fOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
    		fOut.write(xmlstr.getBytes());
    		fOut.flush();
    		fOut.close();
    		
    		result = true;
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
    		e.printStackTrace();
    	}
		return result;
	}
	
	/**
	 * Like write(String, String, Context), but the file goes into a subfolder of the cache
	 * directory named by the SHA-256 hex of the server ID. As there, the return value is always
	 * true.
	 */
	public static boolean write(Server server,String filename, String message, Context ct) {
		boolean result = true;
		File sdCardFile = ct.getCacheDir();
		filename = filename.replace("/", "-");
		String nasFolderName = "";
		
		// A null server or an empty ID keeps the file in the cache root. A null ID would throw
		// here.
		if(server != null && !server.getID().isEmpty()){
			String newFolderName = HashUtil.computeSha256HexString(server.getID());
			nasFolderName = newFolderName+"/";
			// If the subfolder can neither be found nor created, the prefix is cleared and the
			// file is written to the cache root instead.
			if(!checkDirectory(sdCardFile,newFolderName+"/")){
				nasFolderName = "";
			}
		}
		
		
        if (sdCardFile.canWrite()){
            try {
            	File xmlFile = new File(sdCardFile, nasFolderName+filename);
            	DebugLog.log(" write file path: " + xmlFile.getAbsolutePath());
            	FileWriter fileWriter = new FileWriter(xmlFile);
            	BufferedWriter bw = new BufferedWriter(fileWriter);
            	bw.write(message);
            	bw.flush();
            	bw.close();
            } catch (IOException e) {
                DebugLog.log(e);
            }	
        }		
		return result;
	}
	
	/**
	 * Returns true when the path already exists, whether it is a file or a directory; otherwise it
	 * returns the result of creating a single directory level.
	 */
	public static boolean checkDirectory(File sdCardFile,String name){
    	boolean result = true;
    	File file = new File(sdCardFile, name);
    	if(file.exists()){
    		result = true;
    	}else{
    		result = new File(sdCardFile, name).mkdir();
    	}
    	return result;
    }
}
