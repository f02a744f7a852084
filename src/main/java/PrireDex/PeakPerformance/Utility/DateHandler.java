/*
 * Formats the current time using the given SimpleDateFormat pattern.
 */
package PrireDex.PeakPerformance.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHandler
{
	public static String getDateString( String pattern )
	{
		return new SimpleDateFormat( pattern ).format( new Date() );
	}
}
