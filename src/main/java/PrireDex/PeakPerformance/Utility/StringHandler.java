/*
 * Renders a throwable's full printed stack trace, causes included, as a string for log messages.
 */
package PrireDex.PeakPerformance.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringHandler
{
	public static String getStackTrace( Throwable throwable )
	{
		StringWriter writer = new StringWriter();
		
		throwable.printStackTrace( new PrintWriter( writer ) );
		return writer.toString();
	}
}
