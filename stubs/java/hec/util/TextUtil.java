// Stand-in for the maker's hec.util.TextUtil: splitting and replacing on literal text.
package hec.util;

import java.util.ArrayList;
import java.util.List;

public final class TextUtil
{
	private TextUtil()
	{
	}

	/** Splits on every occurrence of the literal delimiter; empty parts are kept. */
	public static String[] split(String text, String delimiter)
	{
		List<String> parts = new ArrayList<>();
		int from = 0;
		for (int at = text.indexOf(delimiter); at >= 0; at = text.indexOf(delimiter, from))
		{
			parts.add(text.substring(from, at));
			from = at + delimiter.length();
		}
		parts.add(text.substring(from));
		return parts.toArray(new String[0]);
	}

	/** Replaces the first maxCount occurrences of the literal text (all when maxCount is below 1). */
	public static String replace(String text, String find, String replacement, int maxCount)
	{
		StringBuilder sb = new StringBuilder();
		int from = 0;
		int count = 0;
		for (int at = text.indexOf(find); at >= 0 && (maxCount < 1 || count < maxCount); at = text.indexOf(find, from))
		{
			sb.append(text, from, at).append(replacement);
			from = at + find.length();
			count++;
		}
		return sb.append(text.substring(from)).toString();
	}
}
