package com.jb.book.parse;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Serializable: the raw lines list must hold only serializable elements. Offsets are int, so they
 * cannot exceed 2 GB.
 */
public class GTxtKeyInfo implements Serializable{

	public int startOffset; //offset in file
	public int endOffset;
	
	public String name;   // subBook name
	
	int bookId;
	int formatType;
	String filePath;
	int fileLength;

	String encoding; // content encoding 原始的编码方式

	List lines = new LinkedList();
	int lineCount = 0;
	boolean finished = false;
	
	int position = 0; // how many bytes was read

	

}
