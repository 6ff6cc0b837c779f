// Stand-in for the messages of the database's message queues (Oracle AQ over JMS): a JMS text
// message with properties, made by the in-process queues of InProcessQueues. Property values are
// kept as given and read back converted from their text.
package usace.cwms.db.h2;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.TextMessage;

/**
 * Keeps the header fields and the properties in order of setting, and reads every property through
 * its text, so any stored type comes back from any getter that can parse it.
 */
public class InProcessTextMessage implements TextMessage
{
	private final Map<String, Object> _properties = new LinkedHashMap<>();
	private String _text;
	private String _messageId;
	private long _timestamp;
	private String _correlationId;
	private Destination _replyTo;
	private Destination _destination;
	private int _deliveryMode = javax.jms.DeliveryMode.NON_PERSISTENT;
	private boolean _redelivered;
	private String _type;
	private long _expiration;
	private long _deliveryTime;
	private int _priority = javax.jms.Message.DEFAULT_PRIORITY;

	@Override
	public void setText(String text)
	{
		_text = text;
	}

	@Override
	public String getText()
	{
		return _text;
	}

	@Override
	public String getJMSMessageID()
	{
		return _messageId;
	}

	@Override
	public void setJMSMessageID(String id)
	{
		_messageId = id;
	}

	@Override
	public long getJMSTimestamp()
	{
		return _timestamp;
	}

	@Override
	public void setJMSTimestamp(long timestamp)
	{
		_timestamp = timestamp;
	}

	@Override
	public byte[] getJMSCorrelationIDAsBytes()
	{
		return _correlationId == null ? null : _correlationId.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	@Override
	public void setJMSCorrelationIDAsBytes(byte[] correlationId)
	{
		_correlationId = correlationId == null ? null
				: new String(correlationId, java.nio.charset.StandardCharsets.UTF_8);
	}

	@Override
	public void setJMSCorrelationID(String correlationId)
	{
		_correlationId = correlationId;
	}

	@Override
	public String getJMSCorrelationID()
	{
		return _correlationId;
	}

	@Override
	public Destination getJMSReplyTo()
	{
		return _replyTo;
	}

	@Override
	public void setJMSReplyTo(Destination replyTo)
	{
		_replyTo = replyTo;
	}

	@Override
	public Destination getJMSDestination()
	{
		return _destination;
	}

	@Override
	public void setJMSDestination(Destination destination)
	{
		_destination = destination;
	}

	@Override
	public int getJMSDeliveryMode()
	{
		return _deliveryMode;
	}

	@Override
	public void setJMSDeliveryMode(int deliveryMode)
	{
		_deliveryMode = deliveryMode;
	}

	@Override
	public boolean getJMSRedelivered()
	{
		return _redelivered;
	}

	@Override
	public void setJMSRedelivered(boolean redelivered)
	{
		_redelivered = redelivered;
	}

	@Override
	public String getJMSType()
	{
		return _type;
	}

	@Override
	public void setJMSType(String type)
	{
		_type = type;
	}

	@Override
	public long getJMSExpiration()
	{
		return _expiration;
	}

	@Override
	public void setJMSExpiration(long expiration)
	{
		_expiration = expiration;
	}

	@Override
	public long getJMSDeliveryTime()
	{
		return _deliveryTime;
	}

	@Override
	public void setJMSDeliveryTime(long deliveryTime)
	{
		_deliveryTime = deliveryTime;
	}

	@Override
	public int getJMSPriority()
	{
		return _priority;
	}

	@Override
	public void setJMSPriority(int priority)
	{
		_priority = priority;
	}

	@Override
	public void clearProperties()
	{
		_properties.clear();
	}

	@Override
	public boolean propertyExists(String name)
	{
		return _properties.containsKey(name);
	}

	@Override
	public boolean getBooleanProperty(String name)
	{
		// Any property reads as a boolean here, false unless its text is "true", where JMS throws
		// MessageFormatException for a numeric property.
		return Boolean.parseBoolean(getStringProperty(name));
	}

	@Override
	public byte getByteProperty(String name) throws JMSException
	{
		return (byte) number(name, Byte.MIN_VALUE, Byte.MAX_VALUE);
	}

	@Override
	public short getShortProperty(String name) throws JMSException
	{
		return (short) number(name, Short.MIN_VALUE, Short.MAX_VALUE);
	}

	@Override
	public int getIntProperty(String name) throws JMSException
	{
		return (int) number(name, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public long getLongProperty(String name) throws JMSException
	{
		return number(name, Long.MIN_VALUE, Long.MAX_VALUE);
	}

	@Override
	public float getFloatProperty(String name) throws JMSException
	{
		return (float) getDoubleProperty(name);
	}

	@Override
	public double getDoubleProperty(String name) throws JMSException
	{
		try
		{
			return Double.parseDouble(getStringProperty(name));
		}
		catch (NumberFormatException | NullPointerException e)
		{
			throw format(name);
		}
	}

	@Override
	public String getStringProperty(String name)
	{
		Object value = _properties.get(name);
		return value == null ? null : value.toString();
	}

	@Override
	public Object getObjectProperty(String name)
	{
		return _properties.get(name);
	}

	@Override
	public Enumeration<String> getPropertyNames()
	{
		return Collections.enumeration(_properties.keySet());
	}

	@Override
	public void setBooleanProperty(String name, boolean value)
	{
		_properties.put(name, value);
	}

	@Override
	public void setByteProperty(String name, byte value)
	{
		_properties.put(name, value);
	}

	@Override
	public void setShortProperty(String name, short value)
	{
		_properties.put(name, value);
	}

	@Override
	public void setIntProperty(String name, int value)
	{
		_properties.put(name, value);
	}

	@Override
	public void setLongProperty(String name, long value)
	{
		_properties.put(name, value);
	}

	@Override
	public void setFloatProperty(String name, float value)
	{
		_properties.put(name, value);
	}

	@Override
	public void setDoubleProperty(String name, double value)
	{
		_properties.put(name, value);
	}

	@Override
	public void setStringProperty(String name, String value)
	{
		_properties.put(name, value);
	}

	@Override
	public void setObjectProperty(String name, Object value)
	{
		// Any object is kept, where JMS refuses values other than the primitive wrappers and
		// String with MessageFormatException.
		_properties.put(name, value);
	}

	@Override
	public void acknowledge()
	{
		// delivery is in-process; there is nothing to acknowledge
	}

	@Override
	public void clearBody()
	{
		_text = null;
	}

	@Override
	public <T> T getBody(Class<T> type) throws JMSException
	{
		if (!isBodyAssignableTo(type))
		{
			throw new MessageFormatException("The body is text, not " + type.getName());
		}
		return type.cast(_text);
	}

	@Override
	public boolean isBodyAssignableTo(Class type)
	{
		return _text == null || type.isAssignableFrom(String.class);
	}

	/**
	 * Parsing the text lets a long property within int range read as an int, and a missing
	 * property throws MessageFormatException, where JMS allows only widening conversions and gives
	 * NumberFormatException.
	 */
	private long number(String name, long min, long max) throws JMSException
	{
		try
		{
			long value = Long.parseLong(getStringProperty(name));
			if (value < min || value > max)
			{
				throw format(name);
			}
			return value;
		}
		catch (NumberFormatException e)
		{
			throw format(name);
		}
	}

	private static MessageFormatException format(String name)
	{
		return new MessageFormatException("Property " + name + " is not a number of that type");
	}
}
