/*
 * Reads and writes metadata.xml with JDOM. The layout is a metadata root holding one study element
 * with id and name. That study holds one entity element, named by the entity type, which carries
 * id, name and an optional info attribute. save and load are the package entry points and hand off
 * to saveXml and loadXml. The public dataId field is the only state.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class DownloadedMetaData {
	/**
	 * Set by loadXml; saveXml reads it and needs it to be non-null.
	 */
	public DataId dataId;

	static void save(DownloadedMetaData metaData, File metaDataFile) throws Exception {
		saveXml(metaData, metaDataFile);
	}

	private static void saveXml(DownloadedMetaData metaData, File metaDataFile) throws Exception {
		Element root = new Element("metadata");
		Element study = new Element("study");
		// A null study id or name is written as an empty attribute value.
		study.setAttribute("id", toString(metaData.dataId.getStudyId()));
		study.setAttribute("name", toString(metaData.dataId.getStudyName()));
		root.addContent(study);
		// loadXml finds the entity only under the element names tag, deployment or individual, so
		// files load back only when the type's lower-case name is one of these.
		Element entity = new Element(metaData.dataId.getEntityTypeLowerCaseName());
		entity.setAttribute("id", toString(metaData.dataId.getEntityId()));
		entity.setAttribute("name", toString(metaData.dataId.getEntityName()));
		// Info is left out when it is null or empty, and loadXml then returns null for it.
		if (!empty(metaData.dataId.getEntityInfo())) {
			entity.setAttribute("info", metaData.dataId.getEntityInfo());
		}
		study.addContent(entity);
		Document doc = new Document(root);
		// The file is overwritten, and try-with-resources closes the stream even when writing
		// throws.
		try (OutputStream output = new FileOutputStream(metaDataFile)) {
			writeXmlDocument(doc, output);
		}
	}

	private static Document readXmlDocument(InputStream input) throws Exception {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		builder.setExpandEntities(false);
		Document doc = builder.build(input);
		return doc;
	}

	private static void writeXmlDocument(Document doc, OutputStream output) throws Exception {
		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
		outputter.output(doc, output);
	}

	static DownloadedMetaData load(File metaDataFile) throws Exception {
		return loadXml(metaDataFile);
	}

	private static DownloadedMetaData loadXml(File metaDataFile) throws Exception {
		Document doc;
		try (InputStream input = new FileInputStream(metaDataFile)) {
			doc = readXmlDocument(input);
		}
		Element root = doc.getRootElement();
		// If there is no study element, study is null and the next lines throw
		// NullPointerException, which checkTag catches and reports.
		Element study = root.getChild("study");
		DownloadedMetaData metaData = new DownloadedMetaData();
		Long studyId = toLong(study.getAttributeValue("id"));
		String studyName = study.getAttributeValue("name");

		Element entity;
		DataId.EntityType entityType;
		// Checked in a fixed order: if a study holds both a tag and a deployment element, the tag
		// is used.
		if (study.getChild("tag") != null) {
			entity = study.getChild("tag");
			entityType = DataId.EntityType.TAG;
		} else if (study.getChild("deployment") != null) {
			entity = study.getChild("deployment");
			entityType = DataId.EntityType.DEPLOYMENT;
		} else if (study.getChild("individual") != null) {
			entity = study.getChild("individual");
			entityType = DataId.EntityType.INDIVIDUAL;
		} else {
			throw new RuntimeException("no entity found");
		}

		// A missing id attribute gives a null Long, while a non-numeric id throws
		// NumberFormatException.
		Long entityId = toLong(entity.getAttributeValue("id"));
		String entityName = entity.getAttributeValue("name");
		String entityInfo = entity.getAttributeValue("info");

		metaData.dataId = new DataId(studyId, studyName, entityType, entityId, entityName, entityInfo);
		return metaData;
	}

	private static String toString(Long longValue) {
		if (longValue == null) {
			return "";
		}
		return longValue.toString();
	}

	private static String toString(String stringValue) {
		if (stringValue == null) {
			return "";
		}
		return stringValue;
	}

	/**
	 * null stays null; any other text must parse as a long or the call throws.
	 */
	private static Long toLong(String str) {
		if (str == null) {
			return null;
		}
		return new Long(str);
	}

	private static boolean empty(String str) {
		return str == null || str.length() == 0;
	}
}
