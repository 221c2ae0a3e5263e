package com.zalvavik.whitelabel.translation;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.translation.exception.TranslateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * A translator for JSON Strings, which outputs the projected fields as a
 * MultiMap for convenience.
 * 
 * Use parseJSONString() to convert a JSON Object or JSON Object array String
 * into a MultiMap; arrays are stored as a List of MultiMap objects, where each
 * MultiMap is representative of a single JSONObject.
 * 
 */
public class JSONTranslator {

    private String[] projection = new String[] {};

    /**
     * Map container for relative proj pointers
     */
    private Map<String, String[]> projMap = new HashMap<>();

    /**
     * Flag for translating and outputting a JSONObject in list format rather
     * than map
     */
    private boolean asList = false;


    public JSONTranslator( String[] projection, boolean asList )
    {
        this.projection = projection;
        this.asList = asList;

        splitProjections();
    }


    public JSONTranslator( String[] projection )
    {
        this( projection, false );
    }


    /**
     * Split each projection entry on its '@' (list) and '#' (map) markers and group
     * the fields by the map key they belong to, appending the code/error (and, for
     * lists, more) fields.
     */
    private void splitProjections()
    {
        // Initialize local storage containers
        Map<String, List<String>> projMap = new HashMap<>();

        // Loop over projection, finding list relative pointers
        boolean inList = false;
        // An entry equal to the list marker itself turns on list mode, and every later entry then
        // gets the marker appended. So "foo" after "@" becomes "foo@", which is split into "foo",
        // "@" and "#main" and filed under the empty key.
        for (String P : this.projection) {
            // Append list symbol if inside list
            if(inList) P += C.translation.defaultValue.list;

            // Find list indicator
            if(P.equals(C.translation.defaultValue.list)) inList = true;

            // Split field into relative paths, and add to projMap
            List<String> comp = new ArrayList<>(Arrays.asList(P.split("(?=[@#])"))); //Split on regex, preserving delimiters
            // Every component list ends with "#main", so a bare field with no markers is filed
            // under the "main" key.
            comp.add("#main");
            // Remove empty first string if appropriate
            if(!comp.isEmpty() && comp.get(0).equals("")) comp.remove(0);

            // Append main projection value to matching projMap entry
            appendProjMap(1, 0, comp, projMap);
        }

        // Append filler messages if appropriate
        String RESULTS = C.translation.defaultValue.listName;
        // Code and error are added to "main" even when no projection entry reached it, so every
        // parse asks for them.
        List<String> MAIN = projMap.get("main");
        if(MAIN==null) MAIN = new ArrayList<>();

        MAIN.add(C.translation.common.code);
        MAIN.add(C.translation.common.error);

        // In list mode the "more" field is projected at the top level, and each result item also
        // gets code and error under the list-name key.
        if(inList) {
            MAIN.add(C.translation.common.more); // Since we are in /list, store the more field
            List<String> R = projMap.get(RESULTS);
            if(R==null) R = new ArrayList<>();

            R.add(C.translation.common.code);
            R.add(C.translation.common.error);

            projMap.put(RESULTS, R);
        }

        // Store
        projMap.put("main", MAIN);

        // Store all Lists within projMap as String[] within the field projMap
        for (Map.Entry<String, List<String>> E : projMap.entrySet()) {
            // This loop is the only place that fills the projMap field. Later lookups read arrays
            // from here, not the working lists.
            String K = E.getKey();
            List<String> PROJ = E.getValue();
            String[] PROJ_A = PROJ.toArray(new String[0]);
            this.projMap.put(K, PROJ_A);
        }
    }


    /**
     * Files comp[sourceIndex] under the key at comp[index] minus its first character. Callers
     * always pass 1 and 0, so a field is filed by the marker right after it. For example,
     * "i:id#user" is split into "i:id", "#user" and "#main" and filed under "user".
     */
    private void appendProjMap(int index, int sourceIndex, List<String> comp, Map<String, List<String>> projMap)
    {
        // Trim the leading '@' or '#' of the entry at index to get the map key
        String field = comp.get(index).substring(1);

        List<String> projection = projMap.get(field);
        if(projection==null) projection = new ArrayList<>();

        // Append relative projection to local storage field
        projection.add(comp.get(sourceIndex));

        // Store full projection back to projMap
        projMap.put(field, projection);
    }


