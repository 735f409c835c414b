/*
 * Builds the endpoint URLs for the task requests by appending paths and query strings to Domain().
 * Domain() picks the host from Core's test-domain switch. With the switch on, a non-null custom
 * domain wins over CoreConst.TestDomain; with it off, the release domain is used. "/api/" is
 * appended in every case.
 */
package com.session.tasks.api;

import com.session.core.Core;
import com.session.core.CoreConst;

public class ApiUrls {
	
	/**
	 * Ids are joined by string concatenation, so a null id puts the text "null" into the path.
	 */
	public static final String AudioList(Integer event_id){
		return Domain() + "audioList/" + event_id;
	}
	
	public static final String Call(Integer event_id){
		return Domain() + "call/" + event_id;
	}

	public static String Domain(){
		return Core.INSTANCE.getTestDomain().get() ?
				(Core.INSTANCE.getCustomDomain().get() != null ? Core.INSTANCE.getCustomDomain().get() + "/api/" : CoreConst.TestDomain + "/api/") :
				CoreConst.INSTANCE.getReleaseDomain() + "/api/";
	}

	/**
	 * Makes the same host choice as Domain() but without the "/api/" suffix, so the two selections
	 * have to stay in step.
	 */
	public static String DomainOnly(){
		return Core.INSTANCE.getTestDomain().get() ?
				(Core.INSTANCE.getCustomDomain().get() != null ? Core.INSTANCE.getCustomDomain().get() : CoreConst.TestDomain) :
				CoreConst.INSTANCE.getReleaseDomain();
	}

	public static final String Event(Integer eventId) {
		return Domain() + "events/" + eventId;
	}


	public static final String EventTypes() {
		return Domain() + "directory/eventTypes";
	}

	
	public static final String CallStatuses(Integer eventId) {
		return Domain() + "callStat/" + eventId;
	}
	

	public static final String Counter(Integer type) {
		return Domain() + "users/counter/" + type;
	}
	

	public static final String Counter(Integer type, Object typeCurrent){
		return Domain() + "users/counter/" + type + "/" + typeCurrent;
	}

	public static final String Events() {
		return Domain() + "events";
	}

	public static final String Events(boolean isActive) {
		// For example, Events(false) gives the base plus "events?event[is_open]=0".
		return Events() + "?event[is_open]=" + (isActive ? 1 : 0);
	}

	/**
	 * currentPage is sent unchanged as event[offset], with no conversion from page to row. For
	 * example, (7, 20, 2) ends in "contact]=7&event[limit]=20&event[offset]=2".
	 */
	public static final String EventsByContact(Integer synchroId, int rowsPerPage, int currentPage) {
		return Events() + "?event[person_bc][contact]=" + synchroId + "&event[limit]=" + rowsPerPage + "&event[offset]=" + currentPage;
	}

	public static final String EventsByParent(Integer parentId) {
		return Events() + "?event[parent]=" + parentId;
	}
	

	public static final String CallStatusList(){
		return Domain() + "callStatusList";
	}


	public static String UserAudioList(){
		return Domain() + "userAudioList";
	}
	

	public static String UserAudio(){
		return Domain() + "userAudio";
	}
	

	public static String UserAudio(Integer id){
		return UserAudio() + "/" + id;
	}



}
