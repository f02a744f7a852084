/*
 * Reads one connectivity's settings from shared properties by prefixing each key with its name, so
 * name TEST and key DAEMON look up TEST.DAEMON.
 */
package PrireDex.PeakPerformance.Framework.Config;

import java.util.Properties;

public class ConnectivityConfig
{
	private String              name               = null;
	private Properties          properties         = null;
	
	public ConnectivityConfig( String name, Properties properties )
	{
		this.name       = name;
		this.properties = properties;
	}
	
	public String get( String key )
	{
		return this.properties.getProperty( this.name + "." + key );
	}
}
