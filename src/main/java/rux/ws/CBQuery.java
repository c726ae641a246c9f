/*
 * Reads the local Couchbase Lite database to answer the app's queries about sites, campaigns,
 * surveys, rewards and orgs, and prepares a new survey for display. Site lookups first pick the
 * org channels to search: only Global.ACTIVE_CLIENT when it is set, otherwise every channel on the
 * device-user document. They then read each channel's "allSitesMap_" document, whose properties
 * map geohash strings to site ids, and load and filter the site documents. getNearbySites and
 * searchSitesWithParameter widen or narrow the geohash area, attach distances and cap the result
 * count. Static state is shared: LiveQueries supplies ready-made lists, and createNewSurvey fills
 * WSHelper's survey fields for later survey code.
 */
package rux.ws;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import ch.hsr.geohash.GeoHash;

import com.couchbase.lite.Document;
import com.couchbase.lite.SavedRevision;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.kobjects.base64.Base64;

import rux.app.Application;
import rux.app.utils.Logger;
import rux.bom.Common;
import rux.bom.MLHelper;
import rux.bom.QnrDataDetails;
import rux.bom.UserFactory;
import rux.bom.document.CampaignDocument;
import rux.bom.document.DeviceUserDocument;
import rux.bom.document.DocUtil;
import rux.bom.document.QnrDefDocument;
import rux.bom.document.QnrDocument;
import rux.bom.document.RewardDocument;
import rux.bom.document.RewardTypeDocument;
import rux.bom.document.SiteDocument;
import rux.misc.Global;
import rux.misc.LiveQueries;
import rux.misc.Util;
import rux.widget.ImageHelper;

/**
 * Holds only static helpers; nothing is instantiated, and the one field below is a process-wide
 * cache.
 */
public class CBQuery {
	/**
	 * Reward image cache keyed by reward id, size, rounding and locale; entries are added by
	 * getRewardImage and never removed in this class.
	 */
	private static HashMap<String, Bitmap> imageMap=new HashMap<String, Bitmap>();

	/**
	 * Hands back the list object held by LiveQueries itself, so callers see and share the same
	 * instance; no query runs here.
	 */
	public static List<QnrDocument> getAllSubmittedSurveys(Activity activity) {
		return LiveQueries.allSubmittedSurveys;
	}

	/**
	 * Returns the visible sites listed under one geohash cell across the chosen channels. A site
	 * id listed in the maps of two channels is added once per listing, since nothing here removes
	 * duplicates.
	 */
	protected static List<SiteDocument> getSitesBasedOnGeoHash(String geoHashString, Activity activity) {
		String allSitesMapName;
		String siteId = "";
		List<SiteDocument> sitesByGeoHashList = new ArrayList<SiteDocument>();
		Application application = (Application) activity.getApplication();
		List<String> currUserLoginChannels= new ArrayList<String>();		
		// An empty ACTIVE_CLIENT means no single org is active, so every org channel on the
		// device-user document is searched.
		if(Global.ACTIVE_CLIENT.equals("")){//link org
	  		String deviceUserDocId = "deviceuser_" + Common.getDeviceUserId();	  			
	   		Document deviceUserDoc= application.getDatabase().getDocument(deviceUserDocId);
	   		currUserLoginChannels=DocUtil.getListOfString(deviceUserDoc, "orgChannels");
		}else{
			currUserLoginChannels.add(Global.ACTIVE_CLIENT) ;//only the active org
		}
		Iterator channelsIt = currUserLoginChannels.iterator();
		while(channelsIt.hasNext()){				
		    allSitesMapName="allSitesMap_"+channelsIt.next();
			Document allSitesMap = application.getDatabase().getDocument(allSitesMapName);
			// The geohash string is itself the property key in the sites map, so the cell
			// precision the caller passes must match the precision of the keys stored there.
			List<String> sitesList = DocUtil.getListOfString(allSitesMap, geoHashString);
			Iterator it = sitesList.iterator();
			while (it.hasNext()) {
				siteId = (String) it.next();
				Document doc = application.getDatabase().getDocument(siteId);
				// Ids whose documents are missing are skipped silently.
				if(Util.isDocExist(doc)){
					SiteDocument site = new SiteDocument(doc);
					// Keeps sites that are not suspended and that either belong to the active org
					// or, with no active org, are not exclusive. The campaign lookup comes last,
					// so the && short-circuit spares it for sites that fail the cheaper checks,
					// and a site needs at least one onsite campaign to count.
					if (site.getSuspended() == false&&
			    			(String.valueOf(site.getOrgId()).equals(Global.ACTIVE_CLIENT) ||
			    					(Global.ACTIVE_CLIENT.equals("")&& site.getExclusive()==false)									
				    		) &&
				    		CBQuery.getSiteCampaigns(activity, site.getId()).size()>0){
		 		    	sitesByGeoHashList.add(site);
		 		    }
			    }
	        }
		}
		
		return sitesByGeoHashList;
	}

