/*
 * Searches a text file on a background thread for short lines that match keyword rules read from
 * the keyword.xml asset, and reports each hit to a SearchListener. search() stores a request under
 * the worker's lock, then starts the thread, wakes it from its wait, or sets cancelled so that the
 * running pass ends. run() waits while filePath is null, copies the request into locals, reads the
 * file in 2048-character blocks, splits them at '\n' and tests each line with matchesKeyword.
 * finishSearch then decides between onCompleted and onStopped and resets cancelled.
 */
package com.jb.book.parse.text;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class KeywordSearcher implements Runnable {
    private static final char   digits[] = { '0', '1', '2', '3', '4', '5',
			                                '6', '7', '8', '9' } ;
	/**
	 * A read that returns fewer characters than this is taken as the file's last block.
	 */
	private static final int BUFFER_SIZE = 2048;       
    // filepath and charset
    private String  charset;
    private String  filePath = null;
    /**
     * Counted in characters, not bytes, since it is skipped on the decoding reader.
     */
    private long  startOffset;
    /**
     * -1 means no current book; search() acts only when its bookId differs from this value.
     */
    private int   bookId = -1;
    
    // listener
    private SearchListener     listener;
    
    // parser for the keyword xml
    private DocumentBuilderFactory factory;
    private DocumentBuilder  builder;

    // number words and keyword rules
    private List numberWords;
	/**
	 * Each element is a String[] of parts matched in order; a part lists the characters accepted
	 * at its place, or is "*" for a number.
	 */
	private List keyRules;
    private List keywords; // rules used by the current search

    // thread  
    private Thread worker;  
    /**
     * True while run() waits, or after a completed pass. In that state search() notifies instead
     * of cancelling, and stop() leaves cancelled alone.
     */
    private boolean waiting = false;
    private boolean cancelled = false;
    
    private Context context;

    /**
     * The thread is created here but is started by the first search(). Rules of the "zh" element
     * are loaded at once, using builder.
     */
    public KeywordSearcher(Context context, SearchListener listener) {
    	this.context = context;
    	this.listener = listener;
    	this.worker = new Thread(this);
        this.worker.setPriority(Thread.MIN_PRIORITY);

        // init keywords
        keyRules = new LinkedList();
        numberWords = new LinkedList();

        factory = DocumentBuilderFactory.newInstance();
        builder = null;
        try {
        	builder = factory.newDocumentBuilder();
        } catch(ParserConfigurationException pce) {
        	pce.printStackTrace();
        }

        loadKeywords(this.context, "zh");
    }
    
    /**
     * Returns the index of the first '\n' in [beginIndex, endIndex), or -1 when there is none or
     * the range is empty, as when endIndex is -1 at end of file.
     */
    private static int indexOfNewline(char[] array, int beginIndex, int endIndex) {
        int index = -1;

        if (beginIndex < 0 || beginIndex >= endIndex) return index;

        index = beginIndex;
        while (index < endIndex) {
            if (array[index] == '\n') break;
            index++;
        }

        if (index >= endIndex || array[index] != '\n') index = -1;

        return index;
    }

    /**
     * Decodes with the charset field, which search() sets. Returns null when the file is missing
     * or cannot be opened with that charset.
     */
    private InputStreamReader openReader(String filePath) {
        InputStreamReader reader = null;
        File file = new File(filePath);
        if (!file.exists()) return reader;

        try {
			FileInputStream stream = new FileInputStream(file);
			reader = new InputStreamReader(stream, charset);
        } catch (IOException ie) {
            ie.printStackTrace();
            reader = null;
        }

        return reader;
    }

    /**
     * Replaces numberWords and keyRules with the content of the first element named tag; a failed
     * parse leaves both lists unchanged.
     */
    private void loadKeywords(Context context, String tag) {
        try {
        	Resources resources = context.getResources();
    		AssetManager assetManager = resources.getAssets();
            InputStream in = assetManager.open("keyword.xml");
            
            Document document = null;
            try {
            	document = builder.parse(in);
            } catch (SAXException se) {
            	se.printStackTrace();
            } catch (IOException ie) {
            	ie.printStackTrace();
            }
            if (document != null) {
                Element docElement = document.getDocumentElement();
                List numberWords = this.numberWords;
                List keyRules = this.keyRules;
                numberWords.clear();
                keyRules.clear();
                NodeList locations = docElement.getElementsByTagName(tag);
                if (locations.getLength() > 0) {
                	NodeList list = locations.item(0).getChildNodes();
                	for (int i = 0; i < list.getLength(); i++) {
                		Node node = list.item(i);        		
                		String nodeName = node.getNodeName();

                		if (nodeName.equals("num")) {
                			NodeList keys = node.getChildNodes();
                			for (int j = 0; j < keys.getLength(); j++) {
                				// Each child adds its first child's value; nodes without children,
                				// such as whitespace text between elements, are skipped.
                				NodeList key = keys.item(j).getChildNodes();
                				if (key.getLength() > 0)
                					numberWords.add(key.item(0).getNodeValue());
                			}
                		} else if (nodeName.equals("key")) {
                			NodeList keys = node.getChildNodes();
                			// Children with content go to index j / 2: with 5 children alternating
                			// text and element nodes, the elements at 1 and 3 fill slots 0 and 1.
                			String[] rule = new String[keys.getLength() / 2];
                			for (int j = 0; j < keys.getLength(); j++) {
                				NodeList key = keys.item(j).getChildNodes();
                				if (key.getLength() > 0)
                					rule[j / 2] = key.item(0).getNodeValue();
                			}
                			keyRules.add(rule);
                		}
                	}
                }
            }

            in.close();
        } catch (IOException ie) {
        	ie.printStackTrace();
        }
    }

    /**
     * Checks whether the line matches one of the keyword rules. A "*" part
     * of a rule stands for a number, written in digits or as a number word.
     */
    private static boolean matchesKeyword(StringBuffer buffer, List keyRules, List numberList) {
    	int length = buffer.length();

    	for (int i = 0; i < keyRules.size(); i++) {
    		String[] rule = (String[]) keyRules.get(i);
    		int skipCount = 0;
    		String s = rule[0];
    		// A rule starting with "*" is tried only from the line's first non-blank character: a
    		// mismatch then drops the rule instead of restarting it further on.
    		boolean canSkipFirstStart = ((s.length() == 1) && (s.charAt(0) == '*'));
    		int j = 0;
    		boolean inNumber = false;

    		for (int k = 0; k < length; k++) {
    			char current = buffer.charAt(k);
    			// Spaces and U+3000 are ignored anywhere in the line, and skipCount passes over
    			// the rest of a number word that has already matched.
    			if (skipCount > 0 || current == ' ' || current == 12288) {
    				skipCount--;
    				continue;
    			}
    			String ruleS = rule[j];
    			
    			if (ruleS.equals("*")) {
    				int index = -1;
    				char c = buffer.charAt(k);
    				for (int m = 0; m < digits.length; m++)
    					if (digits[m] == c) {
    						index = 0;
    						break;
    					}
    				if (index == -1 && numberList != null) {
    					numbers: for (Iterator it = numberList.iterator(); it.hasNext();) {
    						String number = (String) it.next();
    						// Only the first non-space character from k is tried: the word must
    						// start there and fit inside the buffer, and the break below ends the
    						// scan after that one position.
    						for (int k1 = k; k1 < length; k1++) {
    							char k1s1 = buffer.charAt(k1);
    							if (k1s1 == ' ')
    								continue;
    							if (number.charAt(0) == k1s1) {
    								boolean sc = false;
    								int bufLen = buffer.length();
    								int numLen = number.length();
    								for (int pos = k1; pos < bufLen; pos++) {
    									if ((pos - k1) >= numLen) {
    										sc = true;
    										break;
    									}
    									if (buffer.charAt(pos) != number.charAt(pos - k1))
    										break;
    								}

    								if (sc) {
    									// A 3-character word sets index 2, so the 2 characters
    									// after this one are skipped.
    									index = number.length() - 1;
    									break numbers;
    								}
    							}
    							break;
    						}
    					}
    				}

    				// While numbers go on, j stays on the "*" part, so one part takes a whole run
    				// such as 12.
    				if (index != -1) {
    					inNumber = true;
    					if (rule.length <= j)
    						return true;
    					// skip the rest of the number
    					skipCount = index;
    					continue;
    				}
    				// The first non-number after a number moves to the next part and tests the
    				// current character against it. With rule {"C", "*", "."} and line C12.: C
    				// matches part 0, 1 and 2 are numbers, and the dot moves to part 2 and
    				// completes the rule.
    				if (inNumber) {
    					j++;
    					ruleS = rule[j];
    				}
    			}

    			boolean found = false;
    			for (int y = 0; y < ruleS.length(); y++)
    				if (ruleS.charAt(y) == current) {
    					found = true;
    					break;
    				}
    			// On a mismatch the rule restarts at part 0 with the next character; the
    			// mismatching character is not retried as a start.
    			if (!found) {
    				j = 0;

    				if (canSkipFirstStart)
    					break;

    				inNumber = false;
    				continue;
    			}

    			j++;
    			if (rule.length <= j)
    				return true;
    		}
    	}
    	return false;
    }

    /**
     * A bookId of -1 lets the next search for any book start. Setting cancelled while idle
     * would abort the next search before it reads, because the flag is cleared only when a search
     * ends.
     */
    public final void stop() {
        // reset book id
    	bookId = -1;
    	
        // cannot stop when thread is in waiting mode
        synchronized (worker) {
        	if (!waiting) {
        		cancelled = true;
        	}
        }
    }

    /**
     * search
     */
    public final void search(String filePath, String charset, long offset, int bookId, SearchListener listener) {
    	// if the book changes, interrupt current search process, and start a new one.
    	if (this.bookId != bookId) {
    	  synchronized (worker) {
    		// use the given listener
    		this.listener = listener;
    		
    		// store filepath and charset
    		this.filePath = filePath;
    		this.bookId = bookId;
    		this.startOffset = offset;
    		this.charset = charset;
    		this.keywords = keyRules;

            // A first request starts the thread. A worker that is waiting, or is done after a
            // completed pass, is notified. A running pass is cancelled, and because finishSearch
            // keeps filePath after a cancel, the new request runs next.
            if (!worker.isAlive()) {
            	worker.start();
            } else if (waiting) {
        		synchronized (worker) {
	                worker.notify();  // wake up thread
	                waiting = false;
        		}
            } else {
            	// interrupt current job
            	cancelled = true;
            }
    	  }
    	}
    }
    
    /**
     * Ends the current search under the worker's lock and returns true when it was cancelled.
     * After a completed search filePath is cleared and waiting is set, so a request that comes
     * before the worker waits is notified rather than cancelling.
     */
    private boolean finishSearch() {
        synchronized (worker) {
            boolean stopped = cancelled;
            if (!stopped) {
                filePath = null;
                waiting = true;
            }
            cancelled = false;
            return stopped;
        }
    }

    /**
     * Searches the requested file for lines that match a keyword rule.
     */
    @Override
	public final void run() {
		while (true) {
			// nothing to search: wait for the next request
        	if (filePath == null) {
        		synchronized (worker) {
        			try {
        				// Rechecked under the lock: a search() that set filePath after the outer
        				// check sends the loop straight to the new request, and one that comes
        				// later finds waiting set and notifies.
        				if (filePath == null) {
        					waiting = true;
        					worker.wait();
        				}
        			} catch (InterruptedException ie) {
        				ie.printStackTrace();
        			}        			
        		}
        		continue;
        	}
    		
    		if (filePath != null) {
    			// Copied into locals so that a new search() during this pass changes only the
    			// fields; this pass's results still carry its own bookId and listener.
    			String filePath = this.filePath;
    			long startOffset = this.startOffset;
    			int bookId = this.bookId;
    			if (listener == null) { // we can't do anything without a listener!
    				this.filePath = null;
    				continue;
    			}
    			
    			SearchListener listener = this.listener;

    			InputStreamReader reader = openReader(filePath);
                if (reader == null || this.keywords == null || this.listener == null) {
                	finishSearch();
                	continue;
                }

                List numberList = this.numberWords;
                List keywordList = this.keywords;
                char[] bufferArray = new char[BUFFER_SIZE];
                long offset = 0;
                StringBuffer lineBuffer = new StringBuffer(60);
                int lineOffset = 0;
                long lastOffset = 0;
                boolean finished = false;
                boolean skip = false;
                
                // offset starts at the number of characters actually skipped, which can be less
                // than startOffset near the file's end.
                if (startOffset > 0) {
                    try {
                        offset = reader.skip(startOffset);
                    } catch (IOException ie) { 
                    	ie.printStackTrace(); 
                    }
                }

                while (!cancelled && !finished) {
                    try {
                        int previousIndex = -1;
                        int readLength = reader.read(bufferArray, 0, BUFFER_SIZE);
                        
                        if (readLength < 2048)
                            finished = true;
                        
                        while (!cancelled) {
                            int newlineIndex = indexOfNewline(bufferArray, previousIndex + 1, readLength);
                            if (newlineIndex != -1) {
                                // the line after a match is skipped
                                if (skip) {
                                	skip = false;
                                	previousIndex = newlineIndex;
                                	continue;
                                }
                                
                                // The length counts the '\n' itself: previousIndex -1 and a
                                // newline at 10 give 11 characters. Only lines whose carried part
                                // plus this part totals 4..59 characters are tested.
                                int lineLength = newlineIndex - previousIndex;
                                if (((lineOffset + lineLength) < 60)
                                        && ((lineOffset + lineLength) > 3)) {
                                	lineBuffer.append(bufferArray, previousIndex + 1, lineLength);

                                    // found
                                    if (KeywordSearcher.matchesKeyword(lineBuffer, keywordList, numberList)) {
                                    	skip = true;
                                        // The line start is the block offset plus the index after
                                        // the previous newline, minus the carried part: in the
                                        // block at 2048, with 10 characters carried and
                                        // previousIndex -1, this gives 2048 + 0 - 10 = 2038.
                                        listener.onMatch(lineBuffer.toString(), previousIndex + offset + 1 - lineOffset, bookId);
                                    }
                                }

                                lineOffset = 0;
                                if (lineBuffer.length() > 0)
                                	lineBuffer.delete(0, lineBuffer.length());
                                // Position just after this newline, which onStopped reports.
                                lastOffset = newlineIndex + offset + 1;
                                previousIndex = newlineIndex;
                            } else {
                                // keep the start of a line that goes on in the next block
                                lineOffset = readLength - previousIndex - 1;

                                if (lineOffset < 60) {
                                	if (previousIndex < 0)
                                        previousIndex = 0;
                                	lineBuffer.append(bufferArray, readLength - lineOffset, lineOffset);
                                }
                                
                                break;
                            }
                        }

                        offset += readLength;
                    } catch (Exception e) { 
                    	e.printStackTrace();
                    	break; 
                    }
                }
                try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

                // filePath is cleared only on completion, so the loop waits next. After a cancel
                // it holds the request that caused the cancel, which runs next.
                if (!finishSearch()) {
                	listener.onCompleted(bookId);
                } else {
                	listener.onStopped(bookId, lastOffset);
                }
                
    			continue;
    		}
    	}
    }
    
}
