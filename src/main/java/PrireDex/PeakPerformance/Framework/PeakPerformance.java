package PrireDex.PeakPerformance.Framework;

import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Connectivity.AMQ.AMQConnectivity;
import PrireDex.PeakPerformance.Utility.StringHandler;

/**
 * Starts the connectivity named by args[0] (args[1], if given, is its XML config) and answers
 * each request it queues with the request's own message.
 */
public class PeakPerformance
{
	public static void main( String[] args ) throws Exception
	{
		AMQConnectivity connectivity = new AMQConnectivity();
		
		connectivity.setName( args[0] );
		connectivity.initialize( args.length > 1 ? args[1] : null );
		connectivity.startListener();
		
		Runtime.getRuntime().addShutdownHook( new Thread( () ->
		{
			try
			{
				connectivity.stopListener();
			}
			catch( Exception exception )
			{
				connectivity.writeLog( "PeakPerformance", "main", "Failed to stopListener\n"+StringHandler.getStackTrace( exception ), (short) 10 );
			}
		} ) );
		
		while( true )
		{
			AbstractQueueItem item = connectivity.getMessage();
			
			item.reply( item.getObjectMessage() );
			item.close();
		}
	}
}
