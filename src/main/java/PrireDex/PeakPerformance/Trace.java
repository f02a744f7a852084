/*
 * Writes one log line to standard output: timestamp, type, level, MID, tid, parent tid,
 * application, equipment, Class.method, then the message; null fields print as "null".
 */
package PrireDex.PeakPerformance;

import PrireDex.PeakPerformance.Utility.DateHandler;

public class Trace
{
	public static void writeLog( String mid, String tid, String parentTid, String applicationName, String eqpId, String type,
								 String className, String methodName, short level, String message )
	{
		System.out.println( DateHandler.getDateString( "yyyy-MM-dd HH:mm:ss.SSS" ) + " " + type + " " + level + " " + mid + " " + tid + " "
							+ parentTid + " " + applicationName + " " + eqpId + " " + className + "." + methodName + " : " + message );
	}
}