	/**
	 * Collects every site from every geohash entry of each channel's sites map, with no location
	 * limit; it is used for org-acronym searches.
	 */
	protected static List<SiteDocument> getAllSites(Activity activity) {			
		Application application = (Application) activity.getApplication();
		List<SiteDocument> sitesByGeoHashList = new ArrayList<SiteDocument>();
		List<String> sitesStringList = new ArrayList<String>();
		List<String> currUserLoginChannels= new ArrayList<String>();
		Map<String, Object> siteListMap = new HashMap<String, Object>();
		String allSitesMapName;
		Set<String> sitesStringSet=new HashSet<String>();
		if(Global.ACTIVE_CLIENT.equals("")){//link org
	  		String deviceUserDocId = "deviceuser_" + Common.getDeviceUserId();	  			
	   		Document deviceUserDoc= application.getDatabase().getDocument(deviceUserDocId);
	   		currUserLoginChannels=DocUtil.getListOfString(deviceUserDoc, "orgChannels");
		}else{
			currUserLoginChannels.add(Global.ACTIVE_CLIENT) ;//only the active org
		}
		Iterator channelsIt = currUserLoginChannels.iterator();
		while(channelsIt.hasNext()){									
			allSitesMapName="allSitesMap_"+channelsIt.next();
			Document allSitesMap = application.getDatabase().getDocument(allSitesMapName);
			siteListMap = new HashMap<String, Object>(allSitesMap.getProperties());
			// Properties whose values are not lists are skipped, so only geohash entries
			// contribute ids; the HashSet drops ids that repeat across cells or channels, which
			// also leaves the output order unspecified.
			for (Map.Entry<String, Object> eachGeo : siteListMap.entrySet()) {
				if (eachGeo.getValue() instanceof List) {
					@SuppressWarnings("unchecked")
					Iterator<String> siteListIt = ((List) eachGeo.getValue())
							.iterator();
					while (siteListIt.hasNext()) {
						String site = siteListIt.next();
						sitesStringSet.add(site);
					}
				}
			}
		}
			sitesStringList.addAll(sitesStringSet);
	        Iterator it = sitesStringList.iterator();
	        while (it.hasNext()) {
	        	String siteId = (String) it.next();
	        	Document doc = application.getDatabase().getDocument(siteId);
	        	if(Util.isDocExist(doc)){
	        		SiteDocument site = new SiteDocument(doc);
	        		// Because && binds tighter than ||, the siteCamps size check applies only in
	        		// the no-active-org branch; a site of the active org passes when unsuspended
	        		// even with no campaigns. The raw siteCamps list is checked here, not the
	        		// filtered campaigns.
	        		if (site.getSuspended() == false&&
			    			(String.valueOf(site.getOrgId()).equals(Global.ACTIVE_CLIENT)||
			    					(Global.ACTIVE_CLIENT.equals("")&& site.getExclusive()==false)&&site.getSiteCamps().size() > 0)
				    		) {
		 			    	sitesByGeoHashList.add(site);
		 			    }
	        	}		    
			}
		return sitesByGeoHashList;
	}

