// Stand-in for the maker's usace.metrics.services.Timer: counts timed calls and their total time.
package usace.metrics.services;

import java.util.concurrent.atomic.AtomicLong;

public class Timer extends AbstractMetric
{
	private final AtomicLong _count = new AtomicLong();
	private final AtomicLong _totalNanos = new AtomicLong();

	public Timer(String name)
	{
		super(name);
	}

	/** Starts timing; closing the context records the elapsed time. */
	public Context start()
	{
		return new Context();
	}

	public long getCount()
	{
		return _count.get();
	}

	public long getTotalNanos()
	{
		return _totalNanos.get();
	}

	public final class Context implements AutoCloseable
	{
		private final long _start = System.nanoTime();

		@Override
		public void close()
		{
			_totalNanos.addAndGet(System.nanoTime() - _start);
			_count.incrementAndGet();
		}
	}
}
