/*
 * Attribute key whose equals and hashCode depend only on the identifier. Different subclasses with
 * the same identifier are therefore equal, and a null identifier makes both methods throw.
 */
package org.galretix.skunkworks.accelerationviewer.model.attributes;

public abstract class BaseAttribute {
    private String m_identifier;

    protected BaseAttribute(String identifier){
        m_identifier = identifier;
    }

    @Override
    public int hashCode() {
        return m_identifier.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof BaseAttribute && m_identifier.equals(((BaseAttribute) obj).m_identifier));
    }

    public String getIdentifier(){
        return m_identifier;
    }
    public abstract AttributeType getType();
}