	/**
	 * Returns up to 10 sites within 50 km of the device. It scans a 3x3 block of precision-5
	 * geohash cells and widens the search when it finds too few. Any exception, including an
	 * unknown location, ends in the list built so far, which is empty until the final loop.
	 */
	public static List<SiteDocument> getNearbySites(Activity activity) {
		List<SiteDocument> sitesByGeoHash = new ArrayList<SiteDocument>();
		List<SiteDocument> finalSites = new ArrayList<SiteDocument>();
		try {
			Location deviceLocation = Util.getLocation(activity);
			if (deviceLocation == null) {
				throw new Exception(MLHelper.get("failLocation"));
			}
			double latitude = deviceLocation.getLatitude();
			double longitude = deviceLocation.getLongitude();
			String geoHashStringPrecision5 = GeoHash.geoHashStringWithCharacterPrecision(latitude, longitude, 5);
			sitesByGeoHash.addAll(getSitesBasedOnGeoHash(geoHashStringPrecision5, activity));
			GeoHash geoHash5 = GeoHash.withCharacterPrecision(latitude, longitude, 5);
			// getAdjacent gives the 8 cells around the centre cell, so together with it this
			// covers a 3x3 block.
			GeoHash[]geoHashesPrecision5 = geoHash5.getAdjacent();
			for (int i = 0; i < geoHashesPrecision5.length; i++) {
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(geoHashesPrecision5[i].toBase32(), activity));
			}
			// With fewer than 10 hits, for example 8, the results are discarded and the search is
			// redone with the much larger precision-3 cell and its 8 neighbours.
			if (sitesByGeoHash.size() < 10) {
				// too few sites: retry with a wider area
				sitesByGeoHash.clear();
				String geoHashStringPrecision3 = GeoHash.geoHashStringWithCharacterPrecision(latitude, longitude, 3);
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(geoHashStringPrecision3, activity));
				GeoHash geoHash3 = GeoHash.withCharacterPrecision(latitude, longitude, 3);
				GeoHash[]geoHashesPrecision3 = geoHash3.getAdjacent();
				for (int i = 0; i < geoHashesPrecision3.length; i++) {
					sitesByGeoHash.addAll(getSitesBasedOnGeoHash(geoHashesPrecision3[i].toBase32(), activity));
				}
			} else if (sitesByGeoHash.size() < 30) {
				// intermediate neighbours
				GeoHash nw = geoHash5.getNorthernNeighbour().getWesternNeighbour();
				GeoHash ne = geoHash5.getNorthernNeighbour().getEasternNeighbour();
				GeoHash sw = geoHash5.getSouthernNeighbour().getWesternNeighbour();
				GeoHash se = geoHash5.getSouthernNeighbour().getEasternNeighbour();

				GeoHash nww = nw.getNorthernNeighbour().getWesternNeighbour();
				GeoHash nn = nw.getNorthernNeighbour();
				GeoHash nnNw = nw.getNorthernNeighbour().getEasternNeighbour();
				GeoHash nnN = ne.getNorthernNeighbour();
				GeoHash nnE = ne.getNorthernNeighbour().getEasternNeighbour();
				GeoHash sww = nw.getWesternNeighbour();
				GeoHash see = ne.getEasternNeighbour();
				GeoHash ssnw = nw.getWesternNeighbour().getSouthernNeighbour();
				GeoHash ssne = ne.getEasternNeighbour().getSouthernNeighbour();
				GeoHash sww2 = sw.getWesternNeighbour();
				GeoHash see2 = se.getEasternNeighbour();
				GeoHash ssw = sw.getSouthernNeighbour().getWesternNeighbour();
				GeoHash sss = sw.getSouthernNeighbour();
				GeoHash sseNw = sw.getSouthernNeighbour().getEasternNeighbour();
				GeoHash sss2 = se.getSouthernNeighbour();
				GeoHash sseNe = se.getSouthernNeighbour().getEasternNeighbour();

				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(nww.toBase32(), activity));
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(nn.toBase32(), activity));
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(nnNw.toBase32(), activity));
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(nnN.toBase32(),activity));
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(nnE.toBase32(),activity));
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(sww.toBase32(), activity));
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(see.toBase32(), activity));
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(ssnw.toBase32(), activity));
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(ssne.toBase32(), activity));
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(sww2.toBase32(), activity));
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(see2.toBase32(), activity));
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(ssw.toBase32(), activity));
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(sss.toBase32(), activity));
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(sseNw.toBase32(), activity));
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(sss2.toBase32(), activity));
				sitesByGeoHash.addAll(getSitesBasedOnGeoHash(sseNe.toBase32(), activity));
			}

			for (SiteDocument site : sitesByGeoHash) {
				// Distance is set on every candidate before sorting, so the ordering and the 50000
				// m filter below both see it.
				long distanceResult = calculateDistance(site.getLatitude(),	site.getLongitude(), deviceLocation);
				site.setDistance(distanceResult);
			}
			// Relies on SiteDocument's natural ordering; the cut-off loop then takes the first
			// qualifying sites in that order.
			Collections.sort(sitesByGeoHash);
			for (SiteDocument site : sitesByGeoHash) {
				// Distances are in metres, so 50000 is 50 km; farther sites are skipped without
				// ending the loop, and it stops once 10 sites are taken.
				if (site.getDistance() < 50000) {
					finalSites.add(site);
					if (finalSites.size() == 10) {
						break;
					}
				}
			}
			return finalSites;

		}
		catch (Exception ex) {
		}
		return finalSites;
	}

	/**
	 * Searches site text near the device, or across all of an org's sites when the query starts
	 * with that org's acronym. It returns at most 50 ranked sites that have matching campaigns.
	 */
	public static List<SiteDocument> searchSitesWithParameter(Activity activity, String paramName, String orgId) {
		List<SiteDocument> sortedSiteList = new ArrayList<SiteDocument>();
		boolean isSearchByOrgAcronym = false;
		List<SiteDocument> allSitesList = new ArrayList<SiteDocument>();
		List<SiteDocument> orderedSiteList = new ArrayList<SiteDocument>();
		Application application = (Application) activity.getApplication();
		Document orgDocument = application.getDatabase().getDocument(
				"org_" + orgId);
		// a leading org acronym switches to searching all sites of the org
		if (DocUtil.getString(orgDocument, "acronym") == null || DocUtil.getString(orgDocument, "acronym").equals("")) {
			isSearchByOrgAcronym = false;
		}
		else {
			String orgCode = DocUtil.getString(orgDocument, "acronym");
			// Only the first word is tested, but the acronym's length is cut from the whole query.
			// With acronym "ABC", "abc cafe" becomes "cafe", and "abcdef" also matches and becomes
			// "def".
			String firstWord = paramName.split(" ")[0];

			if (firstWord.toLowerCase().startsWith(orgCode.toLowerCase())) {
				isSearchByOrgAcronym = true;
				paramName = paramName.substring(orgCode.length()).trim();
			}
		}
		try {
			Location deviceLocation = Util.getLocation(activity);
			// An alert is shown whenever the location is missing or flagged undetected, but the
			// method returns early only when there is no location at all; a non-null location is
			// still used.
			if (deviceLocation == null|| Util.locationUndetected) {
				Util.alertNoLocationService(activity);
				if (deviceLocation == null)
					return sortedSiteList;
			}
			double latitude = deviceLocation.getLatitude();
			double longitude = deviceLocation.getLongitude();
			if (isSearchByOrgAcronym) {
				allSitesList = getAllSites(activity);
			}
			else {
				// A plain search looks only in the precision-3 cell and its 8 neighbours, a wider
				// area than getNearbySites starts with.
				allSitesList.addAll(getSitesBasedOnGeoHash(GeoHash
						.geoHashStringWithCharacterPrecision(latitude,
								longitude, 3), activity));
				GeoHash geoHash3 = GeoHash.withCharacterPrecision(
						latitude, longitude, 3);
				GeoHash[] geoHashesPrecision3 = geoHash3.getAdjacent();
				for (int i = 0; i < geoHashesPrecision3.length; i++) {
					allSitesList.addAll(getSitesBasedOnGeoHash(
							geoHashesPrecision3[i].toBase32(), activity));
				}
			}

			for (SiteDocument site : allSitesList) {
				// An acronym query with nothing after the acronym matches every site. Otherwise
				// the match is a case-insensitive substring test on the site's search text; the
				// middle clause adds nothing beyond the last one.
				if ((isSearchByOrgAcronym && paramName.isEmpty())
						|| (isSearchByOrgAcronym && site.getSearchtext()
						.toLowerCase().contains(paramName.toLowerCase()))
						|| (site.getSearchtext().toLowerCase()
								.contains(paramName.toLowerCase()))) {
					long distanceResult = calculateDistance(
							site.getLatitude(), site.getLongitude(),
							deviceLocation);
					site.setDistance(distanceResult);
					// Acronym searches keep sites with offsite campaigns and plain searches keep
					// sites with onsite ones. The campaign list is built twice, once to test and
					// once to store on the site.
					if (getSiteCampaigns(activity, site.getId(),
							isSearchByOrgAcronym).size() > 0) {
						site.setSiteCampaigns(getSiteCampaigns(activity,
								site.getId(), isSearchByOrgAcronym));
						orderedSiteList.add(site);
					}
				}
			}
		}
		catch (Exception ex) {
		}
		// for ranking Sites
		Collections.sort(orderedSiteList);
		for (SiteDocument site : orderedSiteList) {
			if (!isSearchByOrgAcronym) {
				// Plain searches keep sites under 100 km, up to 50; acronym searches take the
				// first 50 in sorted order whatever their distance.
				if (site.getDistance() < 100000) {
					sortedSiteList.add(site);
					if (sortedSiteList.size() >= 50)
						break;
				}
			}
			else {
				sortedSiteList.add(site);
				if (sortedSiteList.size() >= 50)
					break;
			}
		}
		return sortedSiteList;
	}

	/**
	 * Returns the straight-line distance in metres from the device to the given point, from
	 * Location.distanceTo, with the fraction dropped (1234.9 becomes 1234). A null device location
	 * gives 0, so such sites rank as nearest in distance-based filters.
	 */
	public static long calculateDistance(double latitude, double longitude,
			Location deviceLocation) {
		double distanceResult;

		if (deviceLocation==null)
      		distanceResult=0;
		else {	
			double deviceLatitude = deviceLocation.getLatitude();
			double deviceLongitude = deviceLocation.getLongitude();
			Location targetLocation = new Location("currLocation");
			targetLocation.setLatitude(deviceLatitude);
			targetLocation.setLongitude(deviceLongitude);
			Location centerLocation = new Location("siteLocation");
			centerLocation.setLatitude(latitude);
			centerLocation.setLongitude(longitude);
			distanceResult = targetLocation.distanceTo(centerLocation);
		}
		return (long) distanceResult;
	}

	/**
	 * Decodes the org document's base64 "orgLogo" into a bitmap and also stores it through
	 * WSHelper.putOrgLogos. The key is the org id cast to int followed by "logo", so org 42 gives
	 * "42logo". An empty string, a missing property (toString on null throws) or bad image data
	 * all give null.
	 */
	public static Bitmap getOrgLogo(Activity activity, long orgId) {
		Document doc = ((Application) activity.getApplication()).getDatabase().getDocument("org_" + orgId);
		if (doc != null) {
			try {
				String accountLogo = doc.getCurrentRevision().getProperty("orgLogo").toString();
				if(!accountLogo.isEmpty()){//only when a logo is set, the base64 string can be empty
					byte[] decodedString = Base64.decode(accountLogo);
					Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					WSHelper.putOrgLogos((int) orgId+"logo", bitmap);
					return bitmap;
				}
			}catch(Exception e){
				return null;
			}
		}
		return null;
	}
	/**
	 * Returns the org's "geoData" property as text, defaulting to "true"; a missing property
	 * throws inside the try and so also yields "true".
	 */
	public static String getGeoData(Activity activity, long orgId) {
		Document doc = ((Application) activity.getApplication()).getDatabase().getDocument("org_" + orgId);
		String geoData="true";
		if (doc != null){
			try {
				String accountGeoData = doc.getCurrentRevision().getProperty("geoData").toString();
				if(accountGeoData!=null){
					geoData=accountGeoData;
				}
			}catch(Exception e){
				return geoData;
			}
		}
		return geoData;
	}

	public static void checkDeviceVersion(Activity activity) {
		// Reads the upgrade document of the active org, or of org "0" when none is active.
		Document docAppDataAndroid = ((Application) activity.getApplication()).getDatabase().getDocument("appDataAndroid_" + (Global.ACTIVE_CLIENT.equals("")?"0":Global.ACTIVE_CLIENT));
		if(docAppDataAndroid!=null){
			try {
				// Resetting first means a later failure, such as a missing or non-numeric
				// "version", leaves the flag at 0 (no upgrade) rather than a stale value.
				Global.NEED_UPGRADE=0;
				int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		        SavedRevision rev = docAppDataAndroid.getCurrentRevision();
		        // Example: installed versionCode 15 and document version 17 with optional "false"
		        // gives 1; any other optional value gives 2; version 15 or lower leaves 0.
		        if(versionCode < Integer.parseInt(rev.getProperty("version").toString())){
		        	// 1 = mandatory upgrade, 2 = optional upgrade
		        	if(rev.getProperty("optional").toString().equals("false")){
		        		Global.NEED_UPGRADE=1;
		        	}else{
		        		Global.NEED_UPGRADE=2;
		        	}
		        }
			}catch(Exception e){

			}	
		}
	}

	/**
	 * Loads the device-user document into Global.deviceUser and then sets the initial locale id.
	 * It does nothing when the database is not ready or the document does not exist, and logs any
	 * failure without rethrowing.
	 */
	public static void initDeviceUser(Activity activity) {
		if (Util.isCBReady(activity)) {
			String deviceUserId =""+Common.getDeviceUserId();
			String deviceUserDocId = "deviceuser_" + deviceUserId;
			Document deviceUser = ((Application) activity.getApplication()).getDatabase().getDocument(deviceUserDocId);
			try{
				if(Util.isDocExist(deviceUser)){
					Global.deviceUser=new DeviceUserDocument(deviceUser);
					UserFactory.setInitLcid(activity);
				}
			}catch(Exception e1){
				Logger.write("CBQuery.initDeviceUser(): "+e1.getMessage());
			}
		}
	}

	/**
	 * Errors are logged and reported as false, so callers cannot tell a failed lookup from a
	 * missing document.
	 */
	public static boolean deviceUserDocumentExists(Activity activity) {
		boolean docExist;
		try {
			String deviceUserDocId = "deviceuser_" + Common.getDeviceUserId();
			docExist = Util.isDocExist(((Application) activity.getApplication()).getDatabase().getDocument(deviceUserDocId));
		}catch(Exception e){
			Logger.write("CBQuery.deviceUserDocumentExists(activity): "+e.getMessage());
			docExist = false;
		}
		return docExist;
	}

	// true only if every channel has its sites map and there is at least one channel
	public static boolean allSitesMapDocumentExists(Activity activity) {
		// Starts false so an empty channel list yields false. An exception is logged and returns
		// whatever was reached before it, which can be true if an earlier map was found.
		boolean allExist = false;
		try {
			Application application = (Application) activity.getApplication();
			List<String> currUserLoginChannels= new ArrayList<String>();
			if(Global.ACTIVE_CLIENT.equals("")){//link org
				String deviceUserDocId = "deviceuser_" + Common.getDeviceUserId();
				currUserLoginChannels=DocUtil.getListOfString(application.getDatabase().getDocument(deviceUserDocId), "orgChannels");
			}else{
				currUserLoginChannels.add(Global.ACTIVE_CLIENT);
			}
			Iterator channelsIt = currUserLoginChannels.iterator();
			while(channelsIt.hasNext()){
				String allSitesMapName="allSitesMap_"+channelsIt.next();
				if(!Util.isDocExist(application.getDatabase().getDocument(allSitesMapName))){
					return false;
				}
				allExist = true;
			}
		}catch(Exception e){
			Logger.write("CBQuery.allSitesMapDocumentExists(activity): "+e.getMessage());
		}
		return allExist;
	}

	/**
	 * Returns a site's campaigns that are onsite only (offsite access off) and allowed on this
	 * platform. Campaign ids are parsed as longs, so a non-numeric id throws NumberFormatException
	 * to the caller, and each campaign is fetched up to three times.
	 */
	public static List<CampaignDocument> getSiteCampaigns(Activity activity, long siteId) {
		List<CampaignDocument> siteCampaigns = new ArrayList<CampaignDocument>();
		for (String campId : SiteDocument.getSingleSite(activity, siteId).getSiteCamps()) {
			if (!CampaignDocument.getSingleCampaign(activity, Long.parseLong(campId)).getAllowOffsiteAccess()
					&& CampaignDocument.getSingleCampaign(activity, Long.parseLong(campId)).allowPlatform()) {
				siteCampaigns.add(CampaignDocument.getSingleCampaign(activity, Long.parseLong(campId)));
			}
		}
		return siteCampaigns;
	}

	// offsite campaigns when searching by org acronym, onsite campaigns otherwise
	public static List<CampaignDocument> getSiteCampaigns(Activity activity, long siteId, boolean isSearchByOrgAcronym) {
		List<CampaignDocument> siteCampaigns = new ArrayList<CampaignDocument>();
		for (String campId : SiteDocument.getSingleSite(activity, siteId).getSiteCamps()) {
			// Both branches also require allowPlatform; with the flag false this gives the same
			// result as the two-argument overload.
			if ((isSearchByOrgAcronym && CampaignDocument.getSingleCampaign(activity, Long.parseLong(campId)).getAllowOffsiteAccess()
					|| !isSearchByOrgAcronym && !CampaignDocument.getSingleCampaign(activity, Long.parseLong(campId)).getAllowOffsiteAccess())
					&& CampaignDocument.getSingleCampaign(activity, Long.parseLong(campId)).allowPlatform()) {
				siteCampaigns.add(CampaignDocument.getSingleCampaign(activity, Long.parseLong(campId)));
			}
		}
		return siteCampaigns;
	}

	/**
	 * Like the survey getters, these return the shared LiveQueries lists directly, not copies.
	 */
	public static List<RewardDocument> getRewards(Activity activity) {
		return LiveQueries.activeRewards;
	}
	public static List<RewardDocument> getAllRewards(Activity activity) {
		return LiveQueries.allRewards;
	}
	public static List<QnrDocument> getAllSurveys(Activity activity) {
		return LiveQueries.allSurveys;
	}

	/**
	 * Returns the latest submission time of a non-empty answer to the named question among valid
	 * submitted surveys of one campaign, or null if there is none. isAnswerApplicable is true
	 * exactly when dateMax is set.
	 */
	public static Date getLastAnsweredDemographicQtn(String qtnName, long campId) throws ParseException {
		Date dateMax = null;		
		boolean isAnswerApplicable =false;
		List<QnrDocument>surveysList=getAllSurveys(null) ;
			for (QnrDocument survey : surveysList) {
	   			final SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	   			if (survey.getCampId().equals(Long.toString(campId))
						&& survey.getStatus().equals("submitted")
						&& survey.getInvalid()==0) {
					String answer =survey.getAnswer(qtnName);
					String strDate=survey.getSubmittedDate();
					// The date is parsed before the answer is checked, so an unparseable submitted
					// date on any matching survey throws ParseException even when its answer is
					// empty.
					Date date= dateFormat.parse(strDate);
					if (!answer.equals("")) {
						isAnswerApplicable = true;
						if (dateMax == null) {
							dateMax = date;
						}
						else if (date.after(dateMax)) {
							dateMax = date;
						}
					}
				}
			}
			if (!isAnswerApplicable) {
				return null;
			}
			else {
				return dateMax;
			}
	}

    /**
     * Builds the shared WSHelper survey state from the campaign's questionnaire definition in the
     * requested language and returns it wrapped in a new QnrDataDetails. It returns null after
     * logging an error event if building fails; the questionnaire and site lookups before the try
     * can still throw to the caller.
     */
    public static QnrDataDetails createNewSurvey(Activity activity, QnrDataDetails qnrDataDetails, boolean isDeviceOffline) {
		QnrDefDocument singleDemoQnr;
			singleDemoQnr=QnrDefDocument.getSingleQnr(activity, CampaignDocument.getSingleCampaign(activity, qnrDataDetails.getCampId()).getQnrId(), qnrDataDetails.getLcid());
		SiteDocument siteObj=SiteDocument.getSingleSite(activity, qnrDataDetails.getSiteId());
		try{
			String qtnString= singleDemoQnr.getQnrData();
			ParsedResponse parsedResponse= new ParsedResponse(qtnString);
			WSHelper.surveyQuestions=parsedResponse.getReturn();
			// Context values are appended to the parsed questionnaire so later code reads them
			// from the same tuple; networkStatus is true when the device is online.
			WSHelper.surveyQuestions.putElem(new Tuple("campId", "int", qnrDataDetails.getCampId()));
			WSHelper.surveyQuestions.putElem(new Tuple("siteId", "int", qnrDataDetails.getSiteId()));
			WSHelper.surveyQuestions.putElem(new Tuple("mode", "string", qnrDataDetails.getMode()));
			WSHelper.surveyQuestions.putElem(new Tuple("lcid", "string", singleDemoQnr.getLcid()));
            WSHelper.surveyQuestions.putElem(new Tuple("networkStatus", "boolean", !isDeviceOffline));
			WSHelper.answersList=null;
			WSHelper.answersList=new ArrayList<>();//reset the answersList answers
            WSHelper.qtns=WSHelper.surveyQuestions.getElemByKey("qtns");
            // map question name to its index
            ArrayList<Tuple> qtnList=(ArrayList<Tuple>) WSHelper.qtns.getValue();
            String qtnName;
            // qtnIndex maps each question name to its position, for example the third question's
            // name to 2; entries are added or overwritten but not cleared here.
            for(int j=0;j<qtnList.size();j++){
            	qtnName=qtnList.get(j).getElemByKey("name").getStringVal();
                WSHelper.qtnIndex.put(qtnName, j);
            }
            for(int i=0;i<WSHelper.qtns.countElems();i++){
            	Tuple qtnTuple=WSHelper.qtns.getElemByIndex(i);
            	String qtnRepeatCategoryName=qtnTuple.getElemByKey("rptCatType").getStringVal();
				Tuple qtnTupleRptCatTypeList=qtnTuple.getElemByKey("rptCatTypeList");
				List<Tuple> qtnTupleRptCatTypeListExtractSpinner=qtnTupleRptCatTypeList.getArray();
				List<String>rptCatTypeList=new ArrayList<String>();
				String loopRptCatTypeItem="";
				for(Tuple elem:qtnTupleRptCatTypeListExtractSpinner){
					loopRptCatTypeItem=elem.getStringVal();
					rptCatTypeList.add(loopRptCatTypeItem);
				}
				// A question is demographic when its own repeat category or any entry of its
				// category list is DEMO_GRAPHIC.
				if(qtnRepeatCategoryName.equals("DEMO_GRAPHIC")||rptCatTypeList.contains("DEMO_GRAPHIC")) {
					// hide a demographic question that is already answered and not yet expired
        			Date qtnDemographicExpiryDateObjDate=qtnTuple.getElemByKey("expiryRptCatType").getDateVal();
					String qtnLabel=qtnTuple.getElemByKey("name").getStringVal();
					Date answeredDemoDate=getLastAnsweredDemographicQtn(qtnLabel,qnrDataDetails.getCampId());
					
					// Once answered, the question is hidden when it has no expiry, when its expiry
					// does not fall after the last answer, or when the current time is not yet
					// past the expiry. Example: answered on day 10 with expiry on day 20 is hidden
					// on day 15 and shown again on day 25. Never-answered questions always stay
					// visible.
					if ((qtnDemographicExpiryDateObjDate==null&&answeredDemoDate!=null)
							||(answeredDemoDate != null  
    							&& (qtnDemographicExpiryDateObjDate==null 
            						|| !(Util.dateToDate(qtnDemographicExpiryDateObjDate).after(Util.dateToDate(answeredDemoDate))
            								||(Util.dateToDate(qtnDemographicExpiryDateObjDate).equals(Util.dateToDate(answeredDemoDate))))
																    		
        					 			|| !Util.dateToDate(Util.getCurrentTime()).after(Util.dateToDate(qtnDemographicExpiryDateObjDate))))){
						
						qtnTuple.putElem(new Tuple("appRule", "string", "1=0"));
				    	qtnTuple.putElem(new Tuple("answer", "string", ""));
					}
				}
			
				Tuple qtnPicklistOptions;
            	// Only questions flagged randomOrder get their picklist options shuffled; the
            	// shuffled tuple is put back into the picklist.
            	boolean randomOrder=qtnTuple.getElemByKey("randomOrder").getBooleanVal();
            	if(randomOrder){
            		qtnPicklistOptions=qtnTuple.getElemByKey("picklist").getElemByKey("options");
            		Tuple qtnPicklistOptionsRandom=randomOption(qtnPicklistOptions);
            		qtnTuple.getElemByKey("picklist").putElem(qtnPicklistOptionsRandom);
            	}
            }
            // Resets the navigation indices to -1 so survey navigation starts before the first
            // question.
            WSHelper.currentIndex=-1;
            WSHelper.previousIndex=-1;
			Global.sendFACategoryAsEvent(activity, "NewSurvey", "CBSurveyStartedForCamp",String.valueOf(qnrDataDetails.getCampId()),siteObj.getName());
			Global.sendFACategoryAsEvent(activity, "NewSurvey", "CBSurveyStartedForSite",siteObj.getName(),String.valueOf(qnrDataDetails.getUserId()));

		}catch(Exception e){
			Global.sendFACategoryAsEvent(activity, "NewSurvey", "CBSurveyStartedError", String.valueOf(qnrDataDetails.getCampId()),siteObj.getName());
			return null;
		}
		return new QnrDataDetails(WSHelper.surveyQuestions);
    }

	/**
	 * Returns a reward's image from the cache or, on a miss, loads it, rounds it with radius 10 if
	 * asked, and caches it. Reward 7, small, not rounded is cached under "7truefalse" followed by
	 * the locale id, so each variant and locale has its own entry.
	 */
	public static Bitmap getRewardImage(Long rewardId, boolean small, boolean rounded, Activity activity){
		String cacheKey = rewardId.toString() + small + rounded + Common.getLocaleLcid();
		Bitmap finalImage = imageMap.get(cacheKey);
    	if(finalImage==null){
    		RewardTypeDocument thisReward = RewardTypeDocument.getSingleReward(activity, rewardId);
    		finalImage = small? thisReward.getImageSmall(): thisReward.getImage();
    		if(rounded)
    			finalImage = ImageHelper.getRoundedCornerBitmap(finalImage, 10);
    		imageMap.put(cacheKey, finalImage);
    	}
    	return finalImage;
    }

    // shuffles the options, leaving those marked fixedPosition in place
    private static Tuple randomOption(Tuple tuple) {
          // Tuples that are not arrays, or whose value is not a List, come back unchanged.
          if(tuple.isArray()){
            if(!(tuple.value instanceof List)){
              return tuple;
            }else{
              List<Tuple> answers = (List) tuple.value;
              
              List<Integer> fixedPosition=new ArrayList<Integer>();
              // Records the indices of options flagged fixedPosition so the shuffle can leave them
              // where they are.
              for(int k=0;k<answers.size();k++){
                if(tuple.getElemByIndex(k).getElemByKey("fixedPosition").getBooleanVal()){
                  fixedPosition.add(k);
                }       
              }
            // A Fisher-Yates pass from the end that skips fixed indices and redraws r until it
            // hits a non-fixed index in 0..j. With 4 options and index 1 fixed, j=3 swaps with 0,
            // 2 or 3; j=2 swaps with 0 or 2; j=1 is skipped. The redraw always ends, since r equal
            // to j is a valid choice.
            for (int j=answers.size()-1;j>0; j--) {
                if (!fixedPosition.contains(j)) {   
                  int r;
                  do{
                      r =new Random().nextInt(j + 1);
                  }while (fixedPosition.contains(r));
                  Tuple selectAns = answers.get(j);
                  answers.set(j,answers.get(r));  
                  answers.set(r,selectAns);
                }
              }
              // The list was shuffled in place, so the same tuple is returned with its options
              // reordered.
              tuple.value = answers;
            }
          }
            return tuple;
        }
}
