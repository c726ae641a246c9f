/*
 * Reads a site campaign's numeric ids, name and authentication flag from its backing tuple, and
 * carries the hooks Android's Parcelable contract requires.
 */
package rux.bom;

import android.os.Parcel;
import android.os.Parcelable;

import rux.ws.BomTuple;
import rux.ws.Tuple;

public class SiteCampaign extends BomTuple implements Parcelable
{
	public SiteCampaign(Tuple objectTuple)
	{
		this.tuple = objectTuple;
	}

	public long getId()
	{
		return tuple.getElemByKey("id").getIntVal();
	}

	public long getCampId()
	{
		return tuple.getElemByKey("campId").getIntVal();
	}

	public String getName()
	{
		return tuple.getElemByKey("name").getStringVal();
	}

	public long getSiteId()
	{
		return tuple.getElemByKey("siteId").getIntVal();
	}

	public boolean getAuthenticate()
	{
		return tuple.getElemByKey("authenticate").getBooleanVal();
	}

	@Override
	public int describeContents()
	{
		// Zero flags: the contents hold no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{

	}

	public SiteCampaign(Parcel in)
	{

	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel; it delegates
	 * to the Parcel constructor.
	 */
	public static final Parcelable.Creator<SiteCampaign> CREATOR = new Parcelable.Creator<SiteCampaign>()
	{
		public SiteCampaign createFromParcel(Parcel in)
		{
			return new SiteCampaign(in);
		}

		public SiteCampaign[] newArray(int size)
		{
			// Returns an array of nulls of the requested size, as the Parcelable contract expects.
			return new SiteCampaign[size];
		}
	};
}
