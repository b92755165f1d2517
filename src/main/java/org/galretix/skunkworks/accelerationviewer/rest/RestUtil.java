/*
 * Reads study, tag, individual and deployment records through a GalretixRestClient and turns them
 * into the viewer's own value objects. Callers first obtain a client with getRestClient and pass
 * it to each query; the queries share no state with each other. Each query reads records with
 * readAll and pulls fields out by name as strings, which the small parse helpers turn into Long,
 * DateTime or Boolean, mapping null or empty text to null. Deployments need three reads so that
 * tag and individual ids can be shown by name.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.awt.Component;
import java.awt.Frame;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.galretix.client.rest.GalretixRestClient;
import org.galretix.client.rest.Record;
import org.galretix.client.rest.RequestBuilderDeployment;
import org.galretix.client.rest.RequestBuilderIndividual;
import org.galretix.client.rest.RequestBuilderStudy;
import org.galretix.client.rest.RequestBuilderTag;
import org.galretix.client.rest.StaticDataBrowser;
import org.galretix.client.rest.StudyBrowser;
import org.galretix.skunkworks.accelerationviewer.DateTools;

public class RestUtil{
    /**
     * Every client built here targets the production base URL; parentComponent is cast to Frame,
     * so it must be a Frame or null.
     */
    public static GalretixRestClient getRestClient(String account, String password, Component parentComponent)throws Exception, IOException {
        GalretixRestClient restClient = new GalretixRestClient(GalretixRestClient.GALRETIX_BASE_URL_PROD, account, password, (Frame)parentComponent);
        return restClient;
    }

    /**
     * Requests studies sorted by name and keeps, in that order, only those whose i_can_see_data
     * field parses to true.
     */
    public static List<Study> getAvailableStudies(GalretixRestClient restClient)throws Exception {
        RequestBuilderStudy rbs = new RequestBuilderStudy();
        rbs.setSortAttributes(new String[]{"name"});
        List<Record> studies = restClient.readAll(rbs);
        
        System.out.println(" total studies: " + studies.size());
        
        List<Study> list = new ArrayList<>();
        for(Record r : studies){
            Boolean i_can_see_data = parseBoolean(r.getValue("i_can_see_data"));
            // A missing, empty or false flag drops the study; parseBoolean treats any text other
            // than "true" in any letter case as false, so "TRUE" keeps a study and "yes" drops it.
            if(i_can_see_data == null || i_can_see_data == false){
                continue;
            }
            String name = r.getValue("name");
            Long id = r.getLongValue("id");
            Study s = new Study(name, id);
            list.add(s);
        }
        System.out.println(" studies with data: " + list.size());
        return list;
    }
    
    /**
     * Looks up the id of the "acceleration" sensor type, then checks whether that id is among the
     * sensor type ids the study lists; checkStudyForGpsSensor repeats the same steps for "gps".
     */
    public static boolean checkStudyForAccSensor(GalretixRestClient restClient, String studyId) throws Exception{
        StaticDataBrowser staticDataBrowser = new StaticDataBrowser(restClient);
        String stAcc = staticDataBrowser.getSensorTypeId("acceleration");
        StudyBrowser studyBrowser = new StudyBrowser(studyId,restClient);
        boolean hasAccData = studyBrowser.getSensorTypeIds().contains(stAcc);
        System.out.println("hasAccData: "+hasAccData);
        return hasAccData;
    }
    
    public static boolean checkStudyForGpsSensor(GalretixRestClient restClient, String studyId) throws Exception{
        StaticDataBrowser staticDataBrowser = new StaticDataBrowser(restClient);
        String stGps = staticDataBrowser.getSensorTypeId("gps");
        StudyBrowser studyBrowser = new StudyBrowser(studyId,restClient);
        boolean hasGpsData = studyBrowser.getSensorTypeIds().contains(stGps);
        System.out.println("hasGpsData: "+hasGpsData);
        return hasGpsData;
    }
    
    /**
     * currentStudyId must not be null, since its text names the study in the request. Each id goes
     * through new Long, which throws NumberFormatException for a missing or non-numeric id and
     * ends the whole call.
     */
    public static List<Tag> getAvailableTags(GalretixRestClient restClient, Long currentStudyId)throws Exception {
        RequestBuilderTag rbt = new RequestBuilderTag(currentStudyId.toString());
        List<Tag> tags = new ArrayList<>();
        for(Record r : restClient.readAll(rbt)){
            tags.add(new Tag(new Long(r.getValue("id")), r.getValue("local_identifier")));
        }
        return tags;
    }
    
    public static List<Deployment> getAvailableDeployments(GalretixRestClient restClient, Long currentStudyId)throws Exception{
        RequestBuilderIndividual rbi = new RequestBuilderIndividual(currentStudyId.toString());
        // Only the two fields needed to build display names are requested.
        rbi.setSelectAttributes(Lists.newArrayList("id", "local_identifier"));
        List<Record> rawIndividuals = restClient.readAll(rbi);
        
        // Maps individual id to local_identifier; records with a blank id or a blank name are left
        // out, and a repeated id keeps the last name read. The tag map below follows the same
        // rules.
        Map<String, String> individualMap = new HashMap<>();
        for(Record r : rawIndividuals){
            String id = r.getValue("id");
            if(StringUtils.isBlank(id)){
                continue;
            }
            
            String name = r.getValue("local_identifier");
            if(StringUtils.isBlank(name)){
                continue;
            }
            
            individualMap.put(id, name);
        }
        
        RequestBuilderTag rtb = new RequestBuilderTag(currentStudyId.toString());
        rtb.setSelectAttributes(Lists.newArrayList("id", "local_identifier"));
        List<Record> rawTags = restClient.readAll(rtb);
        
        Map<String, String> tagMap = new HashMap<>();
        for(Record r : rawTags){
            String id = r.getValue("id");
            if(StringUtils.isBlank(id)){
                continue;
            }
            
            String name = r.getValue("local_identifier");
            if(StringUtils.isBlank(name)){
                continue;
            }
            
            tagMap.put(id, name);
        }
        
        RequestBuilderDeployment rbd = new RequestBuilderDeployment(currentStudyId.toString());
        rbd.setSelectAttributes(Lists.newArrayList("id", "local_identifier", "deploy_on_timestamp", "deploy_off_timestamp", "tag_id", "individual_id"));
        List<Record> rawDeployments = restClient.readAll(rbd);
        
        List<Deployment> deployments = new ArrayList<>();
        for(Record r : rawDeployments){
            String local_identifier = r.getValue("local_identifier");
            String deploy_on_timestamp = r.getValue("deploy_on_timestamp");
            String deploy_off_timestamp = r.getValue("deploy_off_timestamp");
            String id = r.getValue("id");
            String individualId = r.getValue("individual_id");
            String tagId = r.getValue("tag_id");
            
            // An empty local_identifier falls back to the id, so id "42" with local_identifier ""
            // shows as "#42"; blank but non-empty text such as " " is kept as it is.
            String deploymentDisplayName = MoreObjects.firstNonNull(Strings.emptyToNull(local_identifier), "#" + id);
            // An id missing from a lookup map, including one skipped for a blank name, shows as
            // "#" plus the raw id, for example "#17".
            String individualDisplayName = MoreObjects.firstNonNull(individualMap.get(individualId), "#" + individualId );
            String tagDisplayName = MoreObjects.firstNonNull(tagMap.get(tagId), "#" + tagId );
            // The raw local_identifier is passed alongside the display name, so it may still be
            // null or empty.
            deployments.add(new Deployment(parseLong(id), local_identifier, deploymentDisplayName, parseDateTime(deploy_on_timestamp), parseDateTime(deploy_off_timestamp), individualDisplayName, tagDisplayName));
        }
        
        return deployments;
    }
    
    /**
     * Unlike getAvailableDeployments, all individual fields are requested, and local_identifier is
     * passed through unchanged.
     */
    public static List<Individual> getAvailableIndividuals(GalretixRestClient restClient, Long currentStudyId)throws Exception{
        RequestBuilderIndividual rbi = new RequestBuilderIndividual(currentStudyId.toString());
        List<Individual> individuals = new ArrayList<>();
        for(Record r : restClient.readAll(rbi)){
            String local_identifier = r.getValue("local_identifier");
            String id = r.getValue("id");
            individuals.add(new Individual(parseLong(id), local_identifier));
        }
        return individuals;
    }
    
    /**
     * Null or empty text gives null; other text goes to new Long, so "12" gives 12 and "12a"
     * throws NumberFormatException.
     */
    static Long parseLong(String value){
        if(value == null || value.length() == 0){
            return null;
        }
        return new Long(value);
    }
    
    /**
     * Same null rule; non-empty text is parsed with the shared DateTools.dateFormatter, and text
     * that does not match its pattern throws.
     */
    static DateTime parseDateTime(String value){
        if(value == null || value.length() == 0){
            return null;
        }
        return DateTools.dateFormatter.parseDateTime(value);
    }
    
    /**
     * Null or empty text gives null, so callers can tell a missing flag apart from false.
     */
    private static Boolean parseBoolean(String stringValue){
        if(stringValue == null || stringValue.length() == 0){
            return null;
        }
        return new Boolean(stringValue);
    }   
    
}
