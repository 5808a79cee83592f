/*
 * Mutable outcome of a fetch-and-parse step: success and cancel flags, an error message, charset,
 * the XML file, the text content and a connection result code.
 */
package com.melnodex.child.story.data;

import java.io.File;

public class ParseResult {
	public boolean success;
    public String errorMessage;
	public boolean cancelled;

    public String charset;
    public File xmlFile;
    public String content;

	public int connResult;
	
	public ParseResult() {
		
	}
	
	@Override
	public String toString() {
		// Shows only the XML file and the connection result.
		return "mXmlFile: " + xmlFile + "; connRet: " +  connResult;
	}
}