    public MultiMap parseJSONString( String json ) throws JSONException {
        MultiMap result = new MultiMap();

        // Detect if result is an Array or Object
        int arr = json.indexOf('[');
        int obj = json.indexOf('{');

        // The first bracket decides the shape. Input is treated as an array only if '[' appears
        // before any '{'. For example, "{\"a\":[1]}" has '{' at 0 and '[' at 5, so it is parsed as
        // an object.
        boolean isArray = (arr!=-1) && ((obj==-1) || arr<obj);

        if(isArray) {
            // Return result as List
            JSONArray jArr = new JSONArray(json);
            List<MultiMap> resList = convertJSONArray(jArr);
            // The result list is stored only when at least one element converted. An empty or
            // all-invalid array gives an empty MultiMap.
            if (resList != null && resList.size() > 0) result.putList(C.translation.defaultValue.resultList, resList);

        } else {
            // Parse the root JSON object, either as a single-entry list or as a map
            JSONObject jObj = new JSONObject(json);

            if(asList) { // If we are parsing to a list...
                // Uses the list-name projection, not "main". That projection must contain the code
                // field, because it is read as an int just below.
                MultiMap res = convertJSONObject(jObj, C.translation.defaultValue.listName); // Extract the parsed list
                // An object with none of the projected fields reads as an empty item with code 0.
                if (res == null) res = new MultiMap();

                // Extract code as integer field directly to map
                int code = res.getInt(C.translation.common.codeName);
                // Code is removed from the item so it appears only at the top level of the result.
                res.remove(C.translation.common.codeName);

                // Wrap the parsed object in a single-entry list
                List<MultiMap> list = new ArrayList<>();
                list.add(res);

                // Map fields to return values
                result.putInt(C.translation.common.codeName, code);
                result.putList(C.translation.defaultValue.resultList, list);
                // A single object is always reported as a complete list with no further pages.
                result.putBoolean(C.translation.common.moreName, false);

            } else { // If we are parsing to a map...
                // Return result as Map
                result = convertJSONObject(jObj);
            }
        }

        return result;
    }


    /**
     * Convert a JSON array of JSON objects by looping over the elements of the array and parsing them as JSON Objects
     */
    private List<MultiMap> convertJSONArray( JSONArray array )
    {
        return convertJSONArray( array, "main" );
    }


    /**
     * Convert a JSON array of JSON objects by looping over the elements of the array, parsing them as JSON Objects
     * with the projection stored under fieldName
     */
    private List<MultiMap> convertJSONArray( JSONArray array, String fieldName )
    {
        final List<MultiMap> LIST = new ArrayList<>();

        // Elements that are not objects, or that fail to convert, are skipped silently.
        for(int i=0;i<array.length();i++)
        {
            try
            {
                MultiMap map = convertJSONObject(
                        array.getJSONObject(i),
                        fieldName
                        );

                if ( map != null ) LIST.add( map );
            }
            catch (JSONException e) { }
        }

        // Callers test for null, not emptiness. Returning null lets a nested empty list be left
        // out of its parent map.
        if ( LIST.isEmpty() ) return null;

        return LIST;
    }


    /**
     * Convert a JSON object into a Map by looping over the stored "main" projection and filtering the JSON object by
     * 	each projection field
     */
    private MultiMap convertJSONObject( JSONObject object )
    {
        return convertJSONObject( object, "main" );
    }


    /**
     * Convert a JSON object into a map by looping over the stored projection map at the level described by mapKey,
     * parsing for each projection field and handling nested lists and maps where appropriate
     */
    private MultiMap convertJSONObject( JSONObject object, String mapKey )
    {
        final MultiMap MAP = new MultiMap();

        // A key missing from projMap gives a null array here, so the loop would throw. Nested "@x"
        // or "#x" fields need a matching projection group.
        String[] projection = projMap.get(mapKey);

        // For each field, detect if list or map and pass accordingly
        for(String field : projection)
        {// Process each field comprising a key
            boolean isList = field.startsWith("@");
            boolean isMap  = field.startsWith("#");
            // Plain fields keep their "t:" type prefix. Only the trimmed form is used for nested
            // keys, and putObjectInMap receives the untrimmed field.
            String field_trim = field.substring(1); // Trim leading symbol

            if(isMap) {
                // Write field as separate Map
                JSONObject subJObj = null;
                try {
                    // A missing key or a wrong-typed value leaves subJObj null, so the field is
                    // simply left out.
                    subJObj = object.getJSONObject(field_trim);
                } catch(JSONException e) {}

                // Translate JSONObject
                MultiMap map = null;
                if(subJObj!=null) map = convertJSONObject(subJObj, field_trim);

                // Add to current map
                if(map != null) MAP.putMap(field_trim, map);

            } else if(isList) {
                // Create new List, store new MultiMaps
                JSONArray subJArr = null;
                try {
                    subJArr = object.getJSONArray(field_trim);
                } catch(JSONException e) {}

                // Translate JSONArray
                List<MultiMap> list = null;
                if(subJArr!=null) list = convertJSONArray(subJArr, field_trim);

                // Add to current map
                if(list != null) MAP.putList(field_trim, list);
            } else {
                // Store field and type
                putObjectInMap(MAP, field, object);
            }
        }

        // An object with none of its projected fields returns null and is dropped by both callers.
        if ( MAP.isEmpty() ) return null;

        return MAP;
    }


