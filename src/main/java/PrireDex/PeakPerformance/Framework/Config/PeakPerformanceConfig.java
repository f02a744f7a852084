/*
 * Loads the properties file named by the CONFIG system property, PeakPerformance.properties by
 * default, once per JVM, and hands out per-connectivity views of it.
 */
package PrireDex.PeakPerformance.Framework.Config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PeakPerformanceConfig
{
	private static PeakPerformanceConfig instance  = null;
	private Properties          properties         = new Properties();
	
	private PeakPerformanceConfig() throws IOException
	{
		try( InputStream input = new FileInputStream( System.getProperty( "CONFIG", "PeakPerformance.properties" ) ) )
		{
			this.properties.load( input );
		}
	}
	
	/**
	 * Synchronized so concurrent first callers load the file only once; a failed load leaves
	 * instance null so the next call retries, and CONFIG changes after a successful load are
	 * ignored.
	 */
	public static synchronized PeakPerformanceConfig getInstance() throws IOException
	{
		if( instance == null )
		{
			instance = new PeakPerformanceConfig();
		}
		return instance;
	}
	
	public ConnectivityConfig getConnectivityConfig( String name )
	{
		return new ConnectivityConfig( name, this.properties );
	}
}
