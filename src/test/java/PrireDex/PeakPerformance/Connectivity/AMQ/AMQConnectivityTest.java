/*
 * Integration tests for AMQConnectivity against an embedded ActiveMQ broker that requires a login.
 * Each test starts a connectivity from inline XML or a properties file, publishes JMS text
 * messages to a topic with an optional reply-to queue, and checks what getMessage yields and which
 * replies come back. They pin down that non-text messages are skipped, each request gets at most
 * one reply correlated by its message ID, a failed start names the daemon, and
 * PeakPerformance.main echoes requests.
 */
package PrireDex.PeakPerformance.Connectivity.AMQ;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQTopic;
import org.apache.activemq.security.AuthenticationUser;
import org.apache.activemq.security.SimpleAuthenticationPlugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import PrireDex.PeakPerformance.API.DefaultObjectMessage;
import PrireDex.PeakPerformance.Connectivity.AbstractQueueItem;
import PrireDex.PeakPerformance.Framework.PeakPerformance;

/**
 * Bounds each test, since getMessage and main can block indefinitely.
 */
@Timeout( 60 )
class AMQConnectivityTest
{
	/**
	 * create=false makes the vm transport connect only to the broker started in startBroker rather
	 * than auto-creating a default one.
	 */
	static final String BROKER     = "vm://secured?create=false";
	/**
	 * Appended to XML configs so the connectivity can pass the broker's authentication.
	 */
	static final String LOGIN      = " user=\"peak\" password=\"secret\"";
	static BrokerService broker    = null;
	Connection          connection = null;
	Session             session    = null;
	
	@BeforeAll
	static void startBroker() throws Exception
	{
		broker = new BrokerService();
		broker.setBrokerName( "secured" );
		broker.setPersistent( false );
		broker.setUseJmx( false );
		// Only this one user may connect, so every client, the test's own included, must log in.
		broker.setPlugins( new BrokerPlugin[] { new SimpleAuthenticationPlugin( List.of( new AuthenticationUser( "peak", "secret", "users" ) ) ) } );
		broker.start();
	}
	
	@AfterAll
	static void stopBroker() throws Exception
	{
		broker.stop();
	}
	
	@BeforeEach
	void connect() throws Exception
	{
		connection = new ActiveMQConnectionFactory( BROKER ).createConnection( "peak", "secret" );
		connection.start();
		session = connection.createSession( false, Session.AUTO_ACKNOWLEDGE );
	}
	
	@AfterEach
	void disconnect() throws Exception
	{
		// Closing the connection also ends its session, consumers and temporary reply queues
		// between tests.
		connection.close();
	}
	
	/**
	 * Topics deliver only to subscribers already listening; the returned message carries the ID
	 * set by send, used to check correlation IDs.
	 */
	TextMessage publish( String subject, String text, Destination replyTo ) throws JMSException
	{
		TextMessage message = session.createTextMessage( text );
		
		message.setJMSReplyTo( replyTo );
		session.createProducer( new ActiveMQTopic( subject ) ).send( message );
		return message;
	}
	
	AMQConnectivity start( String config ) throws Exception
	{
		AMQConnectivity connectivity = new AMQConnectivity();
		
		connectivity.setName( "TEST" );
		connectivity.initialize( config );
		connectivity.startListener();
		return connectivity;
	}
	
