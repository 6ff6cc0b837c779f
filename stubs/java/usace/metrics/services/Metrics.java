// Stand-in for the maker's usace.metrics.services.Metrics: a named source of timers. Timers of the
// same name are shared, so their counts add up over the process.
package usace.metrics.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Metrics
{
	private static final Map<String, Timer> TIMERS = new ConcurrentHashMap<>();

	private final String _name;

	public Metrics(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	public Timer createTimer()
	{
		return TIMERS.computeIfAbsent(_name, Timer::new);
	}
}
