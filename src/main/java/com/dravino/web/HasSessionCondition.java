/*
 * Tests whether the request's HTTP session holds an attribute named sessionName by scanning the
 * attribute names one by one.
 */
package com.dravino.web;

import java.util.Enumeration;
import java.util.Objects;

public class HasSessionCondition extends WebConditionBase {

    String sessionName;

    @Override
    public boolean isTrue() {
        // getSession() creates a session when none exists, so a first-time visitor gets an empty
        // one and the result is false.
        Enumeration attributeNames = context.getRequest().getSession().getAttributeNames();
        while(attributeNames.hasMoreElements()){
            String key = (String)attributeNames.nextElement();
            if(Objects.equals(key,this.sessionName)) return true;
        }
        return false;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }
}