	@Test
	void queuesTextRequestsAndRepliesOnceWithCorrelationId() throws Exception
	{
		AMQConnectivity connectivity = start( "<custom daemon=\"" + BROKER + "\" subject=\"request\"" + LOGIN + "/>" );
		Destination     replyTo      = session.createTemporaryQueue();
		MessageConsumer replies      = session.createConsumer( replyTo );
		TextMessage     first        = publish( "request", "first", replyTo );
		// A bytes message between the two text requests; the next getMessage still yields second,
		// so non-text messages are never queued.
		session.createProducer( new ActiveMQTopic( "request" ) ).send( session.createBytesMessage() );
		TextMessage     second       = publish( "request", "second", replyTo );
		// No reply-to, so replying to this item must send nothing.
		publish( "request", "third", null );
		
		AbstractQueueItem item = connectivity.getMessage();
		assertEquals( "first", item.getObjectMessage().getMessage() );
		assertNotNull( item.getObjectMessage().getData( "connectivityTime" ) );
		item.reply( "answer one" );
		// A repeated reply to the same item must be dropped; only one answer for first may arrive.
		item.reply( "answer again" );
		item.close();
		item = connectivity.getMessage();
		assertEquals( "second", item.getObjectMessage().getMessage() );
		DefaultObjectMessage answer = new DefaultObjectMessage();
		answer.setMessage( "answer two" );
		item.reply( answer );
		item = connectivity.getMessage();
		assertEquals( "third", item.getObjectMessage().getMessage() );
		item.reply( "nowhere" );
		
		TextMessage reply = (TextMessage)replies.receive( 5000 );
		assertEquals( "answer one", reply.getText() );
		assertEquals( first.getJMSMessageID(), reply.getJMSCorrelationID() );
		reply = (TextMessage)replies.receive( 5000 );
		assertEquals( "answer two", reply.getText() );
		assertEquals( second.getJMSMessageID(), reply.getJMSCorrelationID() );
		// Nothing further arrives, proving neither the repeated reply nor the reply to third was
		// sent.
		assertNull( replies.receive( 500 ) );
		connectivity.stopListener();
	}
	
	@Test
	void initializeWithoutXmlReadsSettingsByName( @TempDir Path directory ) throws Exception
	{
		// Keys start with TEST because start names the connectivity TEST and ConnectivityConfig
		// prepends the name and a dot.
		Path settings = Files.writeString( directory.resolve( "test.properties" ), "TEST.DAEMON=" + BROKER + "\nTEST.SUBJECT=settings\nTEST.USER=peak\nTEST.PASSWORD=secret\n" );
		// Takes effect only if PeakPerformanceConfig has not already loaded in this JVM, since its
		// instance is cached.
		System.setProperty( "CONFIG", settings.toString() );
		AMQConnectivity connectivity = start( null );
		
		publish( "settings", "by name", null );
		assertEquals( "by name", connectivity.getMessage().getObjectMessage().getMessage() );
		connectivity.stopListener();
	}
	
	@Test
	void startListenerFailsWithDaemonInfo()
	{
		// Nothing listens on port 1, so startup fails and the exception message must carry the
		// daemon URL.
		JMSException exception = assertThrows( JMSException.class, () -> start( "<custom daemon=\"tcp://localhost:1\" subject=\"down\"/>" ) );
		assertEquals( "Failed to startListener, Daemon info : tcp://localhost:1", exception.getMessage() );
	}

	@Test
	void peakPerformanceMainAnswersRequestWithItsOwnText() throws Exception
	{
		Destination     replyTo = session.createTemporaryQueue();
		MessageConsumer replies = session.createConsumer( replyTo );
		Thread          program = new Thread( () ->
		{
			try
			{
				// main never returns, so it runs on its own thread and any exception is swallowed.
				PeakPerformance.main( new String[] { "MAIN", "<custom daemon=\"" + BROKER + "\" subject=\"main\"" + LOGIN + "/>" } );
			}
			catch( Exception exception )
			{
			}
		} );
		
		// Daemon so the endless main loop does not keep the JVM alive after the tests.
		program.setDaemon( true );
		program.start();
		List<String> sent  = new ArrayList<String>();
		TextMessage  reply = null;
		// The listener may subscribe after the first publish, and topics drop messages nobody is
		// subscribed to, so requests are resent every 200 ms until a reply arrives.
		while( reply == null )
		{
			sent.add( publish( "main", "echo", replyTo ).getJMSMessageID() );
			reply = (TextMessage)replies.receive( 200 );
		}
		assertEquals( "echo", reply.getText() );
		// The reply may answer any of the sent requests, so its correlation ID is checked against
		// all their IDs.
		assertTrue( sent.contains( reply.getJMSCorrelationID() ) );
	}
}
