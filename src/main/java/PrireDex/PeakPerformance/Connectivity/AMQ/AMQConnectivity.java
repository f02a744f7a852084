/*
 * Connects to an ActiveMQ broker, subscribes to one topic, and turns each incoming text message
 * into a queue item for the framework. initialize must run first to fill in the broker address,
 * topic name and credentials. startListener then opens the connection, session and consumer and
 * registers this object as the listener, and stopListener closes them. onMessage wraps the text
 * with its arrival time, adds a reply producer when the sender named a reply-to destination, and
 * passes the resulting AMQQueueItem to putMessage.
 */
package PrireDex.PeakPerformance.Connectivity.AMQ;

import PrireDex.PeakPerformance.API.DefaultObjectMessage;
import PrireDex.PeakPerformance.Connectivity.AbstractConnectivity;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Framework.Config.ConnectivityConfig;
import PrireDex.PeakPerformance.Framework.Config.PeakPerformanceConfig;
import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTopic;
import org.w3c.dom.Node;

@SuppressWarnings( "deprecation" )
public class AMQConnectivity extends AbstractConnectivity implements MessageListener
{
	private Connection          connection		   = null;
	/**
	 * Shared with onMessage, which creates reply producers and response messages on it, so it
	 * stays in use while replies are pending.
	 */
	protected Session           session            = null;
	private MessageConsumer     consumer           = null;

	/**
	 * Broker address passed to ActiveMQConnectionFactory; destinationName is the topic that gets
	 * subscribed to.
	 */
	private String       		daemon             = null;
	private String       		destinationName    = null;
	
	private String              activemqUser       = null;
	private String              activemqPassword   = null;
	/**
	 * Set to true only after the settings were read without an exception; a failed initialize
	 * leaves it false, though some fields above may already be assigned.
	 */
	private boolean             isInitialized      = false;
	
	public AMQConnectivity()
	{
	}
	
	public void initialize( String config )
	{
		try
		{
			// An XML config string takes precedence, and its "/custom" node supplies the daemon,
			// subject, user and password attributes; otherwise they come from the connectivity
			// config looked up by this connectivity's name.
			if( config != null )
			{
				XmlReader  reader = new XmlReader( config );
				Node node   = reader.getNode( "/custom" );
				
				daemon          = reader.getAttribute( node, "daemon" );
				destinationName	= reader.getAttribute( node, "subject" );
				activemqUser     = reader.getAttribute( node, "user" );
				activemqPassword = reader.getAttribute( node, "password" );
			}
			else
			{
				ConnectivityConfig connConfig = PeakPerformanceConfig.getInstance().getConnectivityConfig( getName() );
				
				daemon 			= connConfig.get( "DAEMON" );
				destinationName	= connConfig.get( "SUBJECT"); 
				activemqUser     = connConfig.get( "USER" );
				activemqPassword = connConfig.get( "PASSWORD" );
			}
		}
		catch( Exception exception )
		{
			// The failure is logged, not thrown, so callers can learn of it only through
			// isInitialized.
			super.writeLog( "AMQConnectivity", "initialize", "Failed to initialize AMQConnectivity\n"+StringHandler.getStackTrace( exception ), (short) 10 );
			return;
		}
		
		super.writeLog( "AMQConnectivity", "initialize", "initilized "+this.getName(), (short) 10 );
		isInitialized = true;
	}
	
	public void startListener() throws Exception
	{	
		try
		{
			ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(daemon);
	
			this.connection  = connectionFactory.createConnection( activemqUser, activemqPassword );
			this.connection.start();
			
			// With a non-transacted AUTO_ACKNOWLEDGE session, a message counts as consumed once
			// onMessage returns, whether or not a reply is ever sent.
			this.session      = this.connection.createSession( false, Session.AUTO_ACKNOWLEDGE);
			
			// This is a topic subscription through a plain (non-durable) consumer, so only
			// messages published while the consumer is open are received.
			Destination destination = new ActiveMQTopic(this.destinationName);
			
			this.consumer   = this.session.createConsumer(destination);
			
			this.consumer.setMessageListener(this);
		}
		catch( JMSException jmsException )
		{
			// Only this log entry keeps the original stack trace; the rethrown JMSException
			// carries just the daemon text.
			super.writeLog( "AMQConnectivity", "startListener", "Failed to startListener, Daemon info : "+daemon+"\n"+StringHandler.getStackTrace( jmsException ), (short) 10 );
			if( this.connection != null )
			{
				// Closing the connection also closes any session and consumer that were created on
				// it before the failure.
				this.connection.close();
			}
			throw new JMSException( "Failed to startListener, Daemon info : "+daemon );
		}
		catch( RuntimeException runtimeException )
		{
			if( this.connection != null )
			{
				this.connection.close();
			}
			throw runtimeException;
		}
	}
	
	@Override
	public void stopListener() throws Exception
	{
		try
		{
			// Needs a prior successful startListener, since these fields are null until then; the
			// finally block still closes the connection if either close throws.
			this.consumer.close();
			this.session.close();
		}
		finally
		{
			this.connection.close();
		}
	}
	public AbstractQueueItem createQueueItem(){
		return new AMQQueueItem();
	}

	@Override
	public String getQueueSize() {
		// Always reports zero pending items, as "<name>=0".
		return this.getName() + "=0";
	}
	
	public void onMessage( Message message )
	{		
		TextMessage txtMessage = null;
		// Starts out empty, so the error log below shows an empty body if getText itself fails.
		String      msg        = "";

		try
		{
			// Non-text messages are skipped without a log entry.
			if( message instanceof TextMessage )
			{
				txtMessage = (TextMessage)message;
				msg        = txtMessage.getText();
				
				super.writeLog( "AMQConnectivity", "onMessage", "Received message : " + msg, (short) 40 );
				Destination destination    = txtMessage.getJMSReplyTo();
				MessageProducer  producer       = null;
				TextMessage      responseMessage= null;
				
				// A reply channel is only prepared when the sender asked for a reply
				if( destination != null )
				{
					producer = this.session.createProducer( destination );
					responseMessage = session.createTextMessage();
				}
				
				DefaultObjectMessage objectMessage = new DefaultObjectMessage();
				objectMessage.setMessage( msg );
				// Records the arrival time under the key connectivityTime in the form yyyy-MM-dd
				// HH:mm:ss.SSS.
				objectMessage.setData( "connectivityTime", DateHandler.getDateString("yyyy-MM-dd HH:mm:ss.SSS" ));
				
				// When no reply-to was given, producer and responseMessage stay null and the
				// item's reply methods do nothing.
				AMQQueueItem queueItem = new AMQQueueItem();
				queueItem.setProducer( producer );
				queueItem.setResponseMessage( responseMessage );
				queueItem.setReceiveMessage( message );
				queueItem.setObjectMessage( objectMessage );
				
				putMessage( queueItem );
			}
		}
		catch( JMSException exception )
		{
			// The exception is logged and swallowed, so it does not leave the listener callback.
			super.writeLog( "AMQConnectivity", "onMessage", "onMessage("+msg+")\n"+StringHandler.getStackTrace( exception ), (short) 10 );
		}
	}
	
	public boolean isInitialized()
	{
		return this.isInitialized;
	}
}