    /**
     * Store the field into map, determining the getter function with objectType
     */
    private void putObjectInMap(MultiMap map, String type_field, JSONObject object)
    {
        // Trim type and field strings from "t:FIELD" format
        String[] sep = type_field.split(":");

        // The last ':' piece is the JSON key and the first piece is the type letter. With no ':',
        // both are the whole string, so it falls through to String.
        final String FIELD 	    = sep[sep.length-1];
        final String objectType = sep[0];

        // Absent and JSON-null fields are left out of the map rather than stored as null.
        if(!object.has(FIELD) || object.isNull(FIELD)) {
            return;
        }

        String def = null;
        try {
            if(objectType.equals("b")) {
                String b = object.getString(FIELD);
                // Accepts "yes"/"no" strings as well as JSON booleans.
                if(b.equals("yes")) map.putBoolean(FIELD, true);
                else if(b.equals("no")) map.putBoolean(FIELD, false);
                else map.putBoolean(FIELD,
                        object.getBoolean(FIELD)
                        );

            } else if(objectType.equals("i")) {
                map.putInt(FIELD,
                        object.getInt(FIELD)
                        );

            } else if(objectType.equals("d")) {
                map.putDouble(FIELD,
                        object.getDouble(FIELD)
                        );

            } else if(objectType.equals("l")) {
                map.putLong(FIELD,
                        object.getLong(FIELD)
                        );

            } else {
                map.putString(FIELD,
                        object.getString(FIELD)
                        );

            }

        } catch(JSONException e) {
            // When the typed read fails, the raw value is kept as a String instead. If even that
            // fails, the error is reported and null is stored under the field.
            try {
                def = object.getString(FIELD);

            } catch(JSONException e2) { App.resolveException(new TranslateException("JSON",e2)); }

            map.putString(FIELD, def);
        }
    }

    /*
			 * Convenience functions for other POJO-based mapping implementations
			 */

    public static String writeJSON(Object o) throws JSONException
    {
        // Relies on the object's own toString for its JSON form.
        return o.toString();
    }

    public static <E> String writeJSON( Collection<E> collection ) throws JSONException
    {
        return writeJSONArray(collection).toString();
    }

    public static <K,V> String writeJSON( Map<K,V> map ) throws JSONException
    {
        return writeJSONObject(map).toString();
    }


    public static <E> JSONArray writeJSONArray( Collection<E> collection ) throws JSONException
    {
        if(collection==null) return null;

        JSONArray array = new JSONArray();
        for( E element : collection ) {
            // Nested collections and maps are converted recursively, and null elements are
            // dropped.
            if( element instanceof Collection) array.put(writeJSONArray( (Collection<?>)element ));
            else if( element instanceof Map )  array.put(writeJSONObject( (Map<?,?>) element ));
            else if( element!=null )           array.put(element);
        }

        return array;
    }

    public static <K,V> JSONObject writeJSONObject( Map<K,V> map ) throws JSONException
    {
        if(map==null) return null;

        JSONObject object = new JSONObject();
        for( Map.Entry<K,V> entry : map.entrySet() ) {
            K key  = entry.getKey();
            V val  = entry.getValue();
            String name = key.toString();

            if( val instanceof Collection) object.put(name, writeJSONArray( (Collection<?>)val ));
            else if( val instanceof Map )  object.put(name, writeJSONObject( (Map<?,?>) val ));
            else if( val!=null ) 		   object.put(name, val);
        }

        return object;
    }
}
