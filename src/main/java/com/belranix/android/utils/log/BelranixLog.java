/*
 * Appends timestamped lines to one of two text files on external storage, chosen by LogType, and
 * does so only while BaseConstants.isTestMode() is true. log opens the matching writer on first
 * use through openLogFile, formats the time, sends the line to DebugLog, then writes and flushes
 * it. All state is static and shared by every caller. Server-call lines are also counted by their
 * exact text.
 */
package com.belranix.android.utils.log;

import android.os.Environment;

import com.belranix.android.BaseConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import unnamed.DebugLog;

public class BelranixLog {

	private static boolean serverCallLogOpen = false;
	private static boolean locationLogOpen = false;
	private static File serverCallFile = null;
	private static FileWriter serverCallWriter = null;
	private static File locationFile = null;
	private static FileWriter locationWriter = null;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	private static Hashtable<String, Integer> serverCallCounts=null;
	public static enum LogType {
		ServerCall, Location
	}
	
	/**
	 * Synchronized so two threads cannot both see the flag as false and open two writers; if
	 * opening fails the flag stays false and the next call tries again.
	 */
	private synchronized static void openLogFile(LogType type) {
		switch (type) {
		case ServerCall:
			//only open the log file if it isn't open, yet
			if (!serverCallLogOpen) {
				serverCallFile = new File(Environment.getExternalStorageDirectory(), "belranix_server_call_log.txt");
				try {
					// The true argument appends, so entries from earlier runs are kept.
					serverCallWriter = new FileWriter(serverCallFile, true);
					serverCallLogOpen = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				serverCallCounts = new Hashtable<String, Integer>();
			}
			break;
		case Location:
			//only open the log file if it isn't open, yet
			if (!locationLogOpen) {
				locationFile = new File(Environment.getExternalStorageDirectory(),"belranix_location_log.txt");
				try {
					locationWriter = new FileWriter(locationFile, true);
					locationLogOpen = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	public static void log(LogType type, String line) {
		if(BaseConstants.isTestMode()) {
			//open the log file if necessary 
			openLogFile(type);
			Date currentDate = new Date();
			//the "(<date>) " is a header, it shows the time of the entry at the beginning of the string
			String formattedDate;
			// SimpleDateFormat is not thread-safe, so the shared instance is locked while
			// formatting.
			synchronized (dateFormat) {
				formattedDate = dateFormat.format(currentDate);
			}
			// Gives entries like "(yyyy.MM.dd HH:mm:ss) text" followed by a newline.
			String logEntry = "(" + formattedDate + ") " + line + "\n";
			switch (type) {
			case ServerCall:
				DebugLog.logDebug("skoutserverstats", line);
				// If the file could not be opened, the line still reaches DebugLog but is not
				// written or counted.
				if (serverCallLogOpen) {
					if(line != null) {
						if(serverCallCounts != null) {
							// add the call to the list
							if(!serverCallCounts.containsKey(line))
								serverCallCounts.put(line, 0);
							int currentCount = serverCallCounts.get(line);
							serverCallCounts.put(line, currentCount+1);
						}
					}
					try {
						serverCallWriter.write(logEntry);
						serverCallWriter.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case Location:
				DebugLog.logDebug("skoutcommon", line);
				if (locationLogOpen) {
					try {
						locationWriter.write(logEntry);
						locationWriter.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}
}
