/*
 * Identifies one tag, deployment or individual within a study by ids and display names. The public
 * six-argument constructor takes every value directly. The other three copy values from REST model
 * objects and fix the entity type; only the deployment form fills entityInfo, from the
 * deployment's date range. All fields are final, so an instance never changes once built.
 */
package org.galretix.skunkworks.accelerationviewer;

import de.dev3dyne.skunkworks.shared.utils.StdUtils;

import org.galretix.skunkworks.accelerationviewer.rest.Deployment;
import org.galretix.skunkworks.accelerationviewer.rest.Individual;
import org.galretix.skunkworks.accelerationviewer.rest.Study;
import org.galretix.skunkworks.accelerationviewer.rest.Tag;

public class DataId 
{
	public enum EntityType
	{
		TAG,
		DEPLOYMENT,
		INDIVIDUAL
	}
	
	private final Long studyId;
	private final String studyName;
	private final EntityType entityType;
	private final Long entityId;
	private final String entityName; 
	private final String entityInfo;
	
	
	public DataId(Long studyId, String studyName, EntityType entityType, Long entityId, String entityName, String entityInfo)
	{
		this.studyId = studyId;
		this.studyName = studyName;
		this.entityId = entityId;
		this.entityName = entityName;
		this.entityType = entityType;
		this.entityInfo = entityInfo;
	}
	
	public DataId(Study study, Tag tag)
	{
		studyId = study.getId();
		studyName = study.getName();
		entityType = EntityType.TAG;
		entityId = tag.getId();
		entityName = tag.getName();
		entityInfo = null;
	}
	
	DataId(Study study, Deployment deployment)
	{
		studyId = study.getId();
		studyName = study.getName();
		entityType = EntityType.DEPLOYMENT;
		entityId = deployment.getId();
		entityName = deployment.getName();
		entityInfo = deployment.getDateRangeInfo();
	}
	
	DataId(Study study, Individual individual)
	{
		studyId = study.getId();
		studyName = study.getName();
		entityType = EntityType.INDIVIDUAL;
		entityId = individual.getId();
		entityName = individual.getName();
		entityInfo = null;
	}
	
	String getEntityTypeLowerCaseName()
	{
		// Yields tag, deployment or individual, from the enum constant names.
		return entityType.toString().toLowerCase();
	}
	
	public String getStudyName()
	{
		return studyName;
	}
	
	public String getEntityName()
	{
		return entityName;
	}
	
	public String getEntityInfo()
	{
		return entityInfo;
	}
	
	public String getEntityNameOrId()
	{
		// Falls back to # plus the id when StdUtils.empty reports the name empty, so an unnamed
		// entity with id 42 shows as #42; a null id gives #null.
		if (!StdUtils.empty(getEntityName())) return getEntityName();
		else return "#"+getEntityId();
	}
	
	public Long getStudyId()
	{
		return studyId;
	}

	public EntityType getEntityType()
	{
		return entityType;
	}

	public Long getEntityId()
	{
		return entityId;
	}
}
