/*
 * Holds a list of locations from a search response and exposes it through getItems.
 */
package ru.fensazo.android.api.object;

import java.util.List;

public class CitiesSearchResponse extends FensazoResponse
{
	public List<LocationObject> getItems()
	{
		return items;
	}

	public List<LocationObject> items;
}
