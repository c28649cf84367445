/*
 * Holds one web request's state: the servlet request and response, a ModelAndView, and a parameter
 * map that processors and conditions read and write. The request constructor fills the map from
 * application, session and request attributes, in that order so later scopes overwrite earlier
 * ones, then adds form parameters and a JSON body without ever replacing an attribute key.
 * Bracketed parameter names are folded into nested maps and lists by buildParameterMap, and a JSON
 * body into maps and lists by toMap. The no-argument constructor leaves the map null until
 * setParameterMap is called.
 */
package com.dravino.web;

import com.common.utils.StreamUtils;
import com.dravino.StatemachineContextBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.servlet.ModelAndView;

public class WebStatemachineContext extends StatemachineContextBase {
    HttpServletRequest request;
    HttpServletResponse response;
    private Map<String, Object> parameterMap;
    /**
     * Created with the context so processors can add model objects without a null check.
     */
    private ModelAndView modelAndView = new ModelAndView();

    public WebStatemachineContext(){

    }
    public WebStatemachineContext(HttpServletRequest request, HttpServletResponse response){
        this();
        this.request = request;
        this.response = response;
        curStateName = "";

        parameterMap = new HashMap<>();
        Enumeration<String> appScopes = request.getServletContext().getAttributeNames();
        while (appScopes.hasMoreElements()){
            String key = appScopes.nextElement();
            Object value = request.getServletContext().getAttribute(key);
            parameterMap.put(key,value);
        }

        // getSession() creates a session when the request has none.
        Enumeration<String> sessionScopes = request.getSession().getAttributeNames();
        while (sessionScopes.hasMoreElements()){
            String key = sessionScopes.nextElement();
            Object value = request.getSession().getAttribute(key);
            parameterMap.put(key,value);
        }

        Enumeration<String> requestScopes = request.getAttributeNames();
        while (requestScopes.hasMoreElements()){
            String key = requestScopes.nextElement();
            Object value = request.getAttribute(key);
            parameterMap.put(key,value);
        }
        // Snapshot of attribute keys: form parameters and JSON fields with these names are
        // skipped, so client input can't override an attribute. JSON values do overwrite a form
        // parameter of the same name.
        Set<String> scopedKeys = new HashSet<>(parameterMap.keySet());
        
        Map<String, String[]> requestParams = request.getParameterMap();
        Map<String, Object> requestParameterMap = buildParameterMap(requestParams);
        for(String key:requestParameterMap.keySet()){
            if(scopedKeys.contains(key))
                continue;
            Object value = requestParameterMap.get(key);
            parameterMap.put(key, value); 
        }
        
        try {
            // Without a JSON content-type the map stays as built from scopes and parameters; a
            // JSON body that can't be read or parsed fails the request with 400 Bad Request.
            if(Objects.toString(request.getHeader("content-type"), "").contains("json")) {
                String body = StreamUtils.readString(request.getInputStream());
                // The top-level value must be an object; a JSON array body is rejected like
                // unparsable text.
                JSONObject json = new JSONObject(body);
                Map<String, Object> values = toMap(json);

                for (String key : values.keySet()) {
                    if (scopedKeys.contains(key))
                        continue;
                    Object value = values.get(key);
                    parameterMap.put(key, value);
                }
            }
        }catch(Exception e){
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, e.getMessage(), e);
        }
    }

    /**
     * Converts a JSONObject into plain maps and lists, e.g. {"a":{"b":1},"c":[{"d":2},3]} becomes
     * {a={b=1}, c=[{d=2}, 3]}. An array nested directly inside an array stays a JSONArray, and
     * JSON null stays JSONObject.NULL.
     */
    private Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> result = new HashMap<>();
        Set<String> keys = json.keySet();
        for (String key : keys) {
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                // 递归处理嵌套的 JSONObject
                result.put(key, toMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                // 处理 JSONArray
                JSONArray array = (JSONArray) value;
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    Object arrayValue = array.get(i);
                    if (arrayValue instanceof JSONObject) {
                        // 递归处理 JSONArray 中的 JSONObject
                        list.add(toMap((JSONObject) arrayValue));
                    } else {
                        // 直接添加其他类型的数组元素
                        list.add(arrayValue);
                    }
                }
                result.put(key, list);
            } else {
                // 直接添加其他类型的值
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * Folds bracketed names into nested values by collapsing the deepest paths first. Example:
     * u[name]=x, u[tags][0]=a, u[tags][1]=b, id=5. The deepest entries share parent [u, tags] and
     * have numeric last segments, so they become [u, tags]=[a, b]; then [u, name] and [u, tags]
     * share parent [u] and become u={name=x, tags=[a, b]}, leaving {u={...}, id=5}. Each pass
     * replaces entries of the greatest depth with one entry a level shorter, so the loop ends.
     */
    private Map<String, Object> buildParameterMap(Map<String, String[]> requestParams) {
        List<PropertyPathValue> pathValues = toPathValues(requestParams);

        while (!isAllSingleSegment(pathValues)) {
            Collections.sort(pathValues, (pathValue1, pathValue2) -> {
                if (pathValue1.propertyPath.size() > pathValue2.propertyPath.size()) {
                    return -1;
                } else if (pathValue1.propertyPath.size() < pathValue2.propertyPath.size()) {
                    return 1;
                } else {
                    return 0;  
                }
            });

            // The stable sort keeps equal-depth entries in their previous order, so whether
            // siblings form a list or a map depends only on this first entry's last segment.
            PropertyPathValue maxPathValue = pathValues.get(0);
            List<String> parentPath = parentPath(maxPathValue.propertyPath);
            List<PropertyPathValue> sameParents = filterByPath(parentPath, pathValues);
            // List elements are sorted by their index values and appended, so gaps close up:
            // l[5] and l[9] yield a two-element list.
            if(isIndexed(maxPathValue)){
                // Non-numeric siblings sort after all indexed ones.
                sameParents.sort(Comparator.comparingInt(pathValue -> isIndexed(pathValue)
                        ? Integer.parseInt(pathValue.propertyPath.get(pathValue.propertyPath.size() - 1))
                        : Integer.MAX_VALUE));
                List<Object> values = toValueList(sameParents);
                pathValues.removeAll(sameParents);
                pathValues.add(new PropertyPathValue(parentPath,values));
            }else {
                Map<String, Object> item = toNestedMap(sameParents);
                pathValues.removeAll(sameParents);
                PropertyPathValue newPathValue = new PropertyPathValue(parentPath,item);
                pathValues.add(newPathValue);
            }
        }
        Map<String,Object> result = new HashMap<>();
        for(PropertyPathValue pathValue:pathValues){
            // The single segment is the top-level key; a later entry with the same key replaces an
            // earlier one.
            result.put(pathValue.propertyPath.get(0), pathValue.value);
        }
        return result;
    }

    private boolean isAllSingleSegment(List<PropertyPathValue> pathValues){
        for(PropertyPathValue pathValue: pathValues){
            if(pathValue.propertyPath.size()!=1){
                return false;
            }
        }
        return true;
    }

    private List<Object> toValueList(List<PropertyPathValue> sameParents) {
        List<Object> values = new ArrayList<>();
        for(PropertyPathValue value:sameParents){
            values.add(value.value);
        }
        return values;
    }

    /**
     * Keys are the last path segment; two entries with the same last segment keep only the later
     * value.
     */
    private Map<String, Object> toNestedMap(List<PropertyPathValue> sameParents) {
        Map<String, Object> nestedMap = new HashMap<>();
        for(PropertyPathValue pathValue: sameParents){
            nestedMap.put(pathValue.propertyPath.get(pathValue.propertyPath.size()-1),pathValue.value);
        }
        return nestedMap;
    }

    /**
     * A path split into segments with its value: a String, a String array for "[]" names, or a
     * list or map built by an earlier merge.
     */
    public class PropertyPathValue{
        public PropertyPathValue(List<String> propertyPath, Object value){
            this.propertyPath = propertyPath;
            this.value = value;
        }
        public List<String> propertyPath = new ArrayList<>();
        public Object value ;
    }

    /**
     * Any last segment Integer.parseInt accepts counts as an index, including negative numbers
     * like "-1".
     */
    private boolean isIndexed(PropertyPathValue value) {
        if(value.propertyPath.size()==0)
            return false;
        String index = value.propertyPath.get(value.propertyPath.size()-1);
        try {
            Integer.parseInt(index);
            return true;
        }catch(Exception e) {
            return false;
        }
    }

    /**
     * The result includes the entry whose parent was computed, since its own parent equals path.
     */
    private List<PropertyPathValue> filterByPath(List<String> path,List<PropertyPathValue> pathValues){
        List<PropertyPathValue> result = new ArrayList<>();
        for(PropertyPathValue pathValue:pathValues){
            List<String> parentPath = parentPath(pathValue.propertyPath);
            if(pathEquals(parentPath,path))
                result.add(pathValue);
        }
        return result;
    }

    private boolean pathEquals(List<String> firstPath,List<String> secondPath){
        if(firstPath.size()!=secondPath.size())
            return false;
        for(int i = 0; i< firstPath.size();i++){
            if(!Objects.equals(firstPath.get(i),secondPath.get(i)))
                return false;
        }
        return true;
    }
    
    /**
     * Works on a copy; a one-segment path has an empty parent, so top-level entries all share the
     * same parent.
     */
    private List<String> parentPath(List<String> path){
        if(path.size()>1){
            List<String> parentPath = new ArrayList<>(path);
            parentPath.remove(path.size()-1);
            return parentPath;
        }else {
            return new ArrayList<>();
        }
    }

    /**
     * A name ending in "[]" keeps every value as a String array under the name without brackets,
     * e.g. ids[]=1&ids[]=2 gives [ids] with ["1","2"]; any other name keeps only its first value,
     * or null when there is none.
     */
    private List<PropertyPathValue> toPathValues(Map<String, String[]> requestParams) {
        List<PropertyPathValue> pathValues = new ArrayList<>();
        for(String key:requestParams.keySet()){
            if(key.endsWith("[]")){
                String[] values = requestParams.get(key);
                PropertyPathValue pathValue = new PropertyPathValue(splitPath(key.substring(0, key.length() - 2)), values);
                pathValues.add(pathValue);
                continue;
            }
            String[] values = requestParams.get(key);
            String value = null;
            if(values.length>0)
                value = values[0];
            PropertyPathValue pathValue = new PropertyPathValue(splitPath(key), value);
            pathValues.add(pathValue);
        }
        return pathValues;
    }

    /**
     * Splits at the first "[" and then takes the text between each bracket pair, e.g. "a[b][0]"
     * gives [a, b, 0]; text outside brackets after the first "[" is dropped, so "a[b]c[d]" gives
     * [a, b, d]. A name without "[" stays one segment.
     */
    private List<String> splitPath(String path) {
        List<String> paths = new ArrayList<>();
        int index = path.indexOf('[');
        if(index==-1){
            paths.add(path);
        }else{
            paths.add(path.substring(0,index));
            path =path.substring(index);
            int lastStart = 0;
            for(int i=0;i<path.length();i++){
                char c = path.charAt(i);
                if(c=='['){
                    lastStart = i;
                }else if(c==']'){
                    paths.add(path.substring(lastStart+1,i));
                }
            }
        }
        return paths;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }
    public HttpServletResponse getResponse() {
        return response;
    }
    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    public ModelAndView getModelAndView() {
        return modelAndView;
    }

    public void setModelAndView(ModelAndView modelAndView) {
        this.modelAndView = modelAndView;
    }

    /**
     * Returns the live map, so a value put by one processor is visible to later ones through the
     * same context.
     */
    public Map<String, Object> getParameterMap() {
        return parameterMap;
    }

    public void setParameterMap(Map<String, Object> parameterMap) {
        this.parameterMap = parameterMap;
    }
}
