/*
 * Makes sure a chain of nested maps exists in the context's parameter map along the
 * slash-separated varPath, creating only the missing levels and leaving existing levels and their
 * contents untouched.
 */
package com.dravino.web;

import com.dravino.ProcessorBase;

import java.util.HashMap;
import java.util.Map;

public class CreateVarProcessor extends ProcessorBase<WebStatemachineContext> {

    String varPath;

    @Override
    public void execute(WebStatemachineContext context) {
        Map parameters = context.getParameterMap();
        // "a/b" gives keys "a" then "b"; a leading slash yields an empty first key, and split
        // drops trailing empty segments.
        String[] segments = varPath.split("(\\/)");
        Map currentMap = parameters;
        for(String key: segments){
            if(currentMap.containsKey(key)){
                // An existing entry on the path must itself be a Map, or this cast throws.
                currentMap = (Map) currentMap.get(key);
            }else{
                Map map = new HashMap();
                currentMap.put(key,map);
                currentMap = map;
            }
        }

    }

    public void setVarpath(String varpath) {
        this.varPath = varpath;
    }
}
